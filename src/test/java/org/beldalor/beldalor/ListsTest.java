/*
 * Covers the villages and routes lists. loadData serves the two data files and runs the update
 * from UpdateTest to fill the database. Each test then builds a list activity, reads rows through
 * the adapter, taps rows, presses dialog buttons and checks the intents started. tap idles the
 * main looper, so the dialog a click opens is shown before it is read.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The villages and routes lists, with villages and routes loaded as the update loads them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static void loadData(Web web) throws Exception {
		// Both files are put on the server before the update runs, because the update fetches
		// them.
		web.put(UpdateTest.ALDEAS, UpdateTest.ALDEAS_FILE, 1000).put(UpdateTest.RUTAS, UpdateTest.RUTAS_FILE, 1000);
		UpdateTest.update(UpdateTest.updateIntent(false));
	}

	private static String name(ListView list, int position) {
		// Builds a new row view from the adapter at position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.rowName)).getText().toString();
	}

	private static AlertDialog tap(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// The view argument is null, so only the position and id reach the click listener.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		// Runs pending main-thread work, so the dialog exists before getLatestDialog is called.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void villagesListDialogMapAndInfo() throws Exception {
		try (Web web = new Web()) {
			loadData(web);
			ListActivity listado = Robolectric.buildActivity(ListadoAldeas.class).setup().get();
			ListView list = listado.getListView();
			// Four villages from the data file, with Aldea A listed first and Aldea D last.
			assertEquals(4, list.getCount());
			assertEquals("Aldea A", name(list, 0));
			assertEquals("Aldea D", name(list, 3));

			AlertDialog datos = tap(listado, 0);
			assertTrue(shadowOf(datos).getMessage().toString().contains("Provincia: Lugo"));
			// The negative button opens the map at the village's coordinates, with its label and a
			// pushpin for its type.
			Ui.press(datos, DialogInterface.BUTTON_NEGATIVE);
			Intent map = shadowOf(listado).getNextStartedActivity();
			assertEquals("org.beldalor.beldalor.MAPA", map.getAction());
			assertEquals(-7.16, map.getDoubleExtra("longitud", 0), 0);
			assertEquals(42.85, map.getDoubleExtra("latitud", 0), 0);
			assertEquals("Aldea A - Lugo - Becerreá - despoboada", map.getStringExtra("texto1"));
			assertEquals(R.drawable.ic_map_pushpin_despoboada, map.getIntExtra("pushpin", 0));

			// The neutral button opens the village's info page, which NodoWeb loads into the
			// WebView in its placeholder.
			Ui.press(datos, DialogInterface.BUTTON_NEUTRAL);
			Intent info = shadowOf(listado).getNextStartedActivity();
			NodoWeb web2 = Robolectric.buildActivity(NodoWeb.class, info).setup().get();
			WebView page = (WebView) ((ViewGroup) web2.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
			assertEquals("http://rutasbici.example/sites/default/files/android/nodo1.html", shadowOf(page).getLastLoadedUrl());

			AlertDialog sinNodo = tap(listado, 1);
			// The second village has no info page, so its dialog hides the neutral button.
			assertEquals(View.GONE, sinNodo.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		}
	}

	@Test
	public void villageWithoutLocationHasNoMapButton() {
		DBAdapter db = new DBAdapter(context).open();
		db.insertAldea("9", "nodo9", "suxerida", "Sen sitio", "Lugo", "C", "P", "0", "0");
		db.close();
		ListActivity listado = Robolectric.buildActivity(ListadoAldeas.class).setup().get();
		// tap(listado, 0) expects the village just inserted in the first row, and its dialog must
		// hide the negative (map) button.
		assertEquals(View.GONE, tap(listado, 0).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void filterKeepsTickedProvincesAndTypes() throws Exception {
		try (Web web = new Web()) {
			loadData(web);
			ListActivity listado = Robolectric.buildActivity(ListadoAldeas.class).setup().get();
			// Item id 0 opens the filter dialog with province and type choices.
			listado.onOptionsItemSelected(new RoboMenuItem(0));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog filtro = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// Each click toggles one choice; the inline names tell which rows are toggled.
			filtro.getListView().performItemClick(null, 1, 1); // Lugo
			filtro.getListView().performItemClick(null, 6, 6); // Suxeridas
			Ui.press(filtro, DialogInterface.BUTTON_POSITIVE);
			ListView list = listado.getListView();
			// Filtering runs asynchronously, so the test waits for the single match.
			Ui.await(() -> list.getCount() == 1);
			assertEquals("Aldea B", name(list, 0));
			// Tapping after filtering must show the filtered village's data, not that of the
			// original first row.
			assertTrue(shadowOf(tap(listado, 0)).getMessage().toString().contains("Nome: Aldea B"));
		}
	}

	@Test
	public void routesListShowsEachRouteAndOpensItsTrack() throws Exception {
		Robolectric.buildActivity(ListadoRutas.class).setup();
		// With an empty database, the routes list only shows the no-data toast.
		assertEquals(context.getString(R.string.no_datos), ShadowToast.getTextOfLatestToast());

		try (Web web = new Web()) {
			// The route image path is served before the update, because the row will fetch it.
			web.put("/sites/default/files/images/mtb/rutaaldeas/r1.png", EventsTest.png(40, 20), 0);
			loadData(web);
			ListActivity rutas = Robolectric.buildActivity(ListadoRutas.class).setup().get();
			ListView list = rutas.getListView();
			assertEquals(1, list.getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("Ruta da Serra", ((TextView) row.findViewById(R.id.item_ruta_nombre)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.item_ruta_tabla)).getText().toString().contains("25.5kms"));
			// The ImageView is the first child of the image container; waiting for it to be
			// visible waits for its load to end.
			ImageView image = (ImageView) ((ViewGroup) row.findViewById(R.id.item_ruta_imagen)).getChildAt(0);
			Ui.await(() -> image.getVisibility() == View.VISIBLE);
			// A width of 40 shows that the served bitmap was used.
			assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

			list.performItemClick(row, 0, 0);
			Intent track = shadowOf(rutas).getNextStartedActivity();
			assertTrue(track.getBooleanExtra("track", false));
			// ficheroPuntos names the track file r1, the same name as the served image.
			assertEquals("http://site.example/sites/default/files/tracks/android/r1.txt", track.getStringExtra("ficheroPuntos"));
		}
	}
}
