/*
 * Tests the zoom, alert radius and SOS-number screens, the Localiza screen and the menu's SOS
 * button, each by typing into and clicking its views. Sent SMS are read from ShadowSmsManager, and
 * contact picks are answered through a test Contacts provider registered under
 * com.android.contacts. Each saved value is checked by building a fresh activity and reading its
 * field, so saving and loading are covered together. Empty or non-numeric input must leave the
 * screen open.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.telephony.SmsManager;

/** The settings screens, Localiza and the SOS button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static ShadowSmsManager sms() {
		// The shadow records the parameters of the last text sent, and tests compare them by
		// identity or read address and text.
		return shadowOf(SmsManager.getDefault());
	}

	/** Answers the contact picker that the button opened with phone row 7. */
	private static void pickContact(Activity a, int button) {
		// The click must start an ACTION_PICK. The result then hands back data row 7, which the
		// registered provider resolves to Contacts.NUMBER.
		a.findViewById(button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
	}

	@Test
	public void settingsAreShownEditedSavedAndShownAgain() {
		// Without this provider, the URI that pickContact returns would not resolve to a number.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

		Activity zoom = Robolectric.buildActivity(NivelesZoom.class).setup().get();
		// With nothing saved yet, the field shows 10.
		assertEquals("10", text(zoom, R.id.editTextZoomUna));
		type(zoom, R.id.editTextZoomUna, "");
		// The save button uses the id buttonSOS on all three screens.
		zoom.findViewById(R.id.buttonSOS).performClick();
		assertFalse("an empty field is not saved", zoom.isFinishing());
		type(zoom, R.id.editTextZoomUna, "12");
		zoom.findViewById(R.id.buttonSOS).performClick();
		assertTrue(zoom.isFinishing());
		assertEquals(context.getString(R.string.configuracion_grabada), ShadowToast.getTextOfLatestToast());
		assertEquals("12", text(Robolectric.buildActivity(NivelesZoom.class).setup().get(), R.id.editTextZoomUna));

		Activity alertas = Robolectric.buildActivity(Alertas.class).setup().get();
		// With nothing saved yet, the radius shows 0.
		assertEquals("0", text(alertas, R.id.editTextAlertas));
		type(alertas, R.id.editTextAlertas, "abc");
		alertas.findViewById(R.id.buttonSOS).performClick();
		assertFalse("a non-numeric radius is not saved", alertas.isFinishing());
		type(alertas, R.id.editTextAlertas, "500");
		alertas.findViewById(R.id.buttonSOS).performClick();
		assertEquals("500", text(Robolectric.buildActivity(Alertas.class).setup().get(), R.id.editTextAlertas));

		Activity sos = Robolectric.buildActivity(NumerosSOS.class).setup().get();
		pickContact(sos, R.id.imageButtonSOS2);
		// The picked number fills only the field whose button was pressed.
		assertEquals(Contacts.NUMBER, text(sos, R.id.editTextSOS2));
		type(sos, R.id.editTextSOS1, "699000111");
		sos.findViewById(R.id.buttonSOS).performClick();
		Activity shown = Robolectric.buildActivity(NumerosSOS.class).setup().get();
		assertEquals("699000111", text(shown, R.id.editTextSOS1));
		assertEquals(Contacts.NUMBER, text(shown, R.id.editTextSOS2));
	}

	@Test
	public void localizaSendsTheRequestToATypedOrPickedNumber() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Activity a = Robolectric.buildActivity(Localiza.class).setup().get();
		// The same params object before and after the click means no SMS was sent.
		Object before = sms().getLastSentTextMessageParams();
		a.findViewById(R.id.buttonLocaliza).performClick();
		assertSame("an empty field sends nothing", before, sms().getLastSentTextMessageParams());

		type(a, R.id.editTextLocaliza, "611222333");
		a.findViewById(R.id.buttonLocaliza).performClick();
		assertEquals("611222333", sms().getLastSentTextMessageParams().getDestinationAddress());
		// A request is the bare keyword with no coordinates.
		assertEquals("panmtbpeticion", sms().getLastSentTextMessageParams().getText());

		pickContact(a, R.id.imageButtonLocalizaAgenda);
		a.findViewById(R.id.buttonLocaliza).performClick();
		// A picked contact replaces the typed number in the field that is sent.
		assertEquals(Contacts.NUMBER, sms().getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void sosSendsThePositionToEachSavedNumberOrOpensNumerosSOS() {
		Activity menu = Robolectric.buildActivity(BeldaLorActivity.class).setup().get();
		menu.findViewById(R.id.imageButtonSOS).performClick();
		// With no SOS numbers saved, the button opens the NumerosSOS screen instead of sending.
		assertEquals("org.beldalor.beldalor.NUMEROSSOS", shadowOf(menu).getNextStartedActivity().getAction());

		context.getSharedPreferences("PanMTBprefs", 0).edit()
				.putString("sosnumber1", "600000001").putString("sosnumber2", "").putString("sosnumber3", "600000003").commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(-7.5);
		fix.setLatitude(42.75);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		menu.findViewById(R.id.imageButtonSOS).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("S.O.S. enviado a 600000003", ShadowToast.getTextOfLatestToast());
		assertEquals("600000003", sms().getLastSentTextMessageParams().getDestinationAddress());
		// The position is sent longitude first, then latitude.
		assertEquals("panmtbsos:-7.5:42.75", sms().getLastSentTextMessageParams().getText());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
