/*
 * Runs the scenery-ticket search screen, which has two tabs: one offers a keyword search and a
 * one-row "nearby" list, and the other has a one-row list that opens a city picker. The nearby
 * search starts a worker thread that polls the static fix in HotelSearchView every 100 ms. That
 * thread posts MSG_LOCATION_SUCCESS or MSG_LOCATION_ERROR to the handler, and on success
 * onHandleMessage builds a lat/lon/radius query. Every query runs SceneryApi.getList on a worker
 * thread and stores the result in the shared scenery object. onHandleMessage receives that object,
 * told apart by arg1, and passes it to TicketToursListView.
 */
package com.branoren.turboradio.ticket;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Scenery;
import com.branoren.turboradio.api.SceneryApi;
import com.branoren.turboradio.common.City;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.CitySelectView;
import com.branoren.turboradio.hotel.HotelSearchView;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSightSpotView extends HotelSearchView implements
		TabHost.TabContentFactory,TabHost.OnTabChangeListener{

	private String TAG = "SearchSightSpotView";
	
	/**
	 * Copied from HotelSearchView's static fix by a polling thread just before
	 * MSG_LOCATION_SUCCESS is posted. onHandleMessage then reads them back to build the nearby
	 * query.
	 */
	private double latitude;
	private double longitude;
	private TabHost reachTabHost;
	private TabWidget tabWidget;
	private View sceneryTabView,cityTabView;
	private ArrayList<City> listBasicData;
	/**
	 * These tags name each tab for TabHost and choose the layout in createTabContent and the
	 * branch in onTabChanged.
	 */
	private static final String TABWIDGET_SCENERY_TAG = "tours";	// 景点
	private static final String TABWIDGET_CITY_TAG = "city";				// 城市
	/**
	 * These message codes travel in Message.arg1, not in what, and onHandleMessage switches on
	 * arg1.
	 */
	private static final int MSG_LOCATION_ERROR = 3;
	private static final int MSG_LOCATION_SUCCESS = 4;
	private static final int SCENERY_QUERY_HANDLER = 1;
	private static final int SCENERY_CITY_HANDLER = 2;
	private static final int RADIO = 5000;   //附近查询半径初始化为5公里
	private LocationManager locationManager;

	private static final int PAGE_SIZE = 10;
	/**
	 * Sent through sendEmptyMessage, which sets what and leaves arg1 at 0. onHandleMessage
	 * therefore handles it in the default branch, which only hides loading.
	 */
	private static final int ERROR = 20;
	
	// 景点查询页面
	private EditText reach_input;
	private Button sceneryInquery;
	private Button cityInquery;
	private ListView listView;
	
	/**
	 * These two buffers hold a query's keys and values, each joined by "&" in the same order. They
	 * are attached to scenery before the query runs, so that object carries its own query with it.
	 */
	private StringBuffer params_k_sb;
	private StringBuffer params_v_sb;
	/**
	 * A single instance, filled in by whichever worker thread finishes and sent as msg.obj.
	 */
	private Scenery scenery;
	
	private boolean isScenery = true;    //是否显示 景点列表
	private boolean isQueryNearly = false;
	private boolean isQueryCity = false;      //是否查询城市列表
	
	private String cityName;

	/**
	 * Counts 100 ms polls while waiting for a fix; 150 polls is about 15 seconds.
	 */
	private int getLatLonCount = 0;
	private Icon icon;
	
	public SearchSightSpotView(MainActivity context,Intent intent) {
		super(context, intent);
		// The icon extra is put back on the intent sent to CitySelectView.
		icon = (Icon)intent.getSerializableExtra("icon");
	}

	@Override
	protected int getContentView() {
		return R.layout.reach_sight_spot;
	}

	@Override
	protected void initContent() {
		scenery = new Scenery();
		reachTabHost = (TabHost) findViewById(R.id.reach_tabHost);
		// setup() must come before addTab when the TabHost is not hosted by a TabActivity.
		reachTabHost.setup();
		// The content of each tab comes from createTabContent through this class acting as the
		// factory. listView and isScenery end up pointing at whichever tab's content was built
		// last.
		addTab(TABWIDGET_SCENERY_TAG,R.string.reach_tour);
		addTab(TABWIDGET_CITY_TAG,R.string.cityList);
		reachTabHost.setOnTabChangedListener(this);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);
		// Index 0 is the scenery tab and index 1 is the city tab, matching the order of the addTab
		// calls.
		sceneryTabView = tabWidget.getChildTabViewAt(0);
		cityTabView = tabWidget.getChildTabViewAt(1);
		setWidgetStyle(sceneryTabView);
		setWidgetStyle(cityTabView);
		tabWidget.setCurrentTab(0);
		isScenery = true;
		reachTabHost.setCurrentTab(0);
		// tab_2 marks the selected tab and tab marks the other one; the first array entry applies
		// to the scenery tab.
		setWidgetBackground(new int[] {R.drawable.tab_2,R.drawable.tab});
		
	}
	
	@Override
	public View createTabContent(String tag){
		LayoutInflater inflater = LayoutInflater.from(main);
		LinearLayout layout = null;
		if(TABWIDGET_SCENERY_TAG.equals(tag)){
			layout = (LinearLayout)inflater.inflate(R.layout.reach_tour, null);			
		}else{
			layout = (LinearLayout)inflater.inflate(R.layout.reach_city, null);
		}
		
		listView = TABWIDGET_SCENERY_TAG.equals(tag) ? (ListView) layout.findViewById(R.id.reach_tab_tour_list) : (ListView) layout.findViewById(R.id.reach_tab_city_list);
		
		String title = null;
		String content = null;
		if(TABWIDGET_SCENERY_TAG.equals(tag)){
			title = getResources().getString(R.string.nearlyTour);
		}else{
			title = getResources().getString(R.string.city);
		}
		
		// The scenery row keeps a null content, while the city row starts empty until
		// onContentResult fills in the chosen name.
		if(!TABWIDGET_SCENERY_TAG.equals(tag)){
			content = "";
		}
		
		isScenery = TABWIDGET_SCENERY_TAG.equals(tag) ? true : false;
		
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("content", content);
		list.add(map);
		
		listView.setAdapter(new ReachAdapter(main, list));
		
		if(TABWIDGET_SCENERY_TAG.equals(tag)){
			reach_input = (EditText) layout.findViewById(R.id.reach_input);
			sceneryInquery = (Button) layout.findViewById(R.id.scenery_inquiry);
			sceneryInquery.setOnClickListener(this);
			
			TextView tv_hint = (TextView)layout.findViewById(R.id.reach_tab_tour_hint);
			tv_hint.setText(getResources().getString(R.string.ticket_hint));
			
			listView.setFocusable(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					//附近查询
					doShowLoading(false);
					assignment2LongitateLatitude();
					getLatLonCount = 0;
		        	new Thread(new Runnable(){
		        		@Override
						public void run() {
		        			// poll for a location fix every 100 ms, giving up after 150 tries
		        			while(HotelSearchView.latitude == 0 && !isStopThread){
								if(getLatLonCount >= 150){
									Thread.currentThread().interrupt();
									Message msg = handler.obtainMessage();
	        						msg.arg1 = MSG_LOCATION_ERROR;
	    							handler.sendMessage(msg);
									return;
								}else{
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									getLatLonCount++;
								}
							}

							// A value of 0 means no fix yet, so both coordinates must be non-zero.
							if(HotelSearchView.latitude != 0 && HotelSearchView.longitude != 0){

								latitude = HotelSearchView.latitude;
								longitude = HotelSearchView.longitude;

								Log.i("Test", "latitude...........="+latitude);
								Log.i("Test", "longitude............="+longitude);

								Message msg = handler.obtainMessage();
								msg.arg1 = MSG_LOCATION_SUCCESS;
								handler.sendMessage(msg);

								// Resetting the shared fix makes the next nearby search wait for a
								// new one rather than reuse this one.
								HotelSearchView.latitude = 0;
								HotelSearchView.longitude = 0;
							}
		        		}
		        	}).start();
		        	getLatLonCount = 0;
				}
			});
		}else{
			hideSoftward(reach_input);
			cityInquery  = (Button) layout.findViewById(R.id.city_inquiry);
			cityInquery.setOnClickListener(this);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					isQueryCity = false;
					Intent intent = getIntent();
					intent.putExtra("icon", icon);
					intent.putExtra("isHotelModule", false);
					// Request code 120 is the one onContentResult matches on return.
					main.startContentViewForResult(CitySelectView.class, intent, 120);
				}
			});
		}
		return layout;
	}
	
	@Override
	protected void onContentResult(final int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 120:
			// A picker closed without a choice returns no data, so the current city stays.
			if(data == null ) return;
			City city = (City) data.getSerializableExtra("city");
			isScenery = false;
			cityName = city.getCityName();
			reachTabHost.setCurrentTab(1);

			setWidgetBackground(new int[] {R.drawable.tab,R.drawable.tab_2});

			List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", "城市");
			map.put("content", cityName);
			list.add(map);

			listView.setAdapter(new ReachAdapter(main, list));
			break;
		}

	}

	@Override
	protected void showNoAccurateDialog() {
		if(HotelSearchView.latitude == 0){
			new AlertDialog.Builder(main).setTitle(R.string.confirm)
				.setMessage(R.string.hotel_location_no_accurate)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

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
								if(getLatLonCount >= 150){
									Message msg = handler.obtainMessage();
									msg.arg1 = MSG_LOCATION_ERROR;
									handler.sendMessage(msg);
									return;
								}else{
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									getLatLonCount++;
								}
							}

							if(HotelSearchView.latitude != 0 && HotelSearchView.longitude != 0){

								latitude = HotelSearchView.latitude;
								longitude = HotelSearchView.longitude;

								Log.i("Test", "latitude...........="+latitude);
								Log.i("Test", "longitude............="+longitude);

								Message msg = handler.obtainMessage();
								msg.arg1 = MSG_LOCATION_SUCCESS;
								handler.sendMessage(msg);

								HotelSearchView.latitude = 0;
								HotelSearchView.longitude = 0;
							}else{
								if(getLatLonCount == 150){
									Message msg = handler.obtainMessage();
									msg.arg1 = MSG_LOCATION_ERROR;
									handler.sendMessage(msg);
								}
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
	 * Runs the query on a worker thread. On success it posts SCENERY_QUERY_HANDLER with scenery;
	 * on TRException it calls handleServerError and posts ERROR.
	 */
	private void startAct(final String[] params_k,final String[] params_v ){
		doShowLoading(false);
    	new Thread(new Runnable(){
    		public void run() {
        		try {
        			Message msg = handler.obtainMessage();
        			scenery.arrays = SceneryApi.getList(params_k,params_v);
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
	 * The nearby search goes through the same request-and-post steps as startAct.
	 */
	private void getNearlyScenery(final String[] params_k,final String[] params_v ){
		doShowLoading(false);
    	new Thread(new Runnable(){
    		public void run() {
        		try {
        			Message msg = handler.obtainMessage();
        			scenery.arrays = SceneryApi.getList(params_k,params_v);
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
	public void onTabChanged(String tabId) {
		if(TABWIDGET_CITY_TAG.equals(tabId)){
			hideSoftward(reach_input);
			setWidgetBackground(new int[] {R.drawable.tab,R.drawable.tab_2});
			tabWidget.setCurrentTab(1);
		}else{
			setWidgetBackground(new int[] {R.drawable.tab_2,R.drawable.tab});
			tabWidget.setCurrentTab(0);
		}
	}

	/**
	 * Shows an info dialog whose OK button only closes it.
	 */
	private void alert(String str){
		new AlertDialog.Builder(main).setIcon(android.R.drawable.ic_dialog_info).setTitle(getResources().getString(R.string.dialog_title))
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setMessage(str).show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.scenery_inquiry:
			hideSoftward(v);
			// All spaces are removed, not just trimmed: "  West Lake " becomes "WestLake", and
			// input made only of spaces fails the empty check.
			String inputStr = reach_input.getText().toString().replace(" ", "");
			if("".equals(inputStr.trim())){
				alert(getResources().getString(R.string.pleaseInputSceneryName));
				return;
			}
			isQueryNearly = true;
			params_k_sb = new StringBuffer();
			params_k_sb.append("keyword").append("&").append("searchFields");
			params_v_sb = new StringBuffer();
			params_v_sb.append(inputStr).append("&").append("cityName,sceneryName");
			scenery.params_k_sb = params_k_sb;
			scenery.params_v_sb = params_v_sb;
			// Always asks for page 1 with PAGE_SIZE (10) results, matching the keyword against
			// both the city and scenery name fields.
			startAct(new String[]{"page","pageSize","keyword","searchFields"},new String[]{String.valueOf(1),String.valueOf(PAGE_SIZE),inputStr,"cityName,sceneryName"});
			break;
		case R.id.city_inquiry:
			// cityName stays null until a city comes back from the picker, so this branch asks the
			// user to choose one.
			if("".equals(cityName) || cityName == null){
				alert(getResources().getString(R.string.pleasechoiceCity));
			}else{
				params_k_sb = new StringBuffer();
				params_k_sb.append("keyword").append("&").append("searchFields");
				params_v_sb = new StringBuffer();
				params_v_sb.append(cityName).append("&").append("cityName");
				scenery.params_k_sb = params_k_sb;
				scenery.params_v_sb = params_v_sb;
				startAct(new String[]{"page","pageSize","keyword","searchFields"},new String[]{String.valueOf(1),String.valueOf(PAGE_SIZE),cityName,"cityName"});
			}
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		doShowLoading(true);
		switch(msg.arg1){
		case SCENERY_QUERY_HANDLER:
			Scenery scenery_ = (Scenery)msg.obj;
			// An empty result list shows a no-data alert and stays on this screen.
			if(scenery.arrays.size() < 1){
				alert(getResources().getString(R.string.noSceneryData));
				return;
			}
			showSceneryList(scenery_);

			break;
			// For example, a fix of 31.2, 121.4 gives keys "lat&lon&radius" and values
			// "31.2&121.4&5000", sent with page 1 and size 10.
			case MSG_LOCATION_SUCCESS:
				hideSoftward(reach_input);
				doShowLoading(false);
				params_k_sb = new StringBuffer();
				params_k_sb.append("lat").append("&").append("lon").append("&").append("radius");
				params_v_sb = new StringBuffer();
				params_v_sb.append(String.valueOf(latitude)).append("&")
						.append(String.valueOf(longitude)).append("&").append(String.valueOf(RADIO));
				scenery.params_k_sb = params_k_sb;
				scenery.params_v_sb = params_v_sb;
				getNearlyScenery(new String[]{"page","pageSize","lat","lon","radius"},
						new String[]{String.valueOf(1),String.valueOf(PAGE_SIZE)
								,String.valueOf(latitude),String.valueOf(longitude),String.valueOf(RADIO)});
				break;


		case MSG_LOCATION_ERROR:
			doShowLoading(true);
			Toast.makeText(main, R.string.hotel_location_fail, Toast.LENGTH_SHORT).show();
			break;
		case ERROR:default:
			doShowLoading(true);
			break;
		}
	}
	/**
	 * Scales from a 480x800 design to the screen stored in Global.SIZE. For example, a height of
	 * 1600 gives y=2, so the padding is 14 and the tab height is 120.
	 */
	private void setWidgetStyle(View view) {
		float width = Global.SIZE.x;
		float height = Global.SIZE.y;
		float x = width / 480;
		float y = height / 800;
		TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
		tvTitle.setPadding(0, (int) (7 * y), 0, (int) (7 * y));
		tvTitle.setTextColor(Color.WHITE);
		view.getLayoutParams().height = (int) (60 * y);
		view.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tab_2));
	}

	/**
	 * id[0] is applied to the scenery tab view and id[1] to the city tab view.
	 */
	private void setWidgetBackground(int[] id) {
		sceneryTabView.setBackgroundDrawable(getResources().getDrawable(id[0]));
		cityTabView.setBackgroundDrawable(getResources().getDrawable(id[1]));
	}

	private void addTab(String tabTitle, int id) {
		reachTabHost.addTab(reachTabHost.newTabSpec(tabTitle)
				.setIndicator(getResources().getString(id),null).setContent(this));
	}
	
	/**
	 * Opens TicketToursListView with the Scenery in the "scenery" extra when it has results, and
	 * otherwise shows a no-data alert.
	 */
	private void showSceneryList(Scenery scenery){
		if(scenery.arrays != null && scenery.arrays.size() > 0){
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("scenery", scenery);
			intent.putExtras(bundle);
			main.startContentView(TicketToursListView.class, intent);
		}else{
			alert(getResources().getString(R.string.noData));
		}
		
	}

	private void hideSoftward(View view) {
		InputMethodManager imn = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imn.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public boolean isTopView() {
		return true;
	}

	@Override
	protected void onResume() {
		// reach_input is set when the scenery tab content is built, which happens during
		// initContent.
		reach_input.clearFocus();
		super.onResume();
	}
}
