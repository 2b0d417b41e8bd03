// Stand-in for com.baidu.mapapi.MapActivity of the Baidu map SDK 1.x (not served by any registry).
package com.baidu.mapapi;

import android.app.Activity;

/**
 * The activity a MapView must live in.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	/**
	 * Nothing to join here: the manager does no work.
	 */
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}
}
