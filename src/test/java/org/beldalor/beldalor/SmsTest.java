/*
 * Builds SMS-DELIVER PDUs by hand and broadcasts them as SMS_RECEIVED while the main menu is open.
 * This tests the receiver's parsing, the locator toggle and the map launch together. Before each
 * test, the contacts provider is registered, the menu is opened and a GPS fix at -8.5, 42.5 is
 * set, and answers to requests report that fix. Position and SOS messages start the MAPA intent,
 * with the sender named from contacts.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Incoming SMS, from a real PDU through SMSReceiver to the open main menu. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private Activity menu;

	@Before
	public void openMenu() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		menu = Robolectric.buildActivity(BeldaLorActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(-8.5);
		fix.setLatitude(42.5);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** An SMS-DELIVER PDU from 600111222 with the text in UCS-2. */
	private void receive(String text) {
		// The text is encoded as UTF-16 big-endian, and its byte length goes in the final header
		// byte.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] {0x00, 0x04, 0x09, (byte) 0x81, 0x06, 0x10, 0x11, 0x22, (byte) 0xF2, 0x00, 0x08,
				0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00, (byte) body.length});
		pdu.writeBytes(body);
		// The pdus extra holds an array of PDUs, the layout the receiver reads.
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}));
		// Runs the receiver and anything it posts on the main looper before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestIsAnsweredOnlyWhenTheLocatorIsOn() {
		// The same params object after the message means no reply was sent.
		Object before = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		receive("panmtbpeticion");
		assertSame("no answer while off", before, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		((ToggleButton) menu.findViewById(R.id.toggleButton1)).setChecked(true);
		receive("panmtbpeticion");
		assertEquals(Contacts.NUMBER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The reply carries the menu's fix, longitude first.
		assertEquals("panmtbsituacion:-8.5:42.5", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void positionAndSosOpenTheMapAtThatPointNamedFromContacts() {
		receive("panmtbsituacion:-7.25");
		// A position with only one coordinate starts nothing.
		assertNull("a position without its latitude is ignored", shadowOf(menu).getNextStartedActivity());

		receive("panmtbsituacion:-7.25:43.5");
		Intent map = shadowOf(menu).getNextStartedActivity();
		assertEquals("org.beldalor.beldalor.MAPA", map.getAction());
		assertEquals(-7.25, map.getDoubleExtra("longitud", 0), 0);
		assertEquals(43.5, map.getDoubleExtra("latitud", 0), 0);
		assertEquals(R.drawable.ic_map_pushpin_posicion, map.getIntExtra("pushpin", 0));
		// texto1 is built from the sender's contact name followed by the number.
		assertEquals("Situaci\u00f3n de: Ana 600111222", map.getStringExtra("texto1"));

		receive("panmtbsos:-7.0:43.0");
		map = shadowOf(menu).getNextStartedActivity();
		// The sos keyword selects the SOS pushpin and text prefix; the coordinates are parsed as
		// before.
		assertEquals(R.drawable.ic_map_pushpin_sos, map.getIntExtra("pushpin", 0));
		assertEquals("S.O.S. de: Ana 600111222", map.getStringExtra("texto1"));
	}
}
