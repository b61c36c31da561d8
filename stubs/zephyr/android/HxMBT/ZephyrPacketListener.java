// Stand-in for the Zephyr HxM library's packet listener (no registry serves it).
package zephyr.android.HxMBT;

public interface ZephyrPacketListener {
	void ReceivedPacket(ZephyrPacketEvent event);
}
