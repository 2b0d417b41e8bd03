/*
 * Turns a long press on a Baidu map into a chosen point. Touches go to a gesture detector whose
 * long-press handler converts the screen position to a GeoPoint and hands the degrees to
 * MapOverlays.choosePoint.
 */
package com.branoren.turboradio.common.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * 百度地图长按选点, as LongPressOverlay (no one reads a drag flag here).
 */
public class LongBaiduMapPressOverlay extends Overlay
{
	private MapView mapView;
	private GestureDetector gestureDetector;
	
	public LongBaiduMapPressOverlay(MapView mapView)
	{
		this.mapView = mapView;
		gestureDetector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public void onLongPress(MotionEvent e)
			{
				GeoPoint point = LongBaiduMapPressOverlay.this.mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
				MapOverlays.choosePoint(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		gestureDetector.onTouchEvent(e);
		// Returning false leaves the touch to the map, so dragging still works.
		return false;
	}
}
