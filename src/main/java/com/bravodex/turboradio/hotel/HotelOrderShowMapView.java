/*
 * Hosts a map tab and a hotel list tab inside a TabHost, whose tab activities run under a
 * LocalActivityManager tied to this page's lifecycle. When the intent carries a "hotel" extra and
 * isShowOneMap is true, it shows a single map tab for that one hotel and hides the top switch bar.
 * Otherwise it reads the order info and hotel list from the intent and posts message 1, so
 * onHandleMessage adds the "map" and "list" tabs. The Google map activity is used when its class
 * loads, and the Baidu one otherwise. Map activities call back through static MapForwardListenner
 * fields: back closes this page, and forward opens HotelDetailView with the chosen location as the
 * hotel name.
 */
package com.bravodex.turboradio.hotel;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.MapForwardListenner;
import com.bravodex.turboradio.common.map.MapLoadData;
import com.bravodex.turboradio.common.map.TRBaiduMapActivity;
import com.bravodex.turboradio.common.map.TRMapActivity;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;

/**
 * 以地图的形式显示酒店的信息
 * @package com.bravodex.turboradio.hotel
 */
public class HotelOrderShowMapView extends HotelContentView implements View.OnClickListener {

	/**
	 * Read from the intent's "bundle" in list mode; the forward callbacks write the picked
	 * location name into it before opening the detail page.
	 */
	public static HotelOrderInfo hotelOrderInfo;
	/**
	 * Set only in single-hotel mode.
	 */
	public static HotelOrderShowMapView hotelOrderShowOneMapView;
	/**
	 * Set only in list mode.
	 */
	public static HotelOrderShowMapView hotelOrderShowMapView;// 记录一次访问的HotelOrderShowMapView对象

	ImageButton ibMapChange;
	ImageButton ibChooseType;

	TabHost tabHost;
	int getLatLonCount = 0;
	
	/**
	 * Runs the activities embedded as tab content; its dispatch calls in onResume, onPause and
	 * onDestroy pass this page's lifecycle on to them.
	 */
	LocalActivityManager mLocalActivityManager;
	private Intent intent;
	private ArrayList<Hotel> hotels;
	/**
	 * Kept static so the anonymous forward callbacks can call startContentView on the host.
	 */
	public static MainActivity HotelOrderShowMapViewActivity = null;
	private int currentPage = 1;
	/**
	 * True when the Google map class cannot be loaded.
	 */
	private boolean isShowBaiduMap;// 是否使用百度地图
	
	TextView tvShowType;
	PopupWindow popupWindow = null;
	private boolean isHasShowPopupWindow = false;
	/**
	 * The popup sets this to 5 for distance, 1 for price and 3 for popularity, the same codes it
	 * passes to doUpdate.
	 */
	public int updateType = 3;// 默认的更新类型为人气
	/**
	 * The first onResume only clears this, so the tabs just built by message 1 are not torn down
	 * straight away.
	 */
	private boolean isFirstInto = true; // Map是否第一次被激活
	private int mapTailCount = 0;// 用来记录更新次数。第一次新建后赋予地图的标志为"map";再次更新后标志为
									// "map1";"map2";
	private boolean isShowOneMap = false;

	public HotelOrderShowMapView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void initContent() {
		try {
			HotelOrderShowMapViewActivity = main;

			doShowLoading(false);

			tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
			// The manager must get dispatchCreate before setup so that tabs whose content is an
			// Intent can start their activities.
			mLocalActivityManager = new LocalActivityManager(main, false);

			mLocalActivityManager.dispatchCreate(new Bundle());
			tabHost.setup(mLocalActivityManager);
			tvShowType = (TextView) findViewById(R.id.hotel_order_detail_search_tv_type);

			// Extras are removed after reading because this same intent object is reused as tab
			// content and later passed to other pages.
			Hotel hotel = (Hotel) this.getIntent().getSerializableExtra("hotel");
			this.getIntent().removeExtra("hotel");

			// 没有谷歌地图库时使用百度地图
			try {
				// Any failure to load the class, such as ClassNotFoundException, switches the page
				// to the Baidu map.
				Class.forName("com.google.android.maps.MapActivity");
			} catch (Exception e) {
				isShowBaiduMap = true;
			}

			isShowOneMap = this.getIntent().getBooleanExtra("isShowOneMap", false);
			this.getIntent().removeExtra("isShowOneMap");
			// Both the hotel and the flag are needed; if the flag is set without a hotel, the list
			// branch runs and then requires the "bundle" extra.
			if (hotel != null && isShowOneMap) {
				LinearLayout llMapChange = (LinearLayout) this.findViewById(R.id.hotel_map_top);
				llMapChange.setVisibility(View.GONE);
				hotelOrderShowOneMapView = this;
				hotels = new ArrayList<Hotel>();
				hotels.add(hotel);

				// The page's own intent is modified and used as the map tab's content, so the map
				// activity sees "mapDatas" with the one hotel.
				intent = this.getIntent();
				intent.putExtra("mapDatas", hotels);
				intent.putExtra("isShowOneMap", true);
				if (isShowBaiduMap) {
					intent.setClass(main,TRBaiduMapActivity.class);
					tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				} else {
					intent.setClass(main, TRMapActivity.class);
					tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				}
				
				// Only the single-map listener is set here; its forward does nothing, so choosing
				// a location in this mode stays on the map.
				if (!isShowBaiduMap) {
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

				// If "bundle" is absent this throws, the outer catch prints it, and no listener or
				// tabs are set up.
				hotelOrderInfo = (HotelOrderInfo) this.getIntent().getBundleExtra("bundle").getSerializable("hotelOrderInfo");
				hotels = (ArrayList<Hotel>) this.getIntent().getSerializableExtra("hotels");

				/**
				 * 使用谷歌地图的时候的定位监听事件
				 */
				if (!isShowBaiduMap) {
					TRMapActivity.forwardListenner = new MapForwardListenner() {

						@Override
						public void backpress() {
							finish();
						}

						@Override
						public void forword(MapLoadData mapLoadData) {

							// The forward reuses this page's intent and adds the picked location
							// data and the order info, now named after the location, before
							// HotelDetailView opens.
							Intent intent = HotelOrderShowMapView.this.getIntent();
							intent.putExtra("mapLoadData", mapLoadData);

							hotelOrderInfo.setHotelName(mapLoadData.getLocationName());
							intent.putExtra("hotelOrderInfo",hotelOrderInfo);// hotelOrder传入的是填好酒店名称的HotelOrderInfo对象

							HotelOrderShowMapViewActivity.startContentView(
									HotelDetailView.class, intent);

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

							Intent intent = HotelOrderShowMapView.this.getIntent();
							intent.putExtra("mapLoadData", mapLoadData);

							hotelOrderInfo.setHotelName(mapLoadData.getLocationName());
							intent.putExtra("hotelOrderInfo",hotelOrderInfo);// hotelOrder传入的是填好酒店名称的HotelOrderInfo对象

							HotelOrderShowMapViewActivity.startContentView(
									HotelDetailView.class, intent);

						}

					};
				}

				// Tab creation is deferred to onHandleMessage case 1, which runs after initContent
				// returns.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onResume() {
		// Only Baidu in list mode rebuilds on each resume after the first. It clears the tabs and
		// adds a new map tab and the list tab again.
		if (isShowBaiduMap && !isFirstInto && !isShowOneMap) {
			mapTailCount++;
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
			intent = this.getIntent();
			intent.putExtra("bundle", this.getIntent().getBundleExtra("bundle"));

			ArrayList<Hotel> hotels = new ArrayList<Hotel>();
			// Prefers the hotels currently in the list view's adapter, so the rebuilt map matches
			// the list; without that view it falls back to the list from the intent.
			if (HotelOrderMapView.hotelOrderMapView != null) {
				hotels.addAll(HotelOrderMapView.hotelOrderMapView.getAdapterHotels());
				intent.putExtra("mapDatas", hotels);
			} else {
				intent.putExtra("mapDatas", this.hotels);
			}
			intent.setClass(main, TRBaiduMapActivity.class);
			// LocalActivityManager keys embedded activities by tab tag, so each rebuild uses a
			// fresh tag ("map1", then "map2", …) to start a new map activity.
			tabHost.addTab(tabHost.newTabSpec("map" + String.valueOf(mapTailCount)).setIndicator("map" + String.valueOf(mapTailCount)).setContent(intent));
			intent.setClass(main, HotelOrderMapView.class);
			tabHost.addTab(tabHost.newTabSpec("list").setIndicator("list").setContent(intent));
			// Selecting "list" and then the map tab creates both tab activities and leaves the map
			// showing.
			tabHost.setCurrentTabByTag("list");
			tabHost.setCurrentTabByTag("map" + String.valueOf(mapTailCount));
		} else {
			isFirstInto = false;
		}
		// Runs after any rebuild so the newly added tab activities resume with this page.
		mLocalActivityManager.dispatchResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Passing isFinishing lets the embedded activities know whether they are being finished or
		// only paused.
		mLocalActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The page is removed: the hosted tab activities end with it.
		mLocalActivityManager.dispatchDestroy(true);
		super.onDestroy();
	}

	protected int getContentView() {
		return R.layout.hotel_order_detail_show_map_tabhost;
	}

	/**
	 * Message 1 builds the two tabs in list mode; message 2 reports a failure and closes the page.
	 */
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			intent = getIntent();
			intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
			intent.putExtra("mapDatas", hotels);
			intent.putExtra("isShowOneMap", false);
			if (!isShowBaiduMap) {
				intent.setClass(main, TRMapActivity.class);
				tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				intent.setClass(main, HotelOrderMapView.class);
				tabHost.addTab(tabHost.newTabSpec("list").setIndicator("list").setContent(intent));
				tabHost.setCurrentTabByTag("list");
				tabHost.setCurrentTabByTag("map");
			} else {
				// Only the Baidu map gets this extra.
				intent.putExtra("isShowBaiduMap", isShowBaiduMap);
				intent.setClass(main, TRBaiduMapActivity.class);
				tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(intent));
				intent.setClass(main, HotelOrderMapView.class);
				tabHost.addTab(tabHost.newTabSpec("list").setIndicator("list").setContent(intent));
				tabHost.setCurrentTabByTag("list");
				tabHost.setCurrentTabByTag("map");
			}
			doShowLoading(true);
			break;
		case 2:
			doShowLoading(true);
			// The API's error text is shown first and then cleared so it is not shown again;
			// without it a generic connection-failure text is used.
			if (HotelApi.errorInfo != null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG)
						.show();
				HotelApi.errorInfo = null;
			} else {
				Toast.makeText(
						main,
						getResources()
								.getString(R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		}
	}

	/**
	 * 初始化popuwindow
	 */
	private void initPopuWindow() {

		// A new popup is inflated on each open; the 80×93 dp size is converted to pixels and
		// dropped 53 dp left of the type button.
		LayoutInflater mainInflater = main.getLayoutInflater();
		View popupView = mainInflater.inflate(R.layout.hotel_type_select, null);
		Button butPopuItemDistance = (Button) popupView.findViewById(R.id.distance);
		Button butPopuItemPrice = (Button) popupView.findViewById(R.id.price);
		Button butPopuItemPopular = (Button) popupView.findViewById(R.id.popular);
		butPopuItemDistance.setText(this.getResources().getString(R.string.hotel_instance));
		butPopuItemPrice.setText(this.getResources().getString(R.string.hotel_sort_price));
		butPopuItemPopular.setText(this.getResources().getString(R.string.hotel_renqi));
		popupWindow = new PopupWindow(popupView,
				CommonUtil.dip2px(main.getApplication(), 80),
				CommonUtil.dip2px(main.getApplication(), 93));
		popupWindow.showAsDropDown(HotelOrderShowMapView.this
				.findViewById(R.id.hotel_order_detail_search_ib_type), CommonUtil.dip2px(main.getApplication(), -53), 0);
		butPopuItemDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvShowType.setText(getResources().getString(
						R.string.hotel_distance_not_blank));
				popupWindow.dismiss();
				// Each choice updates the label, closes the popup, passes its sort code to the
				// list view and resets the flag so the next tap reopens it.
				doUpdate("5");
				updateType = 5;
				isHasShowPopupWindow = false;
			}
		});
		butPopuItemPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvShowType.setText(getResources().getString(
						R.string.hotel_sort_price_not_blank));
				popupWindow.dismiss();
				doUpdate("1");
				updateType = 1;
				isHasShowPopupWindow = false;
			}
		});
		butPopuItemPopular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvShowType.setText(getResources().getString(
						R.string.hotel_renqi_not_blank));
				popupWindow.dismiss();
				doUpdate("3");
				updateType = 3;
				isHasShowPopupWindow = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_order_detail_search_ib_type:
			// The type button toggles the popup between open and closed.
			if (isHasShowPopupWindow) {
				popupWindow.dismiss();
				isHasShowPopupWindow = false;
			} else {
				isHasShowPopupWindow = true;
				initPopuWindow();
			}
			break;
		case R.id.hotel_order_detail_search_ib_map:

			String tapName;
			// Matches the tag in use: "map" as built by message 1, or "mapN" after N Baidu
			// rebuilds in onResume.
			if (mapTailCount == 0) {
				tapName = "map";
			} else {
				tapName = "map" + String.valueOf(mapTailCount);
			}
			// The icon shows the view the next tap will switch to, so when leaving the map it
			// shows the map icon.
			if (tapName.equals(tabHost.getCurrentTabTag())) {
				ibMapChange.setImageDrawable(getResources().getDrawable(
						R.drawable.hotel_order_show_map));
				tabHost.setCurrentTabByTag("list");
			} else {
				ibMapChange.setImageDrawable(getResources().getDrawable(
						R.drawable.hotel_order_show_listview));
				tabHost.setCurrentTabByTag(tapName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Delegates to the static HotelOrderMapView instance, which must already exist or this throws.
	 */
	public void doUpdate(String sortType) {
		HotelOrderMapView.hotelOrderMapView.doUpdate(sortType);
	}
	
	public void doUpdate(String sortType, MapLoadData mapLoadData) {
		HotelOrderMapView.hotelOrderMapView.doUpdate(sortType, mapLoadData);
	}

}
