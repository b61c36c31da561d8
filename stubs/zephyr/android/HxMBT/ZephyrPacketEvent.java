// Stand-in for the Zephyr HxM library's packet event (no registry serves it): a packet's message id
// and data bytes.
package zephyr.android.HxMBT;

public class ZephyrPacketEvent {
	private final int msgID;
	private final byte[] bytes;

	public ZephyrPacketEvent(int msgID, byte[] bytes) {
		this.msgID = msgID;
		this.bytes = bytes;
	}

	public int getMsgID() {
		return msgID;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
