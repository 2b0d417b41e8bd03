/*
 * Shows one name-and-address bubble above a marker on a Baidu map and reports taps on it.
 * addOverlay stores the point, the data and the marker height, and has MapOverlays.showText fill
 * in and lay out the view. draw and onTap each rebuild the same rectangle with MapOverlays.bubble
 * from the current projection, so the bubble follows panning and zooming and a tap is tested where
 * the bubble is drawn. dismiss clears the point, after which nothing is drawn and taps fall
 * through.
 */
package com.branoren.turboradio.common.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.branoren.turboradio.R;

/**
 * 百度地图点击弹出框, as MapPopupView.
 */
public class BaiduMapPopupView extends Overlay
{
	public interface PopupViewTapListener
	{
		void onPopupViewTap(MapLoadData mapLoadData);
	}
	
	private PopupViewTapListener listener;
	private Drawable marker; // 没有自己标记的点用它的高度
	private View popupView;
	private GeoPoint point; // null: 没有弹出框
	private MapLoadData mapLoadData;
	private boolean isShowOneMap;
	private int markerHeight;
	
	public BaiduMapPopupView(Context context, Drawable marker, PopupViewTapListener listener)
	{
		this.marker = marker;
		this.listener = listener;
		// Inflated without a parent, so showText measures and lays it out by hand.
		popupView = LayoutInflater.from(context).inflate(R.layout.map_popup_view, null);
	}
	
	public void setPopupViewListener(PopupViewTapListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 显示弹出框
	 * @param isShowOneMap true: 点击弹出框不交给监听器
	 */
	public void addOverlay(OverlayItem item, GeoPoint point, MapLoadData mapLoadData, boolean isShowOneMap)
	{
		this.point = point;
		this.mapLoadData = mapLoadData;
		this.isShowOneMap = isShowOneMap;
		Drawable itemMarker = item.getMarker(0);
		// An item marker bound with its bottom on the point has a negative top: a bounds top of
		// -40 lifts the bubble 40 px. Items without their own marker use the default marker's
		// height.
		markerHeight = (itemMarker != null) ? -itemMarker.getBounds().top : marker.getIntrinsicHeight();
		MapOverlays.showText(popupView, item.getTitle(), item.getSnippet());
	}
	
	public void dismiss()
	{
		point = null;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (point == null)
			return;
		Rect bubble = MapOverlays.bubble(popupView, mapView.getProjection().toPixels(point, null), markerHeight);
		canvas.save();
		canvas.translate(bubble.left, bubble.top);
		popupView.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		if (point == null)
			return false;
		Point tap = mapView.getProjection().toPixels(p, null);
		if (!MapOverlays.bubble(popupView, mapView.getProjection().toPixels(point, null), markerHeight).contains(tap.x, tap.y))
			return false;
		if (!isShowOneMap)
			listener.onPopupViewTap(mapLoadData);
		return true;
	}
}
