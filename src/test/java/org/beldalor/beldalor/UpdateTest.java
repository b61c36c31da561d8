/*
 * Runs Actualizacion against the two data files served under ALDEAS and RUTAS with a modification
 * time, then checks the stored rows, the summary text and the toasts. update waits until the
 * activity finishes or shows buttonActualizando. A second run on unchanged files finishes with a
 * toast unless recrear is set. At start, the splash stores a flag for newer data, and the main
 * menu offers the update once.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The data update, and the new-data check at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	static final String ALDEAS = "/sites/default/files/android/aldeas.txt";
	static final String RUTAS = "/sites/default/files/android/rutas.txt";
	/**
	 * The fourth line has type "outra", so it is stored but left out of the three type counts. The
	 * fifth line has only three fields and is rejected, giving 4 rows. The commas in "Coruña, A"
	 * do no harm because fields are split on colons.
	 */
	static final String ALDEAS_FILE = "1:nodo1:despoboada:Aldea A:Lugo:Becerreá:Cruzul:-7.16:42.85\n"
			+ "2::restauracion:Aldea B:Ourense:Chandrexa:Parada:-7.40:42.25\n"
			+ "3:nodo3:suxerida:Aldea C:Coruña, A:Mazaricos:Coiro:-8.98:42.90\n"
			+ "4:nodo4:outra:Aldea D:Pontevedra:Lalín:Cercio:-8.10:42.66\n"
			+ "5:curta:suxerida\n";
	/**
	 * "xx" where r2's distance belongs makes that line fail, leaving one route.
	 */
	static final String RUTAS_FILE = "r1:Ruta da Serra:25.5:800:900:300:45:r1.txt:r1.png\n"
			+ "r2:Ruta mala:xx:800:900:300:45:r2.txt:r2.png\n";

	private final Context context = RuntimeEnvironment.getApplication();

	static Activity update(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(Actualizacion.class, intent).setup().get();
		// The activity finishes when there is nothing to load, and shows the button once it has
		// finished loading or failed.
		Ui.await(() -> a.isFinishing() || a.findViewById(R.id.buttonActualizando).getVisibility() == View.VISIBLE);
		return a;
	}

	static Intent updateIntent(boolean recrear) {
		return new Intent("org.beldalor.beldalor.ACTUALIZACION").putExtra("recrear", recrear);
	}

	private int count(String table) {
		DBAdapter db = new DBAdapter(context).open();
		// Null arguments ask for every row of the table.
		Cursor c = table.equals("aldeas") ? db.getAllAldeas(null, null) : db.getAllRutas(null, null);
		int n = c.getCount();
		db.close();
		return n;
	}

	@Test
	public void updateLoadsGoodLinesThenSkipsUnchangedFilesUnlessRecreated() throws Exception {
		try (Web web = new Web().put(ALDEAS, ALDEAS_FILE, 1_700_000_000_000L).put(RUTAS, RUTAS_FILE, 1_700_000_000_000L)) {
			Activity a = update(updateIntent(false));
			String summary = ((TextView) a.findViewById(R.id.textViewActualizando2)).getText().toString();
			assertEquals("Aldeas despoboadas = 1\nAldeas en restauración = 1\nAldeas suxeridas = 1\nRutas dispoñibles = 1\n", summary);
			assertEquals(4, count("aldeas"));
			assertEquals(1, count("rutas"));

			// Same files and same time: the second run finds nothing new and finishes with a
			// toast.
			Activity again = update(updateIntent(false));
			assertTrue(again.isFinishing());
			assertEquals(context.getString(R.string.no_actualizaciones), ShadowToast.getTextOfLatestToast());

			// Recrear BD, from the main menu's options, loads the unchanged files again.
			Activity menu = Robolectric.buildActivity(BeldaLorActivity.class).setup().get();
			// Item 3 is Recrear BD. Its intent reloads the unchanged files, and the table still
			// holds 4 rows, not 8.
			menu.onOptionsItemSelected(new RoboMenuItem(3));
			Activity recreated = update(shadowOf(menu).getNextStartedActivity());
			assertEquals(context.getString(R.string.recrea_bd),
					((TextView) recreated.findViewById(R.id.textViewActualizando1)).getText().toString());
			assertEquals(4, count("aldeas"));
		}
	}

	@Test
	public void failedServerReportsBothFiles() throws Exception {
		// A null body makes both downloads fail, and the summary joins both messages, villages
		// first.
		try (Web web = new Web().put(ALDEAS, (byte[]) null, 1_700_000_000_000L).put(RUTAS, (byte[]) null, 1_700_000_000_000L)) {
			Activity a = update(updateIntent(false));
			assertEquals(context.getString(R.string.fallo_conex_aldeas) + context.getString(R.string.fallo_conex_rutas),
					((TextView) a.findViewById(R.id.textViewActualizando2)).getText().toString());
		}
	}

	@Test
	public void newerDataAtStartIsOfferedOnceInTheMainMenu() throws Exception {
		try (Web web = new Web().put(ALDEAS, ALDEAS_FILE, 1_700_000_000_000L).put(RUTAS, RUTAS_FILE, 1_700_000_000_000L)) {
			Robolectric.buildActivity(SplashScreen.class).setup();
			// The splash checks for new data in the background, so the test waits for the flag to
			// become 1.
			Ui.await(() -> context.getSharedPreferences("PanMTBprefs", 0).getInt("actualizaciones_disponibles", 0) == 1);
		}
		Activity menu = Robolectric.buildActivity(BeldaLorActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Nuevos Datos", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("org.beldalor.beldalor.ACTUALIZACION", shadowOf(menu).getNextStartedActivity().getAction());

		Robolectric.buildActivity(BeldaLorActivity.class).setup();
		// A second menu shows no new dialog: the latest one is still the first.
		assertSame("asked once", dialog, ShadowAlertDialog.getLatestDialog());
	}
}
