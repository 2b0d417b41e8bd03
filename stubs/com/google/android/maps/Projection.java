// Stand-in for com.google.android.maps.Projection of the Google Maps add-on (not served by any registry).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts points to view pixels and back, linearly: the map's centre sits in the middle of the
 * view, and at zoom level z the 360 degrees of longitude span 256 * 2^z pixels (degrees of
 * latitude the same).
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Pixels per microdegree.
	 */
	private double scale() {
		return (256 << mapView.zoomLevel) / 360E6;
	}

	/**
	 * Fills out (a new Point when null) and returns it.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint center = mapView.center;
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale());
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.center;
		int latitudeE6 = center.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / scale());
		int longitudeE6 = center.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / scale());
		return new GeoPoint(latitudeE6, longitudeE6);
	}
}
