// Stand-in for com.google.android.maps.OverlayItem of the Google Maps add-on (not served by any registry).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A point with a title, a snippet and its own marker.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * The marker set with setMarker, or null; the state is not used.
	 */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
