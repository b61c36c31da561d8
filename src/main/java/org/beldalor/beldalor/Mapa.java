/*
 * Shows a Google map in one of two modes chosen by Intent extras: a single village pin with a
 * caption, or every village from the local database split into three toggleable layers with GPS
 * following and optional proximity alerts. In track mode a background task downloads a point file
 * and draws it as line segments plus an altitude graph. While navigation is on, each GPS fix is
 * matched to the nearest track point to update the distance, the graph highlight and the on-route
 * or off-route state. A Bluetooth heart-rate band is reached through BTClient, and its readings
 * come back to the UI through Newhandler. onCreate builds all of this state; onPause and onResume
 * drop and reopen the band connection, and onDestroy removes the listeners, receivers and alerts
 * it registered.
 */
package org.beldalor.beldalor;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import zephyr.android.HxMBT.BTClient;

public class Mapa extends MapActivity {

	/**
	 * This value and the next are the minimum distance and time hints passed to
	 * requestLocationUpdates for the GPS listener.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATE = 10; // in	Meters
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in Miliseconds
	/**
	 * Passed to addProximityAlert for every village alert, so alerts are only removed explicitly
	 * in onDestroy.
	 */
	private static final long PROX_ALERT_EXPIRATION = -1; // es decir, no expira
	// Definicion de constantes para obter as preferencias do usuairo
	private static final String ZOOM1 = "zoom_una";
	/**
	 * Keys into the prefName preferences file; onCreate falls back to zoom 10, 9 and 15 and to an
	 * alert radius of 0 when a key is absent.
	 */
	private static final String ZOOM2 = "zoom_todas";
	private static final String ZOOM3 = "zoom_actual";
	/**
	 * A radius of 0, which is also the default, makes cargaDatos skip proximity alerts entirely.
	 */
	private static final String ALERTAS = "alertas"; // distancia de alerta

	/**
	 * Preferences file read in MODE_PRIVATE by onCreate.
	 */
	private String prefName = "PanMTBprefs";

	/**
	 * Set to this only when extras are present; Recupera and the location listener use it for
	 * toasts, dialogs and starting activities.
	 */
	private Context context;
	private String ficheroPuntos;
	private MyLocationOverlay myLO;
	private LocationListener locationListener;

	/**
	 * Starts as the latitude and longitude from the extras and is replaced by each GPS fix while
	 * navigating.
	 */
	private GeoPoint point;
	private MapView mapView;
	private MapController mc;
	/**
	 * This is the MapView's own overlay list, so adding or removing here changes what is drawn
	 * after the next invalidate.
	 */
	private List<Overlay> listOfOverlays;
	/**
	 * The three category layers are created and filled only in the all-villages branch;
	 * unaAldeaOverlay exists only in the single-village branch.
	 */
	private PanItemizedOverlay restauradasOverlay;
	private PanItemizedOverlay despoboadasOverlay;
	private PanItemizedOverlay suxeridasOverlay;
	private PanItemizedOverlay unaAldeaOverlay;
	private Button botonStart;
	private LocationManager locationManager;
	/**
	 * Alert radius in meters, handed straight to addProximityAlert.
	 */
	private int radioAlerta;
	/**
	 * Pin counts per layer; a layer is put on the map, and its checkbox preset, only when its
	 * count is above zero.
	 */
	private int contadorDespoboadas;
	private int contadorRestauradas;
	private int contadorSuxeridas;
	/**
	 * Written by Recupera from the first line of the track file; it bounds every loop over puntos
	 * and the graph data.
	 */
	private int numeroPuntos;
	private int zoomActual, zoomTodas, zoomUna;

	/**
	 * True until the first fix while navigating; that fix jumps and applies zoomActual, and later
	 * fixes animate instead.
	 */
	private boolean first = true;
	private boolean navegacionActiva = false;
	/**
	 * Ensures myLO joins the overlay list only once, however many times Start is pressed.
	 */
	private boolean navegacionActivaFirst = true;
	/**
	 * Whether the last evaluated fix was within 15 m of a track point; only a change in this flag
	 * triggers the enter and leave toasts.
	 */
	private boolean dentroRuta = false;
	private boolean modoTrack = false; // true = seguir un track

	// Declaracions Track

	private LinearLayout altimetria;
	private LineGraphView graphView;
	private GraphView.GraphViewSeries graphAltimetria;
	private GeoPoint startGP, finGP;
	private ProgressBar progressBar;
	private TextView textDistancia, textRelleno1, textRelleno2;
	private TextView textFC, textTituloDistancia, textTituloCronometro, textTituloFC;
	private Chronometer textCronometro1;
	/**
	 * Track points in file order; index i here is also index i of the altitude graph data.
	 */
	private PuntoTrack[] puntos;
	/**
	 * One entry per database row at the cursor position, including rows skipped for a zero
	 * longitude, so addProximityAlert can look them up by that index.
	 */
	private Aldea[] aldea;

	/**
	 * Positions 0 to 2 match the despoboadas, restauradas and suxeridas overlays; position 3
	 * toggles satellite imagery.
	 */
	private CharSequence[] capas = { "Despoboadas", "En recuperaci\u00f3n", "Suxeridas",
			"Sat\u00e9lite" };
	/**
	 * All start false; onCreate sets index 3 and cargaDatos sets 0 to 2 for layers that received
	 * pins.
	 */
	private boolean[] capasChecked = new boolean[capas.length];
	
	// Declaraciones para Zephyr
	BTClient _bt;
	NewConnectedListener _NConnListener;
	BluetoothAdapter adapter = null; 
	private boolean zephyrConectado = false;
	/**
	 * Newhandler reacts only to messages whose what equals this value.
	 */
	private final int HEART_RATE = 0x100;
	private BroadcastReceiver btPairingReceiver, btBondReceiver;
	// Alertas de proximidade e os seus receptores, que se retiran ao pechar
	private List<PendingIntent> alertasProximidad = new ArrayList<PendingIntent>();
	/**
	 * Both lists grow together, one entry for each alert added.
	 */
	private List<BroadcastReceiver> receptoresProximidad = new ArrayList<BroadcastReceiver>();

	/**
	 * Starts at index 0, so a first fix nearest point 0 refreshes the display only if it is within
	 * 15 m and thereby flips dentroRuta.
	 */
	double anteriorPunto[] = { 0.0, 0.0 }; // indice do punto anterior e a sua distancia

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tomando parametros pasados no Intent
		Bundle extras = getIntent().getExtras();
		// With no extras only a toast is shown; modoTrack stays false and the listener, receivers
		// and overlays stay null, so onResume, onDestroy and the menu skip their work.
		if (extras == null) {
			Pan.mensajeCorto(getBaseContext(),	getString(R.string.no_datos),	false);
		} else {
			context = this;

			// Android requires window features to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
			setContentView(R.layout.mapa);
			// Keeps the display awake for as long as this activity's window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			TextView tv = (TextView) findViewById(R.id.textMapView);
			tv.setBackgroundResource(R.color.azul);

			altimetria = (LinearLayout) findViewById(R.id.layoutAltimetria);
			// The altitude graph and the track widgets below stay hidden unless track mode turns
			// them on.
			altimetria.setVisibility(View.GONE);

			progressBar = (ProgressBar) findViewById(R.id.progressBarTrack);
			progressBar.setVisibility(View.GONE);
			textDistancia = (TextView) findViewById(R.id.textViewDistancia);
			textDistancia.setVisibility(View.INVISIBLE);
			textDistancia.setTextSize(20);

			textCronometro1 = (Chronometer) findViewById(R.id.cronometro);
			textCronometro1.setVisibility(View.INVISIBLE);
			textCronometro1.setTextSize(20);
			textRelleno1 = (TextView) findViewById(R.id.relleno1);
			textRelleno1.setVisibility(View.INVISIBLE);
			textRelleno2 = (TextView) findViewById(R.id.relleno2);
			textRelleno2.setVisibility(View.INVISIBLE);
			
			textTituloFC = (TextView) findViewById(R.id.tituloFC);
			textTituloFC.setVisibility(View.INVISIBLE);
			textTituloDistancia = (TextView) findViewById(R.id.tituloDistancia);
			textTituloDistancia.setVisibility(View.INVISIBLE);
			textTituloCronometro = (TextView) findViewById(R.id.tituloCronometro);
			textTituloCronometro.setVisibility(View.INVISIBLE);
		
			textFC = (TextView) findViewById(R.id.textViewFC);
			textFC.setVisibility(View.INVISIBLE);
			textFC.setTextSize(20);
	
			ImageButton botonCapas = (ImageButton) findViewById(R.id.imageButtonCapas);
			botonCapas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogoDatosCapas();
				}
			});

			botonStart = (Button) findViewById(R.id.buttonStart);
			botonStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activaDesactivaNavegacion();
				}
			});

			// Read before the branches because the track block below, the menu and onResume all
			// depend on it.
			modoTrack = extras.getBoolean("track");

			// Obtemos as preferencias de zoom para calquer das opcions
			SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
			zoomUna = prefs.getInt(ZOOM1, 10);
			zoomTodas = prefs.getInt(ZOOM2, 9);
			zoomActual = prefs.getInt(ZOOM3, 15);
			radioAlerta = prefs.getInt(ALERTAS, 0);

			double lng = extras.getDouble("longitud");
			double lat = extras.getDouble("latitud");

			mapView = (MapView) findViewById(R.id.mapView);
			mapView.setSatellite(true);
			// Mirrors setSatellite(true) so the layer dialog opens with satellite checked.
			capasChecked[3] = true;

			mc = mapView.getController();

			// GeoPoint takes microdegrees, for example 42.5 becomes 42500000; the int cast
			// truncates toward zero.
			point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

			mc.setCenter(point);
			listOfOverlays = mapView.getOverlays();

			// Cleared so that only the overlays added below are shown.
			listOfOverlays.clear();
			// Este if é solo porque o mapa pode enserir en mais de un modo: con
			// una aldea ou con todas
			if (extras.getBoolean("todas")) {

				// primero cargamos los pushpin
				Drawable iconoRestaurada = getResources().getDrawable(R.drawable.ic_map_arestaurada16);
				Drawable iconoDespoboada = getResources().getDrawable(R.drawable.ic_map_adespoboada16);
				Drawable iconoSuxerida = getResources().getDrawable(R.drawable.ic_map_asugerida16);

				despoboadasOverlay = new PanItemizedOverlay(iconoDespoboada,this);
				restauradasOverlay = new PanItemizedOverlay(iconoRestaurada,this);
				suxeridasOverlay = new PanItemizedOverlay(iconoSuxerida, this);

				mc.setZoom(zoomTodas);
				tv.setVisibility(View.INVISIBLE);

				// locationManager is obtained only in this branch; in single-village mode it stays
				// null and no listener or alert is registered.
				locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Pan.mensajeCorto(this, getString(R.string.gps_activado), false);
				} else {
					// The dialog does not block; setup continues and GPS updates are requested
					// whatever the user chooses.
					showGPSDisabledAlertToUser();
				}

				// after we created our overlay
				cargaDatos();
				locationListener = new MyLocationListener();
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						MINIMUM_TIME_BETWEEN_UPDATES,
						MINIMUM_DISTANCE_CHANGE_FOR_UPDATE, locationListener);

				// Creamos overlay (capa) con la localización actual
				myLO = new MyLocationOverlay(this, mapView);

				myLO.enableCompass(); // compás sobre o mapa

			} else { // mapa con una aldea
				// The caller passes the drawable resource id to use as the pin.
				Drawable iconoUnaAldea = getResources().getDrawable(extras.getInt("pushpin"));
				unaAldeaOverlay = new PanItemizedOverlay(iconoUnaAldea, this);

				botonCapas.setVisibility(View.INVISIBLE);
				botonStart.setVisibility(View.INVISIBLE);

				mc.setZoom(zoomUna);

				String texto = extras.getString("texto1");
				String textoDialogo = extras.getString("texto2");

				// texto2 becomes the pin's title, while texto1 is shown in the banner TextView.
				OverlayItem overlayItem = new OverlayItem(point, textoDialogo,"");
				unaAldeaOverlay.addOverlay(overlayItem);
				listOfOverlays.add(unaAldeaOverlay);
				tv.setText(texto);
			}

			// Si es track empezamos el thread de carga del archivo
			if (modoTrack) {
				ficheroPuntos = extras.getString("ficheroPuntos");
				// Start stays disabled until Recupera's onPostExecute finishes a successful load
				// and enables it.
				botonStart.setEnabled(false);
				
				textFC.setVisibility(View.VISIBLE);
				textDistancia.setVisibility(View.VISIBLE);
				textCronometro1.setVisibility(View.VISIBLE);
				textRelleno1.setVisibility(View.VISIBLE);
				textRelleno2.setVisibility(View.VISIBLE);
				
				textTituloFC.setVisibility(View.VISIBLE);
				textTituloDistancia.setVisibility(View.VISIBLE);
				textTituloCronometro.setVisibility(View.VISIBLE);

				// The extra is used as a URL; Recupera downloads and parses it on a background
				// thread.
				new Recupera().execute(ficheroPuntos);
				
	            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);          
	            // Both receivers are registered on the application context, so onDestroy
	            // unregisters them there; a non-null btPairingReceiver marks that both exist.
	            getApplicationContext().registerReceiver(btPairingReceiver = new BTBroadcastReceiver(), filter);          
	            IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);          
	            getApplicationContext().registerReceiver(btBondReceiver = new BTBondReceiver(), filter2);  
				
				conectaZephyr();
			}

			mapView.invalidate();

		} // FIN else
	}

	/**
	 * Mensaje de aviso cuando o GPS netestera disponible
	 * */
	private void showGPSDisabledAlertToUser() {
		// Non-cancelable, so the user must pick either the button that opens the system location
		// settings or Cancel.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Establecemos mensaje dialogo
		alertDialogBuilder.setMessage(getString(R.string.activar_gps)).setCancelable(false)
				.setPositiveButton(getString(R.string.configurar_gps),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(callGPSSettingIntent);
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// show it
		alert.show();
	}

	/**
	 * Picks the band's address, builds a BTClient that reports through Newhandler, and starts it
	 * only if it already reports a connection; in every other case the heart-rate field shows ND.
	 */
	private void conectaZephyr() {

        // Used only when no bonded device has a name starting with HXM.
        String BhMacID = "00:07:80:9D:8A:E8";
               
        adapter = BluetoothAdapter.getDefaultAdapter();          
        
        if (adapter == null) {
            textFC.setText("ND");          
        } else {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();          
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The first bonded device whose name starts with HXM wins; the break stops the
                    // search.
                    if (device.getName().startsWith("HXM")) {
                        BhMacID = device.getAddress();
                        break;
                    }   
                }
            }
            
            if (BhMacID == null) {
                textFC.setText("ND");       
            } else {          
                
                _bt = new BTClient(adapter, BhMacID);          
                // Newhandler is given for both handler parameters of the listener.
                _NConnListener = new NewConnectedListener(Newhandler,Newhandler);          
                _bt.addConnectedEventListener(_NConnListener);          
             
                // Checked right after construction; only a connected client is started and marked
                // as connected.
                if (_bt.IsConnected()) {          
                    _bt.start();
                    zephyrConectado = true;
                } else {
                    textFC.setText("ND");             	
                }
            }
        }
	}

	/**
	 * Close runs only when conectaZephyr started the client; the listener is removed and _bt is
	 * cleared in any case so onResume sees null and reconnects.
	 */
	private void desconectaZephyr() {
		if (_bt != null) {
	        if (zephyrConectado) 
	        	_bt.Close();
	        
	        _bt.removeConnectedEventListener(_NConnListener);
	        // onResume volve conectar
	        _bt = null;
	        zephyrConectado = false;
		}
	}
	
	/**
	 * Built on the main thread as a field, so its messages run there and may update textFC.
	 */
	final Handler Newhandler = new Handler() {
	public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case (HEART_RATE): {
	            	String HeartRatetext = msg.getData().getString("HeartRate");
	            	int HeartRate = Integer.parseInt(HeartRatetext);
	            	// Values below zero are wrapped into the 0 to 255 range by adding 256, for
	            	// example -56 is shown as 200.
	            	if (HeartRate >= 0) {
	            		textFC.setText(HeartRatetext);
	            	} else {
		            	textFC.setText("" + (HeartRate + 256));
	            	}
	                break;
	            }
	        }          
	    }          
	}; 
	
	/**
	 * Logs the bond state of the device named in each bond-state broadcast.
	 */
	private class BTBondReceiver extends BroadcastReceiver {          
	    @Override          
	    public void onReceive(Context context, Intent intent) {          
	        Bundle b = intent.getExtras();          
	        // The device extra is turned into an address string via toString and looked up on the
	        // adapter.
	        BluetoothDevice device = adapter.getRemoteDevice(b.get(BluetoothDevice.EXTRA_DEVICE).toString());          
	        Log.d("Bond state", "BOND_STATED = " + device.getBondState());          
	    }          
	}          
	         
	/**
	 * Handles pairing requests through reflection on BluetoothDevice methods that are not public
	 * API; any exception, such as a missing method, shows the band-connection failure toast.
	 */
	private class BTBroadcastReceiver extends BroadcastReceiver {          
	@Override
	public void onReceive(Context context, Intent intent) {          
	Bundle b = intent.getExtras();          
    try {                 
        BluetoothDevice device = adapter.getRemoteDevice(b.get(BluetoothDevice.EXTRA_DEVICE).toString());          
        Method m = BluetoothDevice.class.getMethod("convertPinToBytes", String.class);                 
        byte[] pin = (byte[])m.invoke(device,"1234");                 
        m = device.getClass().getMethod("setPin", pin.getClass());                 
    } catch (Exception e) {        
        Pan.mensajeCorto(getBaseContext(), getString(R.string.fallo_conex_zephyr), false);         
        }                   
	}          
	}          

	/**
	 * The button is disabled during the switch and re-enabled as Stop; each start resets the
	 * chronometer base to now, so a restarted ride counts from zero.
	 */
	private void iniciaNavegacion() {
		navegacionActiva = true;
		botonStart.setEnabled(false);

		if (navegacionActivaFirst) { // first time
			navegacionActivaFirst = false;
			// Added only once; later starts just re-enable the existing overlay.
			listOfOverlays.add(myLO);
		}
		myLO.enableMyLocation(); // enable location
		if (modoTrack) {
			textCronometro1.setBase(SystemClock.elapsedRealtime());
			textCronometro1.start();
		}
		
		botonStart.setEnabled(true);
		botonStart.setText("Stop");
	}

	/**
	 * Also called from the location listener when the last track point is reached; the chronometer
	 * stops but keeps its time until the next start resets it.
	 */
	private void detieneNavegacion() {
		navegacionActiva = false;
		botonStart.setEnabled(false);

		myLO.disableMyLocation(); // disable location
		// Redraws so the location marker disappears at once.
		mapView.invalidate();
		if (modoTrack) {
			textCronometro1.stop();
		}
		
		botonStart.setEnabled(true);
		botonStart.setText("Start");
	}

	private void activaDesactivaNavegacion() {
		if (!navegacionActiva) {
			iniciaNavegacion();
		} else {
			detieneNavegacion();
		}

	}

	/**
	 * Linear scan returning {index, distance} of the closest track point; index is stored as a
	 * double. The strict less-than keeps the lower index on ties, so distances 30, 12, 12 give {1,
	 * 12}. Requires at least one loaded point.
	 */
	private double[] puntoMasProximo(double lng, double lat) {

		double[] distanciaMenor = { 0,Pan.distanciaPuntos(lng, lat, puntos[0].longitud, puntos[0].latitud) };
		for (int i = 1; i < numeroPuntos; i++) {
			double distancia = Pan.distanciaPuntos(lng, lat, puntos[i].longitud, puntos[i].latitud);
			if (distancia < distanciaMenor[1]) {
				distanciaMenor[1] = distancia;
				distanciaMenor[0] = i;
			}
		}
		return distanciaMenor;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is reported as displayed.
		return false;
	}

	/**
	 * Reads every village row, passes columns 1 to 8 to Aldea, and sorts each pin into one of
	 * three layers by type; any type other than despoboada or suxerida counts as restaurada.
	 */
	protected void cargaDatos() {
		DBAdapter db = new DBAdapter(this);
		db.open();

		Cursor c = db.getAllAldeas(null, null);
		// Sized to the row count, so indexes match cursor positions even for rows that are not
		// drawn.
		aldea = new Aldea[c.getCount()];

		int i = 0;
		if (c.moveToFirst()) {
			do {
				// Create a new Aldea
				aldea[i] = new Aldea(c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7),c.getString(8));
				GeoPoint punto = new GeoPoint((int) (aldea[i].getLat() * 1E6),
						(int) (aldea[i].getLng() * 1E6));
				OverlayItem overlayItem = new OverlayItem(punto,	aldea[i].toString(),	aldea[i].getNodo());
				// Rows with a zero longitude stay in the array but get no pin, no count and no
				// alert.
				if (aldea[i].getLng() != 0)	{
					// '0' en longitud é um
					// punto errado que
					// pasamos por alto
					if (aldea[i].getTipo().equals("despoboada")) {
						despoboadasOverlay.addOverlay(overlayItem);
						contadorDespoboadas++;
					}
					else if (aldea[i].getTipo().equals("suxerida")) {
						suxeridasOverlay.addOverlay(overlayItem);
						contadorSuxeridas++;
					}
					else {
						restauradasOverlay.addOverlay(overlayItem);
						contadorRestauradas++;
					}
	
					if (radioAlerta > 0) {
						// Uses index i, so aldea[i] must be filled before this call.
						addProximityAlert(i);
					}
				}
				i++;
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// Layers are added after all pins exist, in this order, and only when non-empty.
		if (contadorDespoboadas > 0) {
			listOfOverlays.add(despoboadasOverlay);
			capasChecked[0] = true;
		}
		if (contadorRestauradas > 0) {
			listOfOverlays.add(restauradasOverlay);
			capasChecked[1] = true;
		}
		if (contadorSuxeridas > 0) {
			listOfOverlays.add(suxeridasOverlay);
			capasChecked[2] = true;
		}
	}

	/**
	 * Registers one location alert per village together with a receiver listening for that alert's
	 * action.
	 */
	protected void addProximityAlert(int indiceAldea) {
		double latitud = aldea[indiceAldea].getLat();
		double longitud = aldea[indiceAldea].getLng();
		String nombreAldea = aldea[indiceAldea].getNombre();

		// Alerta de proximidade para a aldea; a accion do intent e "nome:tipo"
		Intent intent;
		int tipo = 0; // restaurada

		if (aldea[indiceAldea].getTipo().equals("despoboada"))
			tipo = 1;
		else if (aldea[indiceAldea].getTipo().equals("suxerida"))
			tipo = 2;

		// The action is name plus ":" plus 0 for restaurada, 1 for despoboada or 2 for suxerida,
		// for example a despoboada village gives name:1. Villages that share both name and type
		// produce the same action.
		intent = new Intent(nombreAldea + ":" + tipo);

		// PendingIntents are told apart by their Intent's action here, since request code and
		// flags are both 0.
		PendingIntent proximityIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		locationManager.addProximityAlert(latitud, longitud, radioAlerta,
				PROX_ALERT_EXPIRATION, proximityIntent);
		alertasProximidad.add(proximityIntent);

		IntentFilter filter = new IntentFilter(nombreAldea + ":" + tipo);
		BroadcastReceiver receptor = new ProximityIntentReceiver();
		receptoresProximidad.add(receptor);
		// Registered on the activity context, so onDestroy unregisters it through the activity.
		registerReceiver(receptor, filter);

	}

	/**
	 * Checkbox toggles are written into capasChecked immediately; only OK applies them to the map
	 * and the satellite mode.
	 */
	protected void dialogoDatosCapas() {

		AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
		dialogo.setTitle("Capas a mostrar")

				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// Removing all three first means each layer appears at most once
								// and re-added layers always keep the same order.
								listOfOverlays.remove(despoboadasOverlay);
								listOfOverlays.remove(restauradasOverlay);
								listOfOverlays.remove(suxeridasOverlay);

								// An empty layer is never added, even if its box is checked.
								if (capasChecked[0] && contadorDespoboadas > 0)
									listOfOverlays.add(despoboadasOverlay);
								if (capasChecked[1] && contadorRestauradas > 0)
									listOfOverlays.add(restauradasOverlay);
								if (capasChecked[2] && contadorSuxeridas > 0)
									listOfOverlays.add(suxeridasOverlay);

								mapView.setSatellite(capasChecked[3]);
								mapView.invalidate();
							}
						})

				.setNegativeButton(getResources().getString(R.string.cancel),
						null)

				.setMultiChoiceItems(capas, capasChecked,
						new DialogInterface.OnMultiChoiceClickListener() {

							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								capasChecked[which] = isChecked;

							}
						});

		dialogo.create().show();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onResume() {
		// Reconnects the band that onPause released; after onCreate, _bt is normally already set,
		// so no second connection is made.
		super.onResume();
		// Volve conectar a banda cardíaca que pechou onPause
		if (modoTrack && _bt == null)
			conectaZephyr();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The band connection is released whenever the activity leaves the foreground.
		desconectaZephyr();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener exists only in all-villages mode, which is also the only mode that sets
		// locationManager.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);
		desconectaZephyr();
		if (btPairingReceiver != null) {
			getApplicationContext().unregisterReceiver(btPairingReceiver);
			getApplicationContext().unregisterReceiver(btBondReceiver);
		}
		// These lists stay empty unless alerts were added, so locationManager is not touched in
		// single-village mode.
		for (PendingIntent alerta : alertasProximidad)
			locationManager.removeProximityAlert(alerta);
		for (BroadcastReceiver receptor : receptoresProximidad)
			unregisterReceiver(receptor);
		// myLO is created only in all-villages mode.
		if (myLO != null) {
			myLO.disableCompass();
			myLO.disableMyLocation();
		}
	}

	// Crea o menu opcións
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The menu has items only in track mode.
		if (modoTrack)
			createMenu(menu);

		return true;
	}

	// Elige correctamente a nosa opción do menu
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuChoice(item);
	}

	// Crea o menu
	private void createMenu(Menu menu) {

		// Item id 0 must match case 0 in menuChoice.
		MenuItem mi1 = menu.add(0, 0, 0, getResources().getString(R.string.ir_inicio));
		mi1.setAlphabeticShortcut('a');
		mi1.setIcon(R.drawable.ic_menu_ira);
	}

	// Cando selecciona unha opción colle o parámetro correpondente.
	private boolean menuChoice(MenuItem item) {
		switch (item.getItemId()) {
		

		// Opens a maps directions request to the track start, converting microdegrees back to
		// degrees, for example 42500000 gives 42.5.
		case 0:
			// Ata que se cargue o track non hai punto de inicio
			if (startGP == null)
				return true;
			Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps"
							+ "?daddr=" + startGP.getLatitudeE6() / 1E6 + ","
									+ startGP.getLongitudeE6() / 1E6));
			context.startActivity(intent1);
			return true;

		default:
			return false;
		}
	}

	/**
	 * Downloads and parses the track on a background thread. The result array reports "-1" in slot
	 * 0 for a connection or HTTP failure, the failing point index in slot 1 for a parse failure,
	 * and nulls on success.
	 */
	private class Recupera extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(String... urls) {

			String[] resultado = new String[2];

			URL url;
			URLConnection connection;
			InputStream in = null;
			int responseCode = 0;
			int i = 0;

			try {
				url = new URL(urls[0]);
				connection = url.openConnection();
				// Any non-200 response, or a connection that is not HTTP and fails the cast, ends
				// up as "-1".
				responseCode = ((HttpURLConnection) connection).getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					resultado[0] = "-1";
					return resultado	;	
				}
				in = ((HttpURLConnection) connection).getInputStream();
			} catch (Exception e) {
				resultado[0] = "-1";
				return resultado;
			}

			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				String linea = r.readLine();
				// The first line is the point count; zero, a negative or a non-number is reported
				// as corrupt with index 0.
				numeroPuntos = Integer.parseInt(linea);
				if (numeroPuntos <= 0) {
					throw new NumberFormatException(linea);
				}
				progressBar.setMax(numeroPuntos);

				List<PuntoTrack> listaPuntos = new ArrayList<PuntoTrack>();

				for (i = 0; i < numeroPuntos; i++) {
					String linea1 = r.readLine();
					// Each point line needs at least nine colon-separated fields; fields 0 to 3
					// and 8 are used. A short line or a missing line throws, and the index of that
					// point is reported, for example a five-field fourth point reports 3.
					String campo[] = linea1.split(":");

					listaPuntos.add(new PuntoTrack(
							Double.parseDouble(campo[1]), Double.parseDouble(campo[0]),
							Integer.parseInt(campo[2]), Double.parseDouble(campo[3]),
												campo[8]));					

					progressBar.setProgress(i);
				}
				// Published only after every line has parsed, so puntos is never partly filled.
				puntos = listaPuntos.toArray(new PuntoTrack[listaPuntos.size()]);
				r.close();
			} catch (Exception e) {
				// indice do punto que non se puido ler
				resultado[1] = ""+i;
				// Closing errors are ignored because a failure is already being reported.
				try { in.close(); } catch (Exception e2) { }

				return resultado;
			}

			return resultado;
		}

		@Override
		protected void onPostExecute(String[] resultado) {

			// Either failure shows a toast and closes the activity.
			if ("-1".equals(resultado[0])) {
				Pan.mensajeCorto(context, getString(R.string.fallo_conex_servidor), false);
				finish();
			} else if (resultado[1] != null) {
				Pan.mensajeCorto(context, getString(R.string.fichero_corrupto) + resultado[1], false);
				finish();
			} else {

				progressBar.setVisibility(View.GONE);

				// Graph entries share indexes with puntos, so the location listener can highlight
				// a graph point by the track index.
				GraphView.GraphViewData[] graphData = new GraphView.GraphViewData[numeroPuntos];
				graphData[0] = new GraphView.GraphViewData(puntos[0].distancia,
						puntos[0].altura, puntos[0].texto);
				
				int lat = (int)(puntos[0].latitud * 1E6);
				int lng = (int)(puntos[0].longitud * 1E6);
				
				startGP = new GeoPoint(lat, lng);
				
				int minLatitude = lat;
				int maxLatitude = lat;
				int minLongitude = lng;
				int maxLongitude = lng;

				GeoPoint gp2 = startGP;
				// The third TrackOverlay argument is 1 for the start marker, 2 for each segment
				// between consecutive points and 3 for the finish marker.
				listOfOverlays.add(new TrackOverlay(startGP, startGP, 1));

				for (int i = 1; i < numeroPuntos; i++) {
					GeoPoint gp1 = gp2;

					lat = (int)(puntos[i].latitud * 1E6);
					lng = (int)(puntos[i].longitud * 1E6);
					
					gp2 = new GeoPoint(lat, lng);
					
					// Bounding box in microdegrees, used below to fit the whole track on screen.
					if (lat > maxLatitude) maxLatitude = lat;
					if (lat < minLatitude) minLatitude = lat;
					if (lng > maxLongitude) maxLongitude = lng;
					if (lng < minLongitude) minLongitude = lng;

					listOfOverlays.add(new TrackOverlay(gp1, gp2, 2, Color.GREEN));
					graphData[i] = new GraphView.GraphViewData(puntos[i].distancia,	puntos[i].altura,	puntos[i].texto);
				}
								
				graphAltimetria = new GraphView.GraphViewSeries(graphData);
				graphView = new LineGraphView(context, "");
				graphView.setDrawBackground(0);
				graphView.addSeries(graphAltimetria); // data
				altimetria.addView(graphView);
				altimetria.setVisibility(View.VISIBLE);

				finGP = gp2;
				listOfOverlays.add(new TrackOverlay(finGP, finGP,3, Color.RED));

				// For example, latitudes 42000000 to 42100000 give a span of 100000 and a center
				// of 42050000; a single-point track gives zero spans.
				mc.zoomToSpan(maxLatitude - minLatitude, maxLongitude- minLongitude);
				mc.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude+ minLongitude) / 2));
				mapView.invalidate();
				
				// Navigation can start only once the track, graph and finish point exist.
				botonStart.setEnabled(true);

			} // FIN else
		}

	}

	/**
	 * Receives GPS fixes; they are ignored unless navigation is on, and in track mode each fix is
	 * matched against the track.
	 */
	protected class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (navegacionActiva == true) {
				if (location != null) {
					double lng = location.getLongitude();
					double lat = location.getLatitude();
					point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					if (first == false) {
						mc.animateTo(point);
					} else {
						first = false;
						mc.setCenter(point);
						mc.setZoom(zoomActual);
					}
					if (modoTrack) {
						double puntoCercano[] = puntoMasProximo(lng, lat);

						// Tamén se o punto é o mesmo pero se entra ou se sae da ruta
						if (puntoCercano[0] != anteriorPunto[0] || (puntoCercano[1] < 15) != dentroRuta) {

							if (puntoCercano[1] < 15) { // 15 metros

								if (dentroRuta == false) {
									Pan.mensajeCorto(context, getResources().getString(R.string.dentro_ruta), true);
									dentroRuta = true;
								}
								
								// Shows the nearest point's distancia field with two decimals.
								textDistancia.setText(String.format("%.2f",	puntos[(int) puntoCercano[0]].distancia));
								graphView.setDrawBackground((int) puntoCercano[0]);
								graphView.invalidate();

								// Being within 15 m of the last point counts as arrival: a dialog
								// is shown and navigation stops.
								if ((int) puntoCercano[0] == puntos.length - 1) {

									AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
									dialogo.setTitle(getResources().getString(R.string.llegada_destino_titulo))
										.setMessage(getResources().getString(R.string.llegada_destino_texto))
										.setPositiveButton("OK", null);
									dialogo.create().show();
									detieneNavegacion();
								}
							} else {

								// Acts only on the transition out of the route, so the toast
								// appears once and the distance shows FR.
								if (dentroRuta) {
									Pan.mensajeCorto(context, getResources().getString(R.string.fuera_ruta), true);
									graphView.setFueraRuta();
									graphView.invalidate(); // so pra quitar
															// backgroud
									dentroRuta = false;
									textDistancia.setText("FR");
								}
							}
							// Stored only when a change was handled, which is what the comparison
							// above checks against.
							anteriorPunto[0] = puntoCercano[0];
							anteriorPunto[1] = puntoCercano[1];
						}
					}
					mapView.invalidate();
				}

			}
		}

		/**
		 * Provider and status changes are ignored; only location fixes are handled.
		 */
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}
}
