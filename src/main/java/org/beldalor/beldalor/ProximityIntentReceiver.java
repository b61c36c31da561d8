/*
 * Reacts to proximity-alert broadcasts from the location service and ignores exits. On entry, it
 * splits the intent action into a place name and a numeric type. It then shows a long toast and
 * posts a notification whose icon depends on that type. Every alert uses the same notification ID,
 * so a new one replaces the previous one.
 */
package org.beldalor.beldalor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;

public class ProximityIntentReceiver extends BroadcastReceiver {

	private static final int NOTIFICATION_ID = 1000;

	@Override
	public void onReceive(Context context, Intent intent) {

		String key = LocationManager.KEY_PROXIMITY_ENTERING;

		// Defaults to false, so an intent without the key is treated as leaving the area and
		// ignored.
		Boolean entering = intent.getBooleanExtra(key, false);

		if (entering) {

			// Separo o string utilizado como action na mensaxe
			String mensaje[] = intent.getAction().split(":");

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

			Notification notification = createNotification(Integer.parseInt(mensaje[1]));
			notification.setLatestEventInfo(context, "Proximity Alert!", "Est\u00e1s cerca de "
					+ mensaje[0], pendingIntent);

			// Enviamos un mensaxe ao usuario
			Pan.mensajeLargo(context, "Est\u00e1s cerca de " + mensaje[0], false);
			// Fixed ID 1000 means each new alert replaces the notification already shown.
			nm.notify(NOTIFICATION_ID, notification);
		}
	}

	private Notification createNotification(int tipo) {
		Notification notification = new Notification();

		// Icona no panel

		switch (tipo) {
		// Types 0 to 2 choose the pushpin icon; any other value leaves the icon unset.
		case 0:
			// Aldea restaurada
			notification.icon = R.drawable.ic_map_pushpin_restaurada;
			break;
		case 1:
			// Aldea despoboada
			notification.icon = R.drawable.ic_map_pushpin_despoboada;
			break;
		case 2:
			// Aldea recomendada
			notification.icon = R.drawable.ic_map_pushpin_suxerida;
			break;
		}

		notification.when = System.currentTimeMillis();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_INSISTENT;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		// LUCES E VIBRACIÓN
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.WHITE;
		// The LED blinks white, 1.5 seconds on and 1.5 seconds off.
		notification.ledOnMS = 1500;
		notification.ledOffMS = 1500;

		return notification;
	}
}
