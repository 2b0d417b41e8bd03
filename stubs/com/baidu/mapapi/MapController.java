// Stand-in for com.baidu.mapapi.MapController of the Baidu map SDK 1.x (not served by any registry).
package com.baidu.mapapi;

/**
 * Sets the centre and the zoom level of its MapView.
 */
public class MapController {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Returns the new level, kept within 3 to 18.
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
