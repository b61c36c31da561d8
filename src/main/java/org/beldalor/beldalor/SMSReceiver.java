package org.beldalor.beldalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Clase que escucha los SMS entrantes para detectar peticiones de situación
 * remota, envíos de situación y llamadas de socorro, y los retransmite como
 * broadcast a la aplicación.
 */

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Obtenemos el bundle con los datos
		Bundle bundle = intent.getExtras();
		String numero = "";
		Double lng, lat;

		// Captura los datos del mensaje
		if (bundle != null) {
			// obtenemos los pdu del mensaje y creamos un objeto mensaje
			// smsmessage para obtener los campos
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage msgs = SmsMessage.createFromPdu((byte[]) pdus[0]);

			// Obtenemos el remitente del sms
			numero = msgs.getOriginatingAddress();

			// Obtenemos la información del cuerpo del mensaje
			String[] campo = msgs.getMessageBody().toString().split(":");

			// Captar mensaje y retransmitir un broadcast con un bundle a toda
			// la aplicación
			if (campo[0].equals("panmtbpeticion")) {
				// SMS entrante con petición de la posición actual
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("BELDALOR_PETICION");
				broadcastIntent.setPackage(context.getPackageName());
				broadcastIntent.putExtra("numero", numero);
				context.sendBroadcast(broadcastIntent);

			} else if (campo[0].equals("panmtbsituacion")) {
				// Sen dúas coordenadas numéricas a mensaxe non se retransmite
				try {
					lng = Double.parseDouble(campo[1]);
					lat = Double.parseDouble(campo[2]);
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					return;
				}
				// SMS con coordenadas destino
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("BELDALOR_SITUACION");
				broadcastIntent.setPackage(context.getPackageName());
				broadcastIntent.putExtra("numero", numero);
				broadcastIntent.putExtra("lng", lng);
				broadcastIntent.putExtra("lat", lat);
				context.sendBroadcast(broadcastIntent);

			} else if (campo[0].equals("panmtbsos")) {
				// Llamada de socorro
				// Sen dúas coordenadas numéricas a mensaxe non se retransmite
				try {
					lng = Double.parseDouble(campo[1]);
					lat = Double.parseDouble(campo[2]);
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					return;
				}
				// SMS con coordenadas destino
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("BELDALOR_SOS");
				broadcastIntent.setPackage(context.getPackageName());
				broadcastIntent.putExtra("numero", numero);
				broadcastIntent.putExtra("lng", lng);
				broadcastIntent.putExtra("lat", lat);
				context.sendBroadcast(broadcastIntent);

			}
		} // if (bundle != null)
	}
}
