/*
 * Shows a Google map with numbered markers for a list of MapLoadData locations passed in the
 * intent, plus a marker for the user's position read from HotelSearchView's static coordinates.
 * onCreate sets up the view and adds the overlays in order: markers, then popup, then the
 * long-press overlay in list mode only. It clamps zooming out at level 3 through the zoom buttons'
 * listener. addDate turns coordinate strings into GeoPoints and hands them to OverItemT. OverItemT
 * renders each marker from the map_point layout and keeps a parallel list of records, so a tapped
 * index finds its data. Marker taps open the popup, popup taps go to the static forwardListenner,
 * and the static trMapActivity lets other code call updateMapView on the list-mode instance.
 */
package com.bravodex.turboradio.common.map;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.MapForwardListenner;
import com.bravodex.turboradio.hotel.HotelSearchView;

import java.util.ArrayList;
import java.util.List;

public class TRBaiduMapActivity extends MapActivity implements
		BaiduMapPopupView.PopupViewTapListener {
	/**
	 * Set only in list mode at the end of onCreate. onDestroy clears it only while it still refers
	 * to this instance, so a newer instance is not cleared by an older one being destroyed.
	 */
	public static TRBaiduMapActivity trMapActivity;
	/**
	 * Must be assigned before a popup is tapped or back is pressed in list mode, because both
	 * paths call it with no null check.
	 */
	public static MapForwardListenner forwardListenner;
	/**
	 * Receives back presses instead of forwardListenner when the intent asked for single-map mode.
	 */
	public static MapForwardListenner forwardListennerMapOne;
	private BMapManager mapManager;
	private String key = "YOUR_BAIDU_MAP_KEY";
	private List<Overlay> overlays;
	private MapView mapView;
	private MapController controller;
	private LayoutInflater inflater;
	private Projection projection;
	private OverItemT mOverItemT;
	private BaiduMapPopupView mMapPopupView;
	private boolean isShowOneMap = false;
	private ArrayList mapDatas;
	/**
	 * Running marker number across appended pages. addDate passes it as the item's index and then
	 * increments it, and only updateMapView resets it, when starting a fresh list.
	 */
	private int preCount = 0;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_baidu);
		// The manager is created and initialised with the key, then handed to initMapActivity,
		// before the MapView is looked up.
		mapManager = new BMapManager(getApplication());
		mapManager.init(key, null);
		super.initMapActivity(mapManager);

		inflater = getLayoutInflater();
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		controller = mapView.getController();
		projection = mapView.getProjection();

		controller.setZoom(13);
		mOverItemT = new OverItemT(getResources().getDrawable(R.drawable.map));
		mMapPopupView = new BaiduMapPopupView(this, getResources()
				.getDrawable(R.drawable.map), this);
		mMapPopupView.setPopupViewListener(this);
		LongBaiduMapPressOverlay longPressOverlay = new LongBaiduMapPressOverlay(
				mapView);
		overlays = mapView.getOverlays();// 得到mapView上面所有的覆盖物
		// Overlays draw in list order, so adding the popup after the markers keeps it on top of
		// them.
		overlays.add(mOverItemT);
		overlays.add(mMapPopupView);
		isShowOneMap = getIntent().getBooleanExtra("isShowOneMap", false);
		if (!isShowOneMap) {
			overlays.add(longPressOverlay);
		}
		mapDatas = (ArrayList) getIntent().getSerializableExtra("mapDatas");
		if (mapDatas != null) {
			addDate(mapDatas);
		}

		controller.setZoom(13);
		if (!isShowOneMap) {
			trMapActivity = this;// 不是显示单个地图时，才保存当前实例
		}
	}

	/**
	 * Passing 999 as the index makes addOverlay compute count 1000, which selects the my-location
	 * icon instead of a number. The record stored for this marker is null.
	 */
	private void setMyLocation() {
		GeoPoint point = new GeoPoint((int) (HotelSearchView.latitude * 1E6),
				(int) (HotelSearchView.longitude * 1E6));

		mOverItemT.addOverlay(new OverlayItem(point, getResources().getString(
				R.string.hotel_my_location), ""), point, 999, null);

		controller.setCenter(point);
	}

	@Override
	public void onPopupViewTap(MapLoadData maploaddata) {
		if (!isShowOneMap) {
			forwardListenner.forword(maploaddata);
		}
	}

	private void addDate(ArrayList alData) {
		// Runs only on an empty overlay. A fresh list therefore gets one user marker at index 0,
		// and an appended page does not add a second one.
		if (mOverItemT.size() == 0) {
			setMyLocation();
		}
		for (int i = 0; i < alData.size(); i++) {
			MapLoadData mapLoad = (MapLoadData) alData.get(i);
			// parseDouble throws on a null or non-numeric string, which ends the loop with the
			// earlier markers already added.
			Double longitude = Double.parseDouble(mapLoad.getLongitude());
			Double latitude = Double.parseDouble(mapLoad.getLatitude());
			// GeoPoint takes microdegrees with latitude first. For example, 39.915 becomes 39915000.
			int lon = (int) (longitude * 1E6);
			int lat = (int) (latitude * 1E6);
			GeoPoint geoPoint = new GeoPoint(lat, lon);
			// setMyLocation may have centred on the user; the first entry takes the centre over
			// when the list is not empty.
			if (i == 0) {
				controller.setCenter(geoPoint);
			}
			OverlayItem item = new OverlayItem(geoPoint,
					mapLoad.getLocationName(), mapLoad.getLocationAddress());
			// Numbering continues across pages: with ten markers already added, the next entry
			// gets preCount 10 and shows the label 11.
			mOverItemT.addOverlay(item, geoPoint, preCount, mapLoad);
			preCount++;
		}
	}

	/**
	 * A false isDoMore clears every marker and resets the numbering, so the next addDate also
	 * re-adds the user marker. A true value appends after the existing markers.
	 */
	public void updateMapView(ArrayList mapDatas, boolean isDoMore) {
		controller.setZoom(13);
		if (!isDoMore) {// 不是点击了下一页
			mOverItemT.removeAll();
			preCount = 0;
		}
		addDate(mapDatas);
	}

	/**
	 * addOverlay grows itemList and mapDatas together, so the index the map passes to onTap and
	 * createItem names both a marker and its record.
	 */
	private class OverItemT extends ItemizedOverlay<OverlayItem> {
		private GeoPoint geoPoint;
		private int count = 1;

		// 位置集合，通过此集合存储要显示在地图上的标注
		ArrayList<OverlayItem> itemList = new ArrayList<OverlayItem>();
		ArrayList<MapLoadData> mapDatas = new ArrayList<MapLoadData>();

		public OverItemT(Drawable marker) {
			super(marker);
		}

		public void removeAll() {
			itemList.clear();
			mapDatas.clear();
			populate();
		}

		/**
		 * 添加某个位置项的覆盖物
		 * 
		 * @param overlay
		 *            位置项
		 */
		public void addOverlay(OverlayItem overlay, GeoPoint geoPoint,
				int preCount, MapLoadData maploaddata) {
			if (overlay != null) {
				this.geoPoint = geoPoint;
				count = preCount + 1;
				mapDatas.add(maploaddata);// 在添加marker点的时候把该数据加入到集合中

				FrameLayout layout = (FrameLayout) inflater.inflate(
						R.layout.map_point, null);
				TextView tv = (TextView) layout.findViewById(R.id.map_point_tv);
				ImageButton ib = (ImageButton) layout
						.findViewById(R.id.map_point_ib);
				// count reaches 1000 only from preCount 999, which is what setMyLocation passes.
				// Other items show preCount + 1 as text.
				if (count == 1000) {
					ib.setImageDrawable(getResources().getDrawable(
							R.drawable.map_my_lacation_point));
				} else {
					tv.setText((preCount + 1) + "");
				}

				// A record with no location name gets the choose-point icon and loses its number,
				// overriding the branch above.
				if (maploaddata != null && maploaddata.getLocationName() == null) {// 选择的标示
					ib.setImageDrawable(getResources().getDrawable(
							R.drawable.map_choose_point));
					tv.setText(null);
				}

				Drawable marker = view2drawable(layout);
				overlay.setMarker(marker);// 设置自定义图标
				// The marker's bottom centre is anchored on the point. populate must follow the
				// add so the overlay re-reads size and createItem.
				boundCenterBottom(marker);// 图标底部中心对准坐标点
				itemList.add(overlay);
				populate();
			}
		}

		/**
		 * 处理当点击事件
		 */
		protected boolean onTap(int i) {
			// The record is null for the user marker. Null and unnamed records open the popup with
			// the last argument forced to true, while named ones pass isShowOneMap.
			MapLoadData maploaddate = mapDatas.get(i);
			if (maploaddate != null && maploaddate.getLocationName() != null) {
				mMapPopupView.dismiss();
				OverlayItem item = itemList.get(i);
				setFocus(item);
				mMapPopupView.addOverlay(item, item.getPoint(), maploaddate,
						isShowOneMap);
				controller.animateTo(item.getPoint());
			} else {
				mMapPopupView.dismiss();
				OverlayItem item = itemList.get(i);
				setFocus(item);
				mMapPopupView.addOverlay(item, item.getPoint(), maploaddate,
						true);
				controller.animateTo(item.getPoint());
			}
			return true;
		}

		/**
		 * 处理屏幕点击事件
		 */
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// super.onTap returns false when the tap misses every marker, and only then is the
			// popup closed. Returning true consumes the tap either way.
			if (!super.onTap(pt, mapView)) {
				mMapPopupView.dismiss();
			}

			return true;
		}

		/**
		 * 绘制标注，不绘制阴影
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Passing false for shadow draws the markers but never their shadows.
			super.draw(canvas, mapView, false);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return itemList.get(i);
		}

		@Override
		public int size() {
			return itemList.size();
		}

	}

	/**
	 * UNSPECIFIED measure specs let the layout take its natural size, and layout applies that
	 * size, so the drawing cache has real dimensions. The bitmap it holds becomes the marker.
	 */
	public Drawable view2drawable(View view) {

		view.setDrawingCacheEnabled(true);

		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		return new BitmapDrawable(view.getDrawingCache());
	}

	@Override
	public void onBackPressed() {
		if (isShowOneMap) {
			forwardListennerMapOne.backpress();
		} else {
			forwardListenner.backpress();
		}
	}

	@Override
	protected void onDestroy() {
		// The manager is destroyed once and nulled, so the pause and resume guards skip it
		// afterwards.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		if (trMapActivity == this) {
			trMapActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stopping the manager on pause and starting it on resume ties map work to the activity's
		// visible period.
		if (mapManager != null) {
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapManager != null) {
			mapManager.start();
		}
		super.onResume();
	}
}
