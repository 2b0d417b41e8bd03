// Stand-in for com.google.android.maps.MapController of the Google Maps add-on (not served by any registry).
package com.google.android.maps;

/**
 * Sets the centre and the zoom level of its MapView.
 */
public class MapController {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Returns the new level, kept within 1 to 21.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}

	/**
	 * False when the level is at its highest already.
	 */
	public boolean zoomIn() {
		int level = mapView.zoomLevel;
		return setZoom(level + 1) != level;
	}

	/**
	 * False when the level is at its lowest already.
	 */
	public boolean zoomOut() {
		int level = mapView.zoomLevel;
		return setZoom(level - 1) != level;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * Moves to the point at once: no animation here.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
