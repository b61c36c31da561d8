// Stand-in for the Google Maps API v1 class of the same name (no registry serves it): the activity
// that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
