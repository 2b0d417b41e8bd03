/*
 * Does the same long-press point choice for Google maps, and also records whether the map was
 * dragged.
 */
package com.branoren.turboradio.common.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * 长按地图选点 (see MapOverlays.choosePoint); isScroll tells that the map was dragged.
 */
public class LongPressOverlay extends Overlay
{
	/**
	 * Set on the first drag and never reset in this class, so it stays true from then on.
	 */
	public boolean isScroll = false; // 地图被拖动过
	private MapView mapView;
	private GestureDetector gestureDetector;
	
	public LongPressOverlay(MapView mapView)
	{
		this.mapView = mapView;
		gestureDetector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				isScroll = true;
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e)
			{
				GeoPoint point = LongPressOverlay.this.mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
				// The E6 values are microdegrees: 39904200 / 1E6 gives 39.9042.
				MapOverlays.choosePoint(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		gestureDetector.onTouchEvent(e);
		// Returning false lets the map handle every touch itself.
		return false;
	}
}
