package com.branoren.turboradio.common.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.branoren.turboradio.R;

/**
 * 地图点击弹出框: one bubble above a marker with its name and address. A tap on the bubble goes
 * to the listener unless the bubble was opened for a single or own point.
 */
public class MapPopupView extends Overlay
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
	
	public MapPopupView(Context context, Drawable marker, PopupViewTapListener listener)
	{
		this.marker = marker;
		this.listener = listener;
		popupView = LayoutInflater.from(context).inflate(R.layout.map_popup_view, null);
	}
	
	public void setPopupViewListener(PopupViewTapListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 显示弹出框
	 * @param item 点击的点, 显示它的名称和地址
	 * @param point 弹出框的位置
	 * @param mapLoadData 点击弹出框时交给监听器
	 * @param isShowOneMap true: 点击弹出框不交给监听器
	 */
	public void addOverlay(OverlayItem item, GeoPoint point, MapLoadData mapLoadData, boolean isShowOneMap)
	{
		this.point = point;
		this.mapLoadData = mapLoadData;
		this.isShowOneMap = isShowOneMap;
		Drawable itemMarker = item.getMarker(0);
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
