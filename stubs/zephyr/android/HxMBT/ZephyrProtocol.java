// Stand-in for the Zephyr HxM library's class of the same name (no registry serves it): reads the
// strap's framed packets (STX, message id, data length, data, CRC, ETX) until the stream ends and
// hands each one on to its listeners.
package zephyr.android.HxMBT;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZephyrProtocol {
	private static final int STX = 0x02, ETX = 0x03;

	private final DataInputStream in;
	private final List<ZephyrPacketListener> listeners = new CopyOnWriteArrayList<ZephyrPacketListener>();

	public ZephyrProtocol(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public void addZephyrPacketEventListener(ZephyrPacketListener listener) {
		listeners.add(listener);
	}

	public void run() {
		try {
			for (int b = in.read(); b != -1; b = in.read()) {
				if (b != STX) {
					continue;
				}
				int msgID = in.readUnsignedByte();
				byte[] data = new byte[in.readUnsignedByte()];
				in.readFully(data);
				in.readUnsignedByte(); // CRC
				if (in.readUnsignedByte() == ETX) {
					for (ZephyrPacketListener listener : listeners) {
						listener.ReceivedPacket(new ZephyrPacketEvent(msgID, data));
					}
				}
			}
		} catch (IOException e) {
			// the connection was closed
		}
	}
}
