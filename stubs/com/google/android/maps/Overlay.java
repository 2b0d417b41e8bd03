// Stand-in for com.google.android.maps.Overlay of the Google Maps add-on (not served by any registry).
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer of the map: it draws itself and may take touches and taps. All do nothing here.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap at p. True when this layer has handled it, so the layers below do not get it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * Every touch of the map. True takes it from the layers below and from the map itself.
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
