package com.branoren.turboradio.common.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.hotel.HotelOrderShowMapView;

/**
 * What the Google and the Baidu overlays share. It names no map SDK class, so each map runs
 * without the other's.
 */
class MapOverlays
{
	/**
	 * 弹出框显示名称和地址(没有地址时不显示这一行)
	 */
	static void showText(View popupView, String title, String detail)
	{
		((TextView) popupView.findViewById(R.id.tv_popup_title)).setText(title);
		TextView tvDetail = (TextView) popupView.findViewById(R.id.tv_popup_detail);
		tvDetail.setText(detail);
		tvDetail.setVisibility(((detail == null) || (detail.length() == 0)) ? View.GONE : View.VISIBLE);
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupView.layout(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
	}
	
	/**
	 * 弹出框在地图上的位置: 底边中点在标记(高 markerHeight, 底边中点在 at)的上方
	 */
	static Rect bubble(View popupView, Point at, int markerHeight)
	{
		int left = at.x - popupView.getWidth() / 2;
		int bottom = at.y - markerHeight;
		return new Rect(left, bottom - popupView.getHeight(), left + popupView.getWidth(), bottom);
	}
	
	/**
	 * 长按选点: the point becomes a hotel without a name, kept as a marker of the map, and the
	 * hotel list is loaded again; a search by distance (its last two parameters are latitude and
	 * longitude) looks around the point from now on.
	 */
	static void choosePoint(double latitude, double longitude)
	{
		Hotel hotel = new Hotel();
		hotel.latitude = String.valueOf(latitude);
		hotel.longitude = String.valueOf(longitude);
		int last = HotelApi.keyArr.length - 1;
		if ("latitude".equals(HotelApi.keyArr[last - 1]))
		{
			HotelApi.valueArr[last - 1] = hotel.latitude;
			HotelApi.valueArr[last] = hotel.longitude;
		}
		HotelOrderShowMapView map = HotelOrderShowMapView.hotelOrderShowMapView;
		map.doUpdate(String.valueOf(map.updateType), hotel);
	}
}
