// Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on (not served by any registry).
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity a MapView must live in.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
