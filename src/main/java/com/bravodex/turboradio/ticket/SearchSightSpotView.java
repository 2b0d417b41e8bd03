/*
 * Drives a two-tab scenic-spot ticket search screen. One tab searches by typed keyword or by the
 * device location, and the other searches by a city picked in CitySelectView. Each search builds
 * parallel key and value arrays, runs SceneryApi.getList on a worker thread and posts the outcome
 * to the inherited handler. onHandleMessage then opens the result list or shows an alert. Location
 * search polls the static latitude and longitude on HotelSearchView, copies them into this view's
 * fields, zeroes the statics and posts MSG_LOCATION_SUCCESS, which issues the radius query.
 */
package com.bravodex.turboradio.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Scenery;
import com.bravodex.turboradio.api.SceneryApi;
import com.bravodex.turboradio.common.City;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.CitySelectView;
import com.bravodex.turboradio.hotel.HotelSearchView;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSightSpotView extends HotelSearchView implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {
	/**
	 * Sent as pageSize; every query built here asks for page 1.
	 */
	private static final int PAGE_SIZE = 10;
	private static final String TABWIDGET_SCENERY_TAG = "tours";
	private static final String TABWIDGET_CITY_TAG = "city";
	/**
	 * Message codes switched on by arg1 in onHandleMessage.
	 */
	private static final int SCENERY_QUERY_HANDLER = 1;
	private static final int SCENERY_CITY_HANDLER = 2;
	private static final int MSG_LOCATION_ERROR = 3;
	private static final int MSG_LOCATION_SUCCESS = 4;	
	private static final int ERROR = 20;
	private String TAG = "SearchSightSpotView";
	/**
	 * Sent as the radius parameter of the nearby query, next to lat and lon.
	 */
	private static final int RADIO = 5000;
	private TabHost reachTabHost;
	private TabWidget tabWidget;
	private View sceneryTabView;
	private View cityTabView;
	private EditText reach_input;
	private Button sceneryInquery;
	private Button cityInquery;
	private Scenery scenery;
	private boolean isScenery = true;
	/**
	 * Keys and values of the latest search joined with "&", rebuilt on every search and copied
	 * onto scenery; unlike the arrays sent to the API, they leave out page and pageSize.
	 */
	private StringBuffer params_k_sb;
	private StringBuffer params_v_sb;
	private ListView listView;
	private Icon icon;
	private boolean isQueryNearly = false;
	private String cityName;
	private ArrayList<City> listBasicData;
	private boolean isQueryCity = false;
	private LocationManager locationManager;
	/**
	 * Private copy of the fix, kept because the HotelSearchView statics are reset to 0 right after
	 * each read.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Poll counter for the location threads: 150 polls of 100 ms gives roughly 15 seconds before
	 * MSG_LOCATION_ERROR is posted.
	 */
	private int getLatLonCount = 0;
	public SearchSightSpotView(MainActivity context, Intent intent) {
		super(context, intent);
		// Taken from the launching intent so it can be passed on to CitySelectView.
		this.icon = (Icon)intent.getSerializableExtra("icon");
	}
	@Override
	protected int getContentView() {
		return R.layout.reach_sight_spot;
	}
	@Override
	protected void initContent() {
		scenery = new Scenery();		
		reachTabHost = (TabHost) findViewById(R.id.reach_tabHost);
		// A TabHost found by id must have setup() called before any addTab.
		reachTabHost.setup();
		// These tags must equal TABWIDGET_SCENERY_TAG and TABWIDGET_CITY_TAG, because
		// createTabContent and onTabChanged branch on them.
		addTab("tours", R.string.reach_tour);
		addTab("city", R.string.cityList);
		reachTabHost.setOnTabChangedListener(this);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);
		// Indicator views exist only after both addTab calls; setWidgetBackground uses these two
		// fields, so it cannot run before this point.
		sceneryTabView = tabWidget.getChildTabViewAt(0);
		cityTabView = tabWidget.getChildTabViewAt(1);
		setWidgetStyle(sceneryTabView);
		setWidgetStyle(cityTabView);
		tabWidget.setCurrentTab(0);
		isScenery = true;
		reachTabHost.setCurrentTab(0);
		// The selected tab gets tab_2 and the other gets tab; index 0 is the scenery tab.
		setWidgetBackground(new int[] {R.drawable.tab_2, R.drawable.tab});
	}
	
	@Override
	public View createTabContent(String tag) {		
		// Stays null for the scenery row; the city row starts empty until onContentResult puts the
		// chosen name there.
		String content = null;
		LayoutInflater inflater =  LayoutInflater.from(main); 
		LinearLayout layout;
		if (TABWIDGET_SCENERY_TAG.equals(tag)) {
			layout =  (LinearLayout) inflater.inflate(R.layout.reach_tour,null);
		} else {
			layout =  (LinearLayout) inflater.inflate(R.layout.reach_city,null);
		}			
		// The field is overwritten on each call, so it points at the list of whichever tab was
		// built last; onContentResult swaps the adapter on that list.
		listView = TABWIDGET_SCENERY_TAG.equals(tag) ? (ListView) layout.findViewById(R.id.reach_tab_tour_list) : (ListView) layout.findViewById(R.id.reach_tab_city_list);
		String title = null;		
		if (TABWIDGET_SCENERY_TAG.equals(tag))  {
			title = getResources().getString(R.string.nearlyTour);
		} else {
			title = getResources().getString(R.string.city);
		}
		if (!TABWIDGET_SCENERY_TAG.equals(tag)) {
			content = "";
		}
		isScenery = TABWIDGET_SCENERY_TAG.equals(tag) ? true : false;
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("content", content);
		list.add(map);
		listView.setAdapter(new ReachAdapter(main, list));
		if (TABWIDGET_SCENERY_TAG.equals(tag)) {
			reach_input = (EditText) layout.findViewById(R.id.reach_input);
			sceneryInquery = (Button) layout.findViewById(R.id.scenery_inquiry);
			sceneryInquery.setOnClickListener(this);
			((TextView)layout.findViewById(R.id.reach_tab_tour_hint)).setText(getResources().getString(R.string.ticket_hint));
			listView.setFocusable(true);			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Tapping the single row starts a location search:
					// assignment2LongitateLatitude is called, then a thread waits for the static
					// fix.
					doShowLoading(false);
					assignment2LongitateLatitude();
					getLatLonCount = 0;
					new Thread(new Runnable(){
						@Override
						public void run() {
							// wait up to 150 * 100ms for the location
							while(HotelSearchView.latitude == 0 && !isStopThread){
								if (getLatLonCount < 150) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									getLatLonCount++;
								}else{
									Thread.currentThread().interrupt();
									Message msg = handler.obtainMessage();
									msg.arg1 = MSG_LOCATION_ERROR;
									handler.sendMessage(msg);
									return;
								}
							}
							// Both coordinates must be nonzero; if the loop stopped through
							// isStopThread, nothing is posted. Zeroing the statics afterwards
							// makes the next search wait for a new fix.
							if (HotelSearchView.latitude!=0 && HotelSearchView.longitude!=0) {
								SearchSightSpotView.this.latitude = HotelSearchView.latitude;
								SearchSightSpotView.this.longitude = HotelSearchView.longitude;
								Log.i("Test", "latitude...........="+latitude);
								Log.i("Test", "longitude............="+longitude);
								Message locationSuccess = handler.obtainMessage();
								locationSuccess.arg1 = MSG_LOCATION_SUCCESS;
								handler.sendMessage(locationSuccess);
								HotelSearchView.latitude = 0;
								HotelSearchView.longitude = 0;
							}
						}
					}).start();
					getLatLonCount = 0;
				}
			});
		} else {
			// reach_input is assigned only while the scenery tab is being built.
			hideSoftward(reach_input);
			cityInquery = (Button) layout.findViewById(R.id.city_inquiry);
			cityInquery. setOnClickListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					isQueryCity = false;
					Intent intent = getIntent();
					intent.putExtra("icon", icon);
					intent.putExtra("isHotelModule", false);
					// Request code 120 must match the check in onContentResult.
					main.startContentViewForResult(CitySelectView.class, intent, 120);
				}
			});
		}
		return layout;
	}
	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// A null result, as when the picker closes without a choice, is ignored. Otherwise the
		// city tab is selected and restyled, its row shows the chosen name, and cityName is kept
		// for the city_inquiry button.
		if (requestCode == 120 && data != null) {
			City city = (City) data.getSerializableExtra("city");
			isScenery = false;
			cityName = city.getCityName();
			reachTabHost.setCurrentTab(1);
			setWidgetBackground(new int[] {R.drawable.tab, R.drawable.tab_2});
			List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", "\u57ce\u5e02");
			map.put("content", cityName);
			list.add(map);
			listView.setAdapter(new ReachAdapter(main, list));
		}
		
	}
	
	/**
	 * Acts only while no fix has arrived. "Yes" clears isStopThread, calls do_apn and runs the
	 * same polling loop as the row tap; "no" calls doShowLoading(true).
	 */
	@Override
	protected void showNoAccurateDialog() {
		if (HotelSearchView.latitude == 0) {
			new AlertDialog.Builder(main).setTitle(R.string.confirm).setMessage(R.string.hotel_location_no_accurate).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isStopThread = false;
					doShowLoading(false);
					do_apn();
					getLatLonCount = 0;
					new Thread(new Runnable(){
						@Override
						public void run() {
							while(HotelSearchView.latitude == 0 && !isStopThread){
								if (getLatLonCount < 150) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									getLatLonCount++;
								}else{
									Message msg = handler.obtainMessage();
									msg.arg1 = MSG_LOCATION_ERROR;
									handler.sendMessage(msg);
									return;
								}
							}
							if (HotelSearchView.latitude!=0 && HotelSearchView.longitude!=0) {
								SearchSightSpotView.this.latitude = HotelSearchView.latitude;
								SearchSightSpotView.this.longitude = HotelSearchView.longitude;
								Log.i("Test", "latitude...........="+latitude);
								Log.i("Test", "longitude............="+longitude);
								Message locationSuccess = handler.obtainMessage();
								locationSuccess.arg1 = MSG_LOCATION_SUCCESS;
								handler.sendMessage(locationSuccess);
								HotelSearchView.latitude = 0;
								HotelSearchView.longitude = 0;							
							}else if(getLatLonCount == 150){
								Message msg = handler.obtainMessage();
								msg.arg1 = MSG_LOCATION_ERROR;
								handler.sendMessage(msg);
							}
						}
					}).start();
					getLatLonCount = 0;
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doShowLoading(true);
					dialog.dismiss();
				}
			}).create().show();
		}
		
	}
	
	/**
	 * Runs a keyword query on a new thread, stores the rows in scenery.arrays and posts
	 * SCENERY_QUERY_HANDLER with scenery as obj. A TRException goes to handleServerError, followed
	 * by sendEmptyMessage(ERROR).
	 */
	private void startAct(final String[] params_k, final String[] params_v) {
		doShowLoading(false);
		 new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = null;
				try {
					msg = handler.obtainMessage();
					scenery.arrays = SceneryApi.getList(params_k, params_v);
					msg.obj = scenery;
					msg.arg1 = SCENERY_QUERY_HANDLER;
					isQueryNearly = false;
					handler.sendMessage(msg);
				} catch (TRException e) {
					e.printStackTrace();
					handleServerError(e);
					handler.sendEmptyMessage(ERROR);
				}		
				
			}
		}).start();
	}
	/**
	 * Same request and message flow as startAct, used here for the lat/lon/radius query.
	 */
	private void getNearlyScenery(final String[] params_k, final String[] params_v) {
		doShowLoading(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = null;
				try {
					msg = handler.obtainMessage();
					scenery.arrays = SceneryApi.getList(params_k, params_v);
					msg.obj = scenery;
					msg.arg1 = SCENERY_QUERY_HANDLER;
					isQueryNearly = false;
					handler.sendMessage(msg);
				} catch (TRException e) {
					e.printStackTrace();
					handleServerError(e);
					handler.sendEmptyMessage(ERROR);
				}
				
			}
		}).start();
	}
	@Override
	public void onTabChanged(String tagName) {
		// Keeps the TabWidget selection and indicator backgrounds in step with the TabHost; moving
		// to the city tab also hides the keyboard.
		if (TABWIDGET_CITY_TAG.equals(tagName)) {
			hideSoftward(reach_input);
			setWidgetBackground(new int[] {R.drawable.tab, R.drawable.tab_2});
			tabWidget.setCurrentTab(1);
		} else {
			setWidgetBackground(new int[] {R.drawable.tab_2, R.drawable.tab});
			tabWidget.setCurrentTab(0);
		}
	}
	private void alert(String msg) {
		new AlertDialog.Builder(main).setIcon(android.R.drawable.ic_dialog_info).setTitle(getResources().getString(R.string.dialog_title))
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setMessage(msg).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scenery_inquiry:
			hideSoftward(v);
			// Every space is removed, so "   " triggers the alert and "West Lake" is sent as
			// "WestLake", searched in both cityName and sceneryName.
			String inputStr = reach_input.getText().toString().replace(" ", "");
			if ("".equals(inputStr.trim())) {
				alert(getResources().getString(R.string.pleaseInputSceneryName));
			} else {
				isQueryNearly = true;
				params_k_sb = new StringBuffer();
				params_k_sb.append("keyword");
				params_k_sb.append("&");
				params_k_sb.append("searchFields");
				params_v_sb = new StringBuffer();
				params_v_sb.append(inputStr);
				params_v_sb.append("&");
				params_v_sb.append("cityName,sceneryName");
				scenery.params_k_sb = params_k_sb;
				scenery.params_v_sb = params_v_sb;
				startAct(new String[] {"page", "pageSize", "keyword", "searchFields"}, 
						new String[] {String.valueOf(1), String.valueOf(PAGE_SIZE), inputStr, "cityName,sceneryName"});
			}
			break;
		case R.id.city_inquiry:
			// The equals check cannot throw on null, and the null check after it rejects a city
			// that was never picked.
			if (!"".equals(cityName) && cityName != null) {
				params_k_sb = new StringBuffer();
				params_k_sb.append("keyword");
				params_k_sb.append("&");
				params_k_sb.append("searchFields");

				params_v_sb = new StringBuffer();
				params_v_sb.append(cityName);
				params_v_sb.append("&");
				params_v_sb.append("cityName");
				scenery.params_k_sb = params_k_sb;
				scenery.params_v_sb = params_v_sb;
				startAct(new String[] {"page", "pageSize", "keyword", "searchFields"}, 
						new String[] {String.valueOf(1), String.valueOf(PAGE_SIZE), cityName, "cityName"});
			} else {
				alert(getResources().getString(R.string.pleasechoiceCity));
			}	
			break;
		}
	}
	@Override
	protected void onHandleMessage(Message msg){
		Scenery scenery_ = null;
		doShowLoading(true);
	    switch (msg.arg1) {
	    
		case SCENERY_QUERY_HANDLER:
			scenery_ = (Scenery)msg.obj;
			// An empty result shows noSceneryData; otherwise the Scenery object is handed to
			// showSceneryList.
			if (scenery.arrays.size() < 1) {
				alert(getResources().getString(R.string.noSceneryData));
			} else {
				showSceneryList(scenery_);
			}
			break;
		case MSG_LOCATION_ERROR:
			doShowLoading(true);
			Toast.makeText(main, R.string.hotel_location_fail, Toast.LENGTH_SHORT).show();
			break;
		case MSG_LOCATION_SUCCESS:
			// Builds the nearby query from the copied fix; for example, lat 30.25 and lon 120.16
			// give the values "30.25&120.16&5000".
			hideSoftward(reach_input);
			doShowLoading(false);
			params_k_sb = new StringBuffer();
			params_k_sb.append("lat").append("&")
					.append("lon").append("&")
					.append("radius");
			params_v_sb = new StringBuffer();
			params_v_sb.append(String.valueOf(latitude)).append("&")
					.append(String.valueOf(longitude)).append("&")
					.append(String.valueOf(RADIO));
			scenery.params_k_sb = params_k_sb;
			scenery.params_v_sb = params_v_sb;
			getNearlyScenery(new String[] {
					"page", "pageSize",
					"lat", "lon",
					"radius" },
					new String[] { String.valueOf(1),
							String.valueOf(PAGE_SIZE),
							String.valueOf(latitude), String.valueOf(longitude),
							String.valueOf(RADIO) });
			break;
		case ERROR:
			doShowLoading(true);
			break;
		}
	}
	
	/**
	 * Scales the tab indicator against an 800-pixel reference height: on a 1280-pixel-high screen
	 * height_y is 1.6, so the padding is (int) 11.2 = 11 px and the height is 96 px.
	 */
	private void setWidgetStyle(View v) {
		float width = Global.SIZE.x;
		float height = Global.SIZE.y;
		float widthRatio = width / 480;
		float height_y = height / 800;
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		tvTitle.setPadding(0, (int) (7*height_y), 0, (int) (7*height_y));
        tvTitle.setTextColor(Color.WHITE);
        v.getLayoutParams().height = (int) (60*height_y);
        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_2));
	}
	/**
	 * imgId[0] styles the scenery indicator and imgId[1] styles the city one; tab_2 marks the
	 * selected tab.
	 */
	private void setWidgetBackground(int[] imgId) {
		sceneryTabView.setBackgroundDrawable(getResources().getDrawable(imgId[0]));
		cityTabView.setBackgroundDrawable(getResources().getDrawable(imgId[1]));
	}
	private void addTab(String tabTitle, int id) {
		// Passing this as content makes the TabHost call createTabContent with the tab's tag.
		reachTabHost.addTab(reachTabHost.newTabSpec(tabTitle).setIndicator(getResources().getString(id), null).setContent(this));
	}
	/**
	 * The Scenery object, with its rows and search buffers, travels to TicketToursListView as a
	 * serializable extra on the reused intent.
	 */
	private void showSceneryList(Scenery  scenery) {
		if (scenery.arrays != null && scenery.arrays.size() > 0 ) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("scenery", scenery);
			intent.putExtras(bundle);
			main.startContentView(TicketToursListView.class, intent);
		} else {
			alert(getResources().getString(R.string.noData));
		}	
	}
	private void hideSoftward(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public boolean isTopView() {
		return true;
	}
	@Override
	protected void onResume() {
		// Relies on the scenery tab having been built, because only that path sets reach_input.
		reach_input.clearFocus();
		super.onResume();
	}

}
