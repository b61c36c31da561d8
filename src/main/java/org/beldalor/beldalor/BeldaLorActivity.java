/*
 * Main screen of the app. It shows a one-time prompt when the stored update flag is set, and its
 * image buttons open the other screens by intent action. The SOS button texts the last GPS
 * position to up to three saved numbers. A broadcast receiver handles the app's location messages:
 * it answers position requests when the toggle is on, and opens the map for received positions or
 * SOS calls. The receiver is registered in onCreate and unregistered in onDestroy, so it listens
 * only while this activity exists.
 */
package org.beldalor.beldalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ToggleButton;

public class BeldaLorActivity extends Activity
{
	/**
	 * Name of the private preferences file that holds both the update flag and the SOS numbers;
	 * every read in this class opens it with MODE_PRIVATE.
	 */
	private String prefName = "PanMTBprefs";

	/**
	 * Preference key whose value 1 means new data is waiting; onCreate resets it to 0 once the
	 * prompt has been shown.
	 */
	private final static String ACTUALIZACIONES = "actualizaciones_disponibles";

	private IntentFilter intentFilter;

	/**
	 * Prefix for the SOS number keys; appending 1, 2 or 3 gives keys such as "sosnumber2".
	 */
	private static final String SOS_NUMBER = "sosnumber";

	/**
	 * Filled from index 0 on each SOS press; only the first cont entries count for that press, and
	 * later slots are not read.
	 */
	private String[] sosNumbers = new String[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Arrancamos
		setContentView(R.layout.main);

		// Recogemos la estructura de datos con las preferencias de la
		// aplicación
		SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// Ya existen actualizaciones?
		int actualizacionesDisponibles = prefs.getInt(ACTUALIZACIONES, 0);

		// Actualizaciones disponibles
		if (actualizacionesDisponibles == 1) {
			// The flag is cleared right after the dialog is shown, whatever the user picks, so
			// Cancel also stops the prompt from coming back until the flag is set to 1 again.
			dialogoNuevosDatos();
			// Vencellamos os cambios
			SharedPreferences.Editor editor = prefs.edit();
			// A cero os datos
			editor.putInt(ACTUALIZACIONES, 0);
			editor.commit();
		}

		// LISTENER BOTONES
		ImageButton btnMapa = (ImageButton) findViewById(R.id.imageButtonMapa);
		btnMapa.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("org.beldalor.beldalor.MAPA");
				Bundle extras = new Bundle();
				// Fixed centre for the overview map; "todas" set to true tells the map to show
				// every point instead of a single pushpin.
				extras.putDouble("longitud", -8.130341);
				extras.putDouble("latitud", 42.859860);
				// Indica que queremos mostrar todos os puntos
				extras.putBoolean("todas", true);
				i.putExtras(extras);
				startActivity(i);
			}
		});

		ImageButton btnListado = (ImageButton) findViewById(R.id.imageButtonListado);
		btnListado.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("org.beldalor.beldalor.LISTADOALDEAS");
				startActivity(i);
			}
		});

		ImageButton btnTrack = (ImageButton) findViewById(R.id.imageButtonTracks);
		btnTrack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("org.beldalor.beldalor.LISTADORUTAS");
				startActivity(i);
			}
		});

		ImageButton btnEventoBTT = (ImageButton) findViewById(R.id.imageButtonEventoBTT);
		btnEventoBTT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("org.beldalor.beldalor.RSSREADERACTIVITY");
				Bundle extras = new Bundle();
				extras.putString("rss", "eventos");
				i.putExtras(extras);
				startActivity(i);
			}
		});

		ImageButton btnActualiza = (ImageButton) findViewById(R.id.imageButtonActualiza);
		btnActualiza.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("org.beldalor.beldalor.ACTUALIZACION");
				Bundle extras = new Bundle();
				// recrear false asks the update screen only to update, while menu item 3 passes
				// true to rebuild.
				extras.putBoolean("recrear", false);
				i.putExtras(extras);
				startActivity(i);
			}
		});

		ImageButton btnLocaliza = (ImageButton) findViewById(R.id.imageButtonLocaliza);
		btnLocaliza.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("org.beldalor.beldalor.LOCALIZA");
				startActivity(i);
			}
		});

		ImageButton btnSOS = (ImageButton) findViewById(R.id.imageButtonSOS);
		btnSOS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Preferences are read again on every press, so numbers edited in the NUMEROSSOS
				// screen apply without restarting this activity.
				SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
				int i;
				int cont = 0;
				// Comprobamos a cantidade de números SOS que temos gardados
				for (i = 1; i < 4; i++) {
					String keyNumber = SOS_NUMBER + i;
					String number = prefs.getString(keyNumber, null);
					if ((number != null) && (!number.isEmpty())) {
						sosNumbers[cont] = number;
						cont++;
					}
				}

				// Temos números de teléfono de SOS?
				if (cont != 0) {
					// Enviamos o SOS aos números gardados
					for (i = 0; i < cont; i++) {
						// Position is taken from the last known GPS fix; with no fix the message
						// carries 0.0 for both values.
						double[] mp = miPosicion();
						// Message format is "panmtbsos:<longitude>:<latitude>", longitude first as
						// returned by miPosicion.
						String texto = "panmtbsos:" + mp[0] + ":" + mp[1];

						PanSMS sms = new PanSMS(sosNumbers[i], texto);
						sms.send();

						Pan.mensajeCorto(getBaseContext(), getString(R.string.envio_sos)
								+ sosNumbers[i], false);
					}
				} else {
					// Ollas... non hai números SOS configurados.
					Intent intent = new Intent("org.beldalor.beldalor.NUMEROSSOS");
					// No SOS number is stored, so the numbers screen opens instead of sending
					// anything.
					startActivity(intent);
				}
			}
		});

		// Rexistramos o receptor das mensaxes beldalor
		intentFilter = new IntentFilter();
		// The three actions this receiver handles; the permission passed to registerReceiver
		// limits which senders can deliver them.
		intentFilter.addAction("BELDALOR_PETICION");
		intentFilter.addAction("BELDALOR_SITUACION");
		intentFilter.addAction("BELDALOR_SOS");
		// Só as mensaxes da propia aplicación (SMSReceiver), que ten o permiso BELDALOR
		registerReceiver(intentReceiver, intentFilter, "org.beldalor.beldalor.permission.BELDALOR", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(intentReceiver);
		super.onDestroy();
	}

	// We create the listener for the SMS reception
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String numero = intent.getExtras().getString("numero");

			// The toggle decides whether position requests from others get an answer; when it is
			// off, requests are dropped without a reply.
			ToggleButton tb = (ToggleButton) findViewById(R.id.toggleButton1);

			// Petición de situación
			if (action.equals("BELDALOR_PETICION")) {
				if (tb.isChecked()) {
					double[] mp = miPosicion();
					// Reply goes back to the requesting number as
					// "panmtbsituacion:<longitude>:<latitude>".
					String texto = "panmtbsituacion:" + mp[0] + ":" + mp[1];
					PanSMS sms = new PanSMS(numero, texto);
					sms.send();
				}

				// Resposta con situación ou S.O.S.
			} else {
				// SITUACION and SOS broadcasts carry the sender's coordinates as "lng" and "lat"
				// extras.
				double lng = intent.getExtras().getDouble("lng");
				double lat = intent.getExtras().getDouble("lat");

				// Obter nome do usuario
				String nombreUsuario = phoneUserName(numero);

				// Mandamos amosar o mapa coa posición recibida

				Intent i = new Intent("org.beldalor.beldalor.MAPA");
				Bundle extras = new Bundle();
				extras.putDouble("longitud", lng);
				extras.putDouble("latitud", lat);
				// false makes the map show only this received point, with the pushpin chosen
				// below.
				extras.putBoolean("todas", false);

				// Default label for a plain position; the SOS case swaps both the label and the
				// pin icon.
				String msg = "Situaci\u00f3n de: ";
				if (action.equals("BELDALOR_SOS")) {
					extras.putInt("pushpin", R.drawable.ic_map_pushpin_sos);
					msg = "S.O.S. de: ";
				} else {
					extras.putInt("pushpin", R.drawable.ic_map_pushpin_posicion);
				}

				// Texto do alert
				extras.putString("texto1", msg + nombreUsuario + " " + numero);
				// Multi-line alert text, e.g. "S.O.S. de: <nombre>\n<numero>\nLonxitude:
				// -8.1\nLatitude: 42.8".
				extras.putString("texto2", msg + nombreUsuario + "\n" + numero + "\nLonxitude: "
						+ lng + "\nLatitude: " + lat);
				extras.putString("nombreUsuario", nombreUsuario);
				i.putExtras(extras);
				startActivity(i);
			}
		}
	};

	// *******************************************************************
	// GESTIÓN DO MENÚ
	// *******************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		createMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuChoice(item);
	}

	private void createMenu(Menu menu) {
		// Item ids 0 to 3 are the cases in menuChoice, so changing an id here needs the matching
		// case changed there.
		MenuItem mi1 = menu.add(0, 0, 0, "n\u00ba SOS");
		mi1.setAlphabeticShortcut('a');
		mi1.setIcon(R.drawable.ic_menu_sosphones);

		MenuItem mi2 = menu.add(0, 1, 1, "Zoom");
		mi2.setAlphabeticShortcut('b');
		mi2.setIcon(R.drawable.ic_menu_zoomlevels);

		MenuItem mi3 = menu.add(0, 2, 2, "Alertas");
		mi3.setAlphabeticShortcut('c');
		mi3.setIcon(R.drawable.ic_menu_alerts);

		MenuItem mi4 = menu.add(0, 3, 3, "Recrear BD");
		mi4.setAlphabeticShortcut('d');
		mi4.setIcon(R.drawable.ic_menu_recrear);
	}

	private boolean menuChoice(MenuItem item) {
		Intent intent;
		// Stays false for unknown ids, so the framework treats the selection as not handled.
		boolean opcion = false;
		switch (item.getItemId()) {
		case 0:
			intent = new Intent("org.beldalor.beldalor.NUMEROSSOS");
			startActivity(intent);
			opcion = true;
			break;
		case 1:
			intent = new Intent("org.beldalor.beldalor.NIVELESZOOM");
			startActivity(intent);
			opcion = true;
			break;
		case 2:
			intent = new Intent("org.beldalor.beldalor.ALERTAS");
			startActivity(intent);
			opcion = true;
			break;
		case 3:
			intent = new Intent("org.beldalor.beldalor.ACTUALIZACION");
			Bundle extras = new Bundle();
			// recrear true asks the update screen to rebuild the database instead of only updating
			// it.
			extras.putBoolean("recrear", true);
			intent.putExtras(extras);
			startActivity(intent);
			opcion = true;
			break;
		}

		return opcion;
	}

	private double[] miPosicion() {
		// Index 0 is longitude and 1 is latitude; {0, 0} is returned when the GPS provider has no
		// last known location.
		double[] longitudLatitud = { 0, 0 };
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = LocationManager.GPS_PROVIDER;
		// Only the cached last fix is read and no new fix is requested, so the position can be
		// old.
		Location location = locationManager.getLastKnownLocation(provider);

		if (location != null) {
			longitudLatitud[0] = location.getLongitude();
			longitudLatitud[1] = location.getLatitude();
		}
		return longitudLatitud;
	}

	public String phoneUserName(String phoneNumber) {
		// Matches phone data rows whose stored number equals the input string exactly, so a number
		// written differently is not found.
		String WHERE_CONDITION = ContactsContract.Data.MIMETYPE + " = '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
		String[] WHERE_ARGS = { String.valueOf(phoneNumber) };

		String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		// Sorting by display name means that when several contacts match, the first name
		// alphabetically is returned.
		String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME;
		Cursor cur = getBaseContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				PROJECTION, WHERE_CONDITION, WHERE_ARGS, SORT_ORDER);

		// Empty string is returned when no contact matches, so the map texts then show only the
		// number.
		String nombre = "";

		if (cur.moveToFirst()) {
			nombre = cur.getString(0);
		}

		cur.close();
		return nombre;
	}

	protected void dialogoNuevosDatos() {
		// Cancel only closes the dialog; OK opens the update screen without recreating the
		// database.
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_cd2).setTitle("Nuevos Datos")
				.setMessage("Hay nuevos datos disponibles. ¿Actualizar?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent("org.beldalor.beldalor.ACTUALIZACION");
						Bundle extras = new Bundle();
						extras.putBoolean("recrear", false);
						i.putExtras(extras);
						startActivity(i);
					}
				}).create().show();
	}
}
