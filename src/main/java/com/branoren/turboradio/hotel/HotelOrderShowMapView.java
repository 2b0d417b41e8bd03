/*
 * Shows hotels in a TabHost embedded in MainActivity, either as a map tab plus a list tab or, when
 * one hotel is passed with isShowOneMap, as a single map marker. initContent reads the hotels from
 * the intent and picks Baidu maps when the Google Maps class cannot be loaded. It then installs
 * static MapForwardListenner callbacks on the chosen map activity. In list mode it posts message
 * 1, and onHandleMessage builds the tabs. onResume rebuilds the Baidu tabs under a new tag, and
 * onClick switches tabs or opens a sort popup whose choice is passed to the static
 * HotelOrderMapView instance.
 */
package com.branoren.turboradio.hotel;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.MapForwardListenner;
import com.branoren.turboradio.common.map.MapLoadData;
import com.branoren.turboradio.common.map.TRBaiduMapActivity;
import com.branoren.turboradio.common.map.TRMapActivity;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;

/**
 * 酒店预定-地图/列表页
 */
public class HotelOrderShowMapView extends HotelContentView implements View.OnClickListener {

	/**
	 * Static link to the hosting MainActivity, used by the forword callbacks to open
	 * HotelDetailView.
	 */
	public static MainActivity HotelOrderShowMapViewActivity = null;
	/**
	 * Shared order data read from the "bundle" extra in list mode; forword overwrites its hotel
	 * name before opening the detail view.
	 */
	public static HotelOrderInfo hotelOrderInfo;
	TabHost tabHost;
	LocalActivityManager mLocalActivityManager;

	int getLatLonCount = 0;

	ImageButton ibMapChange;
	ImageButton ibChooseType;
	TextView tvShowType;
	/**
	 * Static instance slots: list mode sets this one, single-marker mode sets
	 * hotelOrderShowOneMapView.
	 */
	public static HotelOrderShowMapView hotelOrderShowMapView;
	public static HotelOrderShowMapView hotelOrderShowOneMapView;
	private int currentPage = 1;
	private ArrayList<Hotel> hotels;
	/**
	 * The popup is rebuilt on every open; isHasShowPopupWindow tracks whether it is showing, set
	 * by the sort button and cleared by any item click.
	 */
	PopupWindow popupWindow = null;
	private boolean isHasShowPopupWindow = false;
	/**
	 * Defaults to 3, the same code the popular-sort item sends.
	 */
	public int updateType = 3;
	private boolean isShowBaiduMap = false; // 是否显示百度地图
	private Intent intent;
	private boolean isFirstInto = true;// 是否是新加载这个类
	/**
	 * Suffix for the map tab tag after each Baidu rebuild; 0 means the tag is plain "map", and the
	 * second rebuild uses "map2".
	 */
	private int mapTailCount = 0;// 用来标记id
	private boolean isShowOneMap = false; // 显示一个mark点

	public HotelOrderShowMapView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initContent() {
		try {

			HotelOrderShowMapViewActivity = main;
			doShowLoading(false);
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			// The manager gets dispatchCreate before tabHost.setup so the TabHost can host
			// activity tabs.
			mLocalActivityManager = new LocalActivityManager(main, false);
			mLocalActivityManager.dispatchCreate(new Bundle());
			tabHost.setup(mLocalActivityManager);
			tvShowType = (TextView) findViewById(R.id.hotel_order_detail_search_tv_type);

			Hotel hotel = (Hotel) getIntent().getSerializableExtra("hotel");

			// The extra is removed because later code reuses this same intent object for the tabs.
			getIntent().removeExtra("hotel");

			// 检测当前是否已加载地图SDK
			try {
				// If the Google Maps class cannot be loaded, the exception switches the screen to
				// Baidu maps.
				Class.forName("com.google.android.maps.MapActivity");
			} catch (Exception e) {
				isShowBaiduMap = true;
			}

			isShowOneMap = getIntent().getBooleanExtra("isShowOneMap", false);
			getIntent().removeExtra("isShowOneMap");

			// Single-marker mode needs both a hotel and the flag; otherwise list mode runs, which
			// reads the "bundle" extra, and any exception there is caught below.
			if (hotel != null && isShowOneMap) { // 判断是否只显示一个mark
				((LinearLayout) findViewById(R.id.hotel_map_top)).setVisibility(View.GONE);
				hotelOrderShowOneMapView = this;
				hotels = new ArrayList<Hotel>();
				hotels.add(hotel);

				// This is the view's own intent, so the extras put here change getIntent() as
				// well.
				intent = getIntent();

				intent.putExtra("mapDatas", hotels);
				intent.putExtra("isShowOneMap", true);
				if (isShowBaiduMap) { // 显示百度地图
					intent.setClass(main, TRBaiduMapActivity.class);
					tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				} else {
					intent.setClass(main, TRMapActivity.class);
					tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				}

				if (!isShowBaiduMap) { // 若显示的是GOOGLE地图则初始化GOOGLE的监听器
					// In single-marker mode only backpress acts, by finishing this view; forword
					// does nothing.
					TRMapActivity.forwardListennerMapOne = new MapForwardListenner() {
						@Override
						public void backpress() {
							finish();
						}

						@Override
						public void forword(MapLoadData mapLoadData) {
						}
					};
				} else {
					TRBaiduMapActivity.forwardListennerMapOne = new MapForwardListenner() {
						@Override
						public void backpress() {
							finish();
						}

						@Override
						public void forword(MapLoadData mapLoadData) {
						}
					};
				}
				doShowLoading(true);

			} else {

				ibMapChange = (ImageButton) findViewById(R.id.hotel_order_detail_search_ib_map);
				ibMapChange.setOnClickListener(this);

				ibChooseType = (ImageButton) findViewById(R.id.hotel_order_detail_search_ib_type);
				ibChooseType.setOnClickListener(this);
				hotelOrderShowMapView = this;
				// The order info sits inside a nested Bundle extra, not directly on the intent.
				hotelOrderInfo = (HotelOrderInfo) getIntent().getBundleExtra("bundle").getSerializable("hotelOrderInfo");
				hotels = (ArrayList<Hotel>) getIntent().getSerializableExtra("hotels");

				if (!isShowBaiduMap) { // 若显示的是GOOGLE地图则初始化GOOGLE的监听器
					// In list mode forword passes the tapped map data and the renamed order info
					// on to HotelDetailView.
					TRMapActivity.forwardListenner = new MapForwardListenner() {
						@Override
						public void backpress() {
							finish();
						}

						@Override
						public void forword(MapLoadData mapLoadData) {
							// getIntent() returns the same object on each tap, so the extras build
							// up on it.
							Intent intent = getIntent();
							intent.putExtra("mapLoadData", mapLoadData);
							hotelOrderInfo.setHotelName(mapLoadData.getLocationName());
							intent.putExtra("hotelOrderInfo", hotelOrderInfo);
							HotelOrderShowMapViewActivity.startContentView(HotelDetailView.class, intent);
						}
					};
				} else {
					TRBaiduMapActivity.forwardListenner = new MapForwardListenner() {
						@Override
						public void backpress() {
							finish();
						}

						@Override
						public void forword(MapLoadData mapLoadData) {
							Intent intent = getIntent();
							intent.putExtra("mapLoadData", mapLoadData);
							hotelOrderInfo.setHotelName(mapLoadData.getLocationName());
							intent.putExtra("hotelOrderInfo", hotelOrderInfo);
							HotelOrderShowMapViewActivity.startContentView(HotelDetailView.class, intent);
						}
					};
				}
				// Message 1 defers tab creation to onHandleMessage instead of doing it inline.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() { // 重写onResume

		// Rebuild only for Baidu in list mode and not on the first resume; the first resume only
		// clears isFirstInto.
		if (isShowBaiduMap && !isFirstInto && !isShowOneMap) { // 如果是百度地图则重建地图和列表页

			// Each rebuild gets a new tag, so after one resume the map tab is "map1" instead of
			// reusing the cleared "map".
			mapTailCount += 1; // 标记id加一

			// Tab 0 is selected before clearAllTabs, and the new tabs are added afterward.
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
			intent = getIntent();
			intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
			ArrayList<Hotel> hotels2 = new ArrayList<Hotel>();
			// When the list view exists, its adapter's current hotels are used, so the map matches
			// the list after sorting; otherwise the original hotels are used.
			if (HotelOrderMapView.hotelOrderMapView != null) {
				hotels2.addAll(HotelOrderMapView.hotelOrderMapView.getAdapterHotels());
				intent.putExtra("mapDatas", hotels2);
			} else {
				intent.putExtra("mapDatas", hotels);
			}
			intent.setClass(main, TRBaiduMapActivity.class);
			tabHost.addTab(tabHost.newTabSpec("map" + String.valueOf(mapTailCount))
					.setIndicator("map" + String.valueOf(mapTailCount)).setContent(intent));
			intent.setClass(main, HotelOrderMapView.class);
			// One intent object is reused: setClass retargets it from the map activity to the list
			// activity before each addTab.
			tabHost.addTab(tabHost.newTabSpec("list").setIndicator("list").setContent(intent));

			// 先切换到列表页
			tabHost.setCurrentTabByTag("list");
			// 再去切换地图
			tabHost.setCurrentTabByTag("map" + String.valueOf(mapTailCount));

		} else {
			isFirstInto = false; // 标记不是第一次
		}

		// Forwards resume to the activities hosted in the tabs; onPause forwards pause with
		// isFinishing() in the same way.
		this.mLocalActivityManager.dispatchResume();
		super.onResume();
	}

	@Override
	protected void onPause() { // 重写onPause

		mLocalActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_detail_show_map_tabhost;
	}

	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		case 1: // 写入tabhost

			intent = getIntent();

			intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
			intent.putExtra("mapDatas", hotels);
			// False so the map activity shows every hotel marker, not just one.
			intent.putExtra("isShowOneMap", false);

			if (!isShowBaiduMap) { // 不显示百度地图

				intent.setClass(main, TRMapActivity.class);
				tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				intent.setClass(main, HotelOrderMapView.class);
				tabHost.addTab(tabHost.newTabSpec("list").setIndicator("list").setContent(intent));
				// 先切换到列表页，再切换到地图
				tabHost.setCurrentTabByTag("list");
				tabHost.setCurrentTabByTag("map");
			} else { // 显示百度地图
				// Only the Baidu branch adds this flag to the intent.
				intent.putExtra("isShowBaiduMap", isShowBaiduMap);
				intent.setClass(main, TRBaiduMapActivity.class);
				tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				intent.setClass(main, HotelOrderMapView.class);
				tabHost.addTab(tabHost.newTabSpec("list").setIndicator("list").setContent(intent));
				// 先切换到列表页，再切换到地图
				tabHost.setCurrentTabByTag("list");
				tabHost.setCurrentTabByTag("map");
			}

			doShowLoading(true);

			break;
		case 2:
			doShowLoading(true);
			// Shows the API's error text and then clears it so it is not shown twice; with no
			// error text it shows the generic connection-failed message, and either way the view
			// finishes.
			if (HotelApi.errorInfo != null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
				HotelApi.errorInfo = null;
			} else {
				Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG)
						.show();
			}
			finish();
			break;
		}
	}

	private void initPopuWindow() {

		View popupView = main.getLayoutInflater().inflate(R.layout.hotel_type_select, null);

		Button butPopuItemDistance = (Button) popupView.findViewById(R.id.distance);
		Button butPopuItemPrice = (Button) popupView.findViewById(R.id.price);
		Button butPopuItemPopular = (Button) popupView.findViewById(R.id.popular);

		butPopuItemDistance.setText(getResources().getString(R.string.hotel_instance));
		butPopuItemPrice.setText(getResources().getString(R.string.hotel_sort_price));
		butPopuItemPopular.setText(getResources().getString(R.string.hotel_renqi));

		// The popup is 80 by 93 dp converted to pixels and is dropped below the sort button,
		// shifted 53 dp to the left.
		popupWindow = new PopupWindow(popupView, CommonUtil.dip2px(main.getApplication(), 80),
				CommonUtil.dip2px(main.getApplication(), 93));

		popupWindow.showAsDropDown(findViewById(R.id.hotel_order_detail_search_ib_type),
				CommonUtil.dip2px(main.getApplication(), -53), 0);

		butPopuItemDistance.setOnClickListener(new View.OnClickListener() { // 根据距离选择

					@Override
					public void onClick(View v) {
						tvShowType.setText(getResources().getString(R.string.hotel_distance_not_blank));
						popupWindow.dismiss();
						isHasShowPopupWindow = false;

						// Sort codes are "5" for distance, "1" for price and "3" for popular, and
						// updateType keeps the same value as an int.
						doUpdate("5");
						updateType = 5;
					}
				});
		butPopuItemPrice.setOnClickListener(new View.OnClickListener() { // 根据价格选择

					@Override
					public void onClick(View v) {
						tvShowType.setText(getResources().getString(R.string.hotel_sort_price_not_blank));
						popupWindow.dismiss();
						isHasShowPopupWindow = false;
						doUpdate("1");
						updateType = 1;
					}
				});
		butPopuItemPopular.setOnClickListener(new View.OnClickListener() { // 根据热度选择

					@Override
					public void onClick(View v) {
						tvShowType.setText(getResources().getString(R.string.hotel_renqi_not_blank));
						popupWindow.dismiss();
						isHasShowPopupWindow = false;
						doUpdate("3");
						updateType = 3;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_order_detail_search_ib_type:

			// The sort button toggles the popup: it closes it if showing, or builds and shows a
			// new one.
			if (isHasShowPopupWindow) {
				popupWindow.dismiss();
				isHasShowPopupWindow = false;
			} else {
				isHasShowPopupWindow = true;

				initPopuWindow();
			}

			break;

		case R.id.hotel_order_detail_search_ib_map:
			String tapName = "";

			// Builds the current map tag with the same naming as onResume, so switching still
			// works after Baidu rebuilds.
			if (mapTailCount == 0) {
				tapName = "map";
			} else {
				tapName = "map" + String.valueOf(mapTailCount);
			}

			// 在地图页和列表页之间切换
			if (tapName.equals(tabHost.getCurrentTabTag())) {
				// On the map tab the icon becomes the map icon and the list is shown; otherwise
				// the icon becomes the list icon and the map is shown.
				ibMapChange.setImageDrawable(getResources().getDrawable(R.drawable.hotel_order_show_map));
				tabHost.setCurrentTabByTag("list");
			} else {
				ibMapChange.setImageDrawable(getResources().getDrawable(R.drawable.hotel_order_show_listview));
				tabHost.setCurrentTabByTag(tapName);
			}
			break;
		}

	}

	public void doUpdate(String sortType) {
		// Passes the sort code to the static list view instance, which must be set by then.
		HotelOrderMapView.hotelOrderMapView.doUpdate(sortType);
	}

	public void doUpdate(String sortType, MapLoadData mapLoadData) {
		// Same as doUpdate(String), but also passes the map location data to the list view.
		HotelOrderMapView.hotelOrderMapView.doUpdate(sortType, mapLoadData);
	}

}
