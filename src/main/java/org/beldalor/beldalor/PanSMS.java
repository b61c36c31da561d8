package org.beldalor.beldalor;

import android.telephony.SmsManager;

// Clase encargada de enviar mensaxes beldalor
public class PanSMS {
	// Número do destinatario
	private String Numero;
	// Texto da mensaxe
	private String Texto;

	public PanSMS(String numero, String texto) {
		this.Numero = numero;
		this.Texto = texto;
	}

	// Método para o envío
	public void send() {

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(Numero, null, Texto, null, null);
	}

}
