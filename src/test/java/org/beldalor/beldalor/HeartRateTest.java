/*
 * Covers the track map's heart-rate text. Before each test, a bonded strap device and its RFCOMM
 * socket are set up. Packets written to that socket's input feeder must appear as the rate.
 * Pausing, resuming and destroying the map must close, reopen and release the link, and a closed
 * socket must leave the text "ND".
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.UUID;

/** The heart rate from a bonded HxM strap on a track map. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {
	/**
	 * The socket the test writes strap packets into; the map is expected to read from it.
	 */
	private BluetoothSocket socket;

	@Before
	public void bondStrap() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice strap = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(strap).setName("HXM012345");
		shadowOf(adapter).setBondedDevices(Collections.singleton(strap));
		// Created before the map starts, for the bonded device's address.
		socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	private static ActivityController<Mapa> trackMap() {
		// todas and track are set, and ficheroPuntos points at MapaTest's track file on the test
		// server.
		return Robolectric.buildActivity(Mapa.class, new Intent("org.beldalor.beldalor.MAPA").putExtra("todas", true)
				.putExtra("track", true).putExtra("ficheroPuntos", "http://site.example" + MapaTest.TRACK)).setup();
	}

	/** An HxM general data packet whose heart-rate byte is rate. */
	private static byte[] packet(int rate) {
		// 60 bytes long; byte 1 is 0x26, the message id NewConnectedListener accepts, and the rate
		// goes 9 bytes after the first three, matching its index 9.
		byte[] p = new byte[60];
		p[0] = 0x02;
		p[1] = 0x26;
		p[2] = 55;
		p[3 + 9] = (byte) rate;
		p[59] = 0x03;
		return p;
	}

	@Test
	public void strapPacketsShowTheRateAgainAfterAPauseAndLeavingReleasesTheStrap() throws Exception {
		ActivityController<Mapa> controller = trackMap();
		TextView fc = controller.get().findViewById(R.id.textViewFC);
		shadowOf(socket).getInputStreamFeeder().write(packet(72));
		// Each value is awaited before the next is written, so seeing "180" proves a second packet
		// was read.
		Ui.await(() -> fc.getText().toString().equals("72"));
		shadowOf(socket).getInputStreamFeeder().write(packet(180));
		Ui.await(() -> fc.getText().toString().equals("180"));

		controller.pause();
		// Pausing the map must disconnect the socket.
		assertFalse(socket.isConnected());

		// Back on the map, the strap is connected again.
		ShadowBluetoothDevice.reset();
		BluetoothSocket again = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		controller.resume();
		shadowOf(again).getInputStreamFeeder().write(packet(95));
		Ui.await(() -> fc.getText().toString().equals("95"));

		controller.pause().stop().destroy();
		// After destroy, no receiver for pairing requests may remain registered.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)));
	}

	@Test
	public void noConnectionShowsND() throws Exception {
		// A closed socket refuses to connect.
		socket.close();
		Activity mapa = trackMap().get();
		assertEquals("ND", ((TextView) mapa.findViewById(R.id.textViewFC)).getText().toString());
	}
}
