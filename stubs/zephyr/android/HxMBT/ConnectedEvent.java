// Stand-in for the Zephyr HxM library's connection event (no registry serves it): its source is the
// connected client.
package zephyr.android.HxMBT;

import java.util.EventObject;

public class ConnectedEvent<T> extends EventObject {
	public ConnectedEvent(T source) {
		super(source);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getSource() {
		return (T) super.getSource();
	}
}
