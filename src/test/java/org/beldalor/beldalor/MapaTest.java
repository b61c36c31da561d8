/*
 * Drives the Mapa activity under Robolectric with native graphics, against four villages seeded
 * before each test, one of them at longitude 0. Tests open the map through the main menu's Mapa
 * button or with a hand-built intent. They then check MapView overlays, projected pixel positions
 * and drawn pixel colours, tap markers and press dialog buttons. For a track, the AsyncTask
 * download is held back by an overridden executor and run on a separate thread once the map is
 * laid out; the test then runs the main looper until the map closes or enables Start. Location
 * fixes go through the shadow LocationManager, and proximity alerts arrive as broadcasts.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The map: all villages, one point, a track, following it, proximity alerts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapaTest {
	/**
	 * Tests serve the track file under this path and pass the full URL in the intent's
	 * ficheroPuntos extra.
	 */
	static final String TRACK = "/sites/default/files/tracks/android/r1.txt";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the application context and shared by moveTo and gpsOffAsksToTurnItOn, which feed
	 * fixes to it and switch its GPS provider off.
	 */
	private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void villages() {
		// Arguments follow the column order of UpdateTest's ALDEAS_FILE, ending with longitude
		// then latitude: Aldea C is placed at 42.9 N, 7.9 W.
		DBAdapter db = new DBAdapter(context).open();
		db.insertAldea("1", "nodo1", "despoboada", "Aldea A", "Lugo", "Becerreá", "Cruzul", "-7.16", "42.85");
		// Aldea B has an empty node, which its row still accepts; the three types used give three
		// marker layers.
		db.insertAldea("2", "", "restauracion", "Aldea B", "Ourense", "Chandrexa", "Parada", "-7.40", "42.25");
		db.insertAldea("3", "nodo3", "suxerida", "Aldea C", "Lugo", "Mazaricos", "Coiro", "-7.90", "42.90");
		// This row has coordinates 0, 0, so four rows yield only three markers in
		// allVillagesLayersAndMarkerDialog.
		db.insertAldea("4", "nodo4", "despoboada", "Sen sitio", "Lugo", "Lalín", "Cercio", "0", "0");
		db.close();
	}

	/** The intent of the main menu's Mapa button. */
	private Intent allVillages() {
		// The intent comes from the real menu button, so the test sees exactly the extras the app
		// sends.
		Activity menu = Robolectric.buildActivity(BeldaLorActivity.class).setup().get();
		menu.findViewById(R.id.imageButtonMapa).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * Track map centred on the given point, with todas and track both true; ficheroPuntos is the
	 * URL that openTrack's captured task downloads.
	 */
	private static Intent track(String url) {
		return new Intent("org.beldalor.beldalor.MAPA").putExtra("longitud", -8.130341).putExtra("latitud", 42.85986)
				.putExtra("todas", true).putExtra("track", true).putExtra("ficheroPuntos", url);
	}

	/**
	 * Counts overlays that are instances of the class; with the seeded villages it finds three
	 * PanItemizedOverlay layers, one per type.
	 */
	private static int countOf(List<Overlay> overlays, Class<?> type) {
		int n = 0;
		for (Overlay o : overlays) {
			n += type.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Sums the items of every PanItemizedOverlay; the seeded data gives 1 + 1 + 1 = 3, because the
	 * village at longitude 0 gets no marker.
	 */
	private static int items(List<Overlay> overlays) {
		int n = 0;
		for (Overlay o : overlays) {
			n += o instanceof PanItemizedOverlay ? ((PanItemizedOverlay) o).size() : 0;
		}
		return n;
	}

	/**
	 * Draws the whole map into an offscreen ARGB bitmap and reads the pixel one in from the left
	 * and two up from the bottom. Its colour changes when the satellite layer is switched off.
	 */
	private static int cornerColour(MapView map) {
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		return b.getPixel(1, map.getHeight() - 2);
	}

	/**
	 * DOWN and UP at the same point and time make a tap; idling then runs what the tap posts, such
	 * as a marker's dialog.
	 */
	private static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Returns whichever dialog was shown last, so callers read it before anything else opens
		// one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Advances the paused main looper by two seconds before each fix, so consecutive fixes are
	 * spaced apart in simulated time.
	 */
	private void moveTo(double lat, double lng) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The elapsed-realtime stamp comes from the same shadow clock the looper advanced.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(fix);
		// Delivers the fix to the activity's listeners before the caller asserts on toasts and
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void allVillagesLayersAndMarkerDialog() {
		Activity mapa = Robolectric.buildActivity(Mapa.class, allVillages()).setup().get();
		MapView map = mapa.findViewById(R.id.mapView);
		assertEquals("one overlay per type", 3, countOf(map.getOverlays(), PanItemizedOverlay.class));
		assertEquals("no marker for longitude 0", 3, items(map.getOverlays()));
		// With all layers on, this corner shows the satellite colour.
		assertEquals(Color.rgb(60, 90, 50), cornerColour(map));

		// Capas: hide the despoboadas and the satellite.
		mapa.findViewById(R.id.imageButtonCapas).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 toggles the despoboadas and item 3 the satellite. After OK, two marker layers
		// remain and the corner shows the plain map colour.
		dialog().getListView().performItemClick(null, 0, 0);
		dialog().getListView().performItemClick(null, 3, 3);
		Ui.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, countOf(map.getOverlays(), PanItemizedOverlay.class));
		assertEquals(Color.rgb(240, 230, 200), cornerColour(map));

		// Aldea C in microdegrees: 42.9 becomes 42_900_000. The tap lands four pixels above its
		// projected point and must still hit the marker.
		Point p = map.getProjection().toPixels(new GeoPoint(42_900_000, -7_900_000), null);
		tap(map, p.x, p.y - 4);
		AlertDialog datos = dialog();
		assertEquals("Datos", shadowOf(datos).getTitle().toString());
		assertTrue(shadowOf(datos).getMessage().toString().startsWith("Nome: Aldea C"));
		// Neutral opens the village page named after its node nodo3. A second tap and Negative
		// then ask for directions to its latitude,longitude.
		Ui.press(datos, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://rutasbici.example/sites/default/files/android/nodo3.html",
				shadowOf(mapa).getNextStartedActivity().getStringExtra("url"));
		tap(map, p.x, p.y - 4);
		Ui.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://maps.google.com/maps?daddr=42.9,-7.9", shadowOf(mapa).getNextStartedActivity().getDataString());
	}

	@Test
	public void gpsOffAsksToTurnItOn() {
		// GPS is switched off before the map opens, so the activity's first check finds it
		// disabled.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.buildActivity(Mapa.class, allVillages()).setup();
		assertEquals(context.getString(R.string.activar_gps), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void onePointShowsItsPushpinAndText() {
		Intent one = new Intent("org.beldalor.beldalor.MAPA").putExtra("longitud", -7.25).putExtra("latitud", 43.5)
				.putExtra("todas", false).putExtra("pushpin", R.drawable.ic_map_pushpin_sos)
				.putExtra("texto1", "S.O.S. de: Ana").putExtra("texto2", "S.O.S. de: Ana\n600111222");
		// The zoom for a single point is read from this preference when the map opens.
		context.getSharedPreferences("PanMTBprefs", 0).edit().putInt("zoom_una", 12).commit();
		Activity mapa = Robolectric.buildActivity(Mapa.class, one).setup().get();
		MapView map = mapa.findViewById(R.id.mapView);
		assertEquals(1, items(map.getOverlays()));
		// NivelesZoom's zoom for one point: 0.01° of longitude is 29 pixels at zoom 12.
		assertEquals(map.getWidth() / 2 + 29, map.getProjection().toPixels(new GeoPoint(43_500_000, -7_240_000), null).x);
		assertEquals("S.O.S. de: Ana", ((TextView) mapa.findViewById(R.id.textMapView)).getText().toString());
		// With todas false, neither the layer picker nor the Start button is offered.
		assertEquals(View.INVISIBLE, mapa.findViewById(R.id.imageButtonCapas).getVisibility());
		assertEquals(View.INVISIBLE, mapa.findViewById(R.id.buttonStart).getVisibility());
	}

	/** Five points 0.001° of latitude (111 m) apart, the third a waypoint. */
	static String trackFile() {
		// The first line holds the point count. Each point line has latitude, longitude, a value
		// rising from 500 to 540, the cumulative distance in km, four zeros, and a name or 0. For
		// i = 2 that is about "42.852:-7.16:520:0.222:0:0:0:0:Fonte".
		StringBuilder s = new StringBuilder("5\n");
		for (int i = 0; i < 5; i++) {
			s.append(42.85 + i * 0.001).append(":-7.16:").append(500 + 10 * i).append(':').append(0.111 * i)
					.append(":0:0:0:0:").append(i == 2 ? "Fonte" : "0").append('\n');
		}
		return s.toString();
	}

	/** Opens the track map; as on a device, the track's download runs once the map is laid out. */
	private Activity openTrack() throws Exception {
		List<Runnable> download = new ArrayList<>();
		// AsyncTask runnables are collected instead of run, so the download cannot start before
		// setup has laid out the map.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		Activity mapa = Robolectric.buildActivity(Mapa.class, track("http://site.example" + TRACK)).setup().get();
		// Finishes layout and the posts that follow it. The test relies on the task's runnable
		// being in the list afterwards, since get(0) fails otherwise.
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the download off the main thread, as a device would, and joins it so its result is
		// already posted.
		Thread background = new Thread(download.get(0));
		background.start();
		background.join();
		// The result arrives through the main looper. A failed or corrupt track finishes the
		// activity; a good one enables Start.
		Ui.await(() -> mapa.isFinishing() || mapa.findViewById(R.id.buttonStart).isEnabled());
		return mapa;
	}

	@Test
	public void trackIsDrawnWithItsElevationGraph() throws Exception {
		// The try-with-resources closes web at the end of the block, even when an assertion fails.
		try (Web web = new Web().put(TRACK, trackFile(), 0)) {
			Activity mapa = openTrack();
			MapView map = mapa.findViewById(R.id.mapView);
			// Five points give four segments, plus one overlay for the start and one for the end:
			// six in all.
			assertEquals("start, four segments, end", 6, countOf(map.getOverlays(), TrackOverlay.class));
			LinearLayout altimetria = mapa.findViewById(R.id.layoutAltimetria);
			assertEquals(View.VISIBLE, altimetria.getVisibility());
			assertTrue(altimetria.getChildAt(0) instanceof LineGraphView);
			Point end = map.getProjection().toPixels(new GeoPoint(42_854_000, -7_160_000), null);
			Point start = map.getProjection().toPixels(new GeoPoint(42_850_000, -7_160_000), null);
			// The map centres on 42.852, midway between the first point at 42.850 and the last at
			// 42.854.
			assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2),
					map.getProjection().toPixels(new GeoPoint(42_852_000, -7_160_000), null));
			// The track's height on screen must exceed a quarter of the map, so the zoom was
			// chosen to fit it.
			assertTrue("zoomed to the track", start.y - end.y > map.getHeight() / 4);
		}
	}

	@Test
	public void corruptOrMissingTrackClosesTheMap() throws Exception {
		// The header claims 3 points, but the second line has "mal" where a number belongs. The
		// toast numbers that line as point 1, counting from 0.
		try (Web web = new Web().put(TRACK, "3\n42.85:-7.16:500:0:0:0:0:0:0\n42.86:-7.16:mal:0.1:0:0:0:0:0\n", 0)) {
			assertTrue(openTrack().isFinishing());
			assertEquals("Ficheiro corrupto no punto 1", ShadowToast.getTextOfLatestToast());
		}
		// Nothing is served at TRACK, so the download fails and the map reports a server
		// connection error.
		try (Web web = new Web()) {
			Activity mapa = openTrack();
			assertTrue(mapa.isFinishing());
			assertEquals(context.getString(R.string.fallo_conex_servidor), ShadowToast.getTextOfLatestToast());
			// Item 0 is reported as handled, yet nothing starts while no track is loaded.
			assertTrue("Ir a inicio waits for the track", mapa.onOptionsItemSelected(new RoboMenuItem(0)));
			assertNull(shadowOf(mapa).getNextStartedActivity());
		}
	}

	@Test
	public void followingTheTrack() throws Exception {
		try (Web web = new Web().put(TRACK, trackFile(), 0)) {
			Activity mapa = openTrack();
			Button start = mapa.findViewById(R.id.buttonStart);
			TextView distancia = mapa.findViewById(R.id.textViewDistancia);
			LineGraphView graph = (LineGraphView) ((LinearLayout) mapa.findViewById(R.id.layoutAltimetria)).getChildAt(0);
			// Following starts, and the button switches its label to Stop.
			start.performClick();
			assertEquals("Stop", start.getText().toString());

			// This is the second point. The distance shown is 0.111 formatted with %.2f in the
			// default locale, and the graph's background value becomes 1.
			moveTo(42.851, -7.16);
			assertEquals(context.getString(R.string.dentro_ruta), ShadowToast.getTextOfLatestToast());
			assertEquals(String.format("%.2f", 0.111), distancia.getText().toString());
			assertEquals(1, graph.getDrawBackground());

			// A shift of 0.001 degree in longitude leaves the track: a toast appears and the
			// distance reads FR.
			moveTo(42.852, -7.159);
			assertEquals(context.getString(R.string.fuera_ruta), ShadowToast.getTextOfLatestToast());
			assertEquals("FR", distancia.getText().toString());

			// Reaching the last point opens the arrival dialog and resets the button to Start.
			moveTo(42.854, -7.16);
			assertEquals(context.getString(R.string.llegada_destino_titulo), shadowOf(dialog()).getTitle().toString());
			assertEquals("Start", start.getText().toString());

			mapa.onOptionsItemSelected(new RoboMenuItem(0));
			// After the track was followed, item 0 gives directions back to its first point,
			// 42.85,-7.16.
			assertEquals("http://maps.google.com/maps?daddr=42.85,-7.16", shadowOf(mapa).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void enteringAVillageRadiusNotifiesIt() {
		// A radius of 200 turns proximity alerts on for the villages shown.
		context.getSharedPreferences("PanMTBprefs", 0).edit().putInt("alertas", 200).commit();
		ActivityController<Mapa> controller = Robolectric.buildActivity(Mapa.class, allVillages()).setup();
		// What the location service sends when the position enters the radius of Aldea A
		context.sendBroadcast(new Intent("Aldea A:1").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's icon is the pushpin of Aldea A's type, despoboada.
		assertEquals(R.drawable.ic_map_pushpin_despoboada, n.icon);
		assertTrue(shadowOf(n).getContentText().toString().endsWith("Aldea A"));

		controller.destroy();
		// The assertion requires that no receiver remains for the village's action once the
		// activity is destroyed.
		assertFalse("closing the map drops the alerts", shadowOf((Application) context).hasReceiverForIntent(new Intent("Aldea A:1")));
	}
}
