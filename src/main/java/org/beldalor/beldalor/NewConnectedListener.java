package org.beldalor.beldalor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import zephyr.android.HxMBT.BTClient;
import zephyr.android.HxMBT.ConnectedEvent;
import zephyr.android.HxMBT.ConnectedListener;
import zephyr.android.HxMBT.ZephyrPacketEvent;
import zephyr.android.HxMBT.ZephyrPacketListener;
import zephyr.android.HxMBT.ZephyrProtocol;

/**
 * Listens to the HxM strap once its client connects and sends each heart rate to the handler as
 * message 0x100 with the signed byte as text under "HeartRate".
 */
public class NewConnectedListener implements ConnectedListener<BTClient> {

	private static final int HEART_RATE = 0x100;
	// The HxM's general data packet and the place of the heart rate in its data
	private static final int HR_PACKET = 0x26;
	private static final int HR_INDEX = 9;

	private final Handler handler;

	public NewConnectedListener(Handler handler, Handler handler2) {
		this.handler = handler;
	}

	public void Connected(ConnectedEvent<BTClient> event) {
		ZephyrProtocol protocol;
		try {
			protocol = new ZephyrProtocol(event.getSource().getInputStream());
		} catch (IOException e) {
			return;
		}
		protocol.addZephyrPacketEventListener(new ZephyrPacketListener() {
			public void ReceivedPacket(ZephyrPacketEvent packet) {
				if (packet.getMsgID() == HR_PACKET) {
					Message msg = handler.obtainMessage(HEART_RATE);
					Bundle b = new Bundle();
					b.putString("HeartRate", String.valueOf(packet.getBytes()[HR_INDEX]));
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		});
		protocol.run();
	}
}
