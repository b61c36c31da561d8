// Stand-in for the Zephyr HxM library's listener of a client's connection (no registry serves it).
package zephyr.android.HxMBT;

public interface ConnectedListener<T> {
	void Connected(ConnectedEvent<T> event);
}
