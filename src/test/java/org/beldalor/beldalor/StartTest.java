/*
 * Finds the launcher activity in the manifest and drives its lifecycle one step at a time. A touch
 * is sent both before and after the window is made visible. Before, the splash must ignore it;
 * after, it must start the main menu. Both screens are saved as PNG files through Ui.save.
 */
package org.beldalor.beldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the manifest's launcher activity, the splash's spin, a touch,
 * the main menu. Each screen is saved in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashThenTouchOpensMainMenu() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity the package manager resolves for this package.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// Stops at resume without making the window visible, so the splash's animation frames have
		// not run yet.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).create().start().resume();
		Activity splash = controller.get();

		touch(splash);
		// A touch before the spin ends starts no activity.
		assertNull("a touch during the spin stays on the splash", shadowOf(splash).getNextStartedActivity());

		// Showing the window runs its frames until the spin has ended.
		controller.visible();
		Ui.save(splash, "splash");
		touch(splash);
		// After the spin, the touch starts BeldaLorActivity with the intent that is then used to
		// build the menu.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BeldaLorActivity.class.getName(), next.getComponent().getClassName());

		Activity menu = Robolectric.buildActivity(BeldaLorActivity.class, next).setup().get();
		Ui.save(menu, "main");
	}

	private static void touch(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; the test asserts that this alone moves the splash on.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}
}
