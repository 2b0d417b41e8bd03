/*
 * Runs a two-tab hotel search screen. The general tab searches by city, optional hotel name and
 * area, and the nearby tab searches by a distance radius around the device's position. Both tabs
 * share check-in and check-out dates, price and star choices, and onClick validates them and
 * builds the request parameters. A general query runs on a plain thread and posts to the handler.
 * A nearby query starts a GPS lookup that falls back to network lookups, while run() polls the
 * static latitude until it is set, then queries and posts the result. Static fields carry the
 * chosen city, area ids, coordinates and stay dates.
 */
package com.branoren.turboradio.hotel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.common.City;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.CitySelectView;
import com.branoren.turboradio.main.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HotelSearchView extends HotelContentView implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener,
		SeekBar.OnSeekBarChangeListener, Runnable {
	/**
	 * Progress value at which the distance hint shows the end label instead of metres. Below it,
	 * the hint reads 500*(progress+1) m, so progress 3 gives "2000m".
	 */
	private static final int DISTANCE_LENGTH = 19;

	private TabHost hotelTabHost;

	private TabWidget hotelTabWidget;

	private View  generallyView,nearlyView;

	private TextView intoDateTv, outDateTv,priceTv,starTv,cityTv,intoDateTvGen,outDateTvGen,priceTvGen,starTvGen,hotelLocationTv;
	
	private EditText hotelNameEt;

	private Calendar intoCalendar = Calendar.getInstance();

	private Calendar outCalendar = Calendar.getInstance();

	/**
	 * 0 while the check-in picker is open and 1 for check-out. Both pickers share
	 * intoDateListener, which reads this to know which date to change.
	 */
	private int whichDateBut = 0;

	private SeekBar seekBar;

	/**
	 * True while the general tab is selected. onClick uses it to choose the parameters and the
	 * query path.
	 */
	private boolean isGenerallySearch = true;

	/**
	 * Set from the city picker in onContentResult and cleared in initContent. A general query is
	 * refused while it is null.
	 */
	protected static String chooseCityId;

	String cityId1;

	HotelOrderInfo hotelOrderInfo;

	/**
	 * Milliseconds in one day (86,400,000), used for the date window checks in onClick.
	 */
	long oneDayNumber = 24 * 60 * 60 * 1000;
	// 保存查询按钮的key和value的值
	ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Parallel to keys: values.get(i) is the value for keys.get(i). Both are cleared and refilled
	 * on every query.
	 */
	ArrayList<String> values = new ArrayList<String>();

	private static final String TABHOST_GENERALLY_TAG = "generallySearch";

	private static final String TABHOST_NEARLY_TAG = "nearlySearch";

	/**
	 * Alternates between createTabContent calls. The first call inflates both layouts and returns
	 * the general one; the next returns the nearby one and resets the flag.
	 */
	private boolean isHasLoaded = false;

	/**
	 * 附近酒店的层
	 */
	ScrollView layout = null;

	/**
	 * Points at the most recently initialised instance, set in initContent.
	 */
	public static HotelSearchView hotelSearchView;
	Bundle bundle = new Bundle();
	Intent intent;

	/** The hotel picture host; the system property "turboradio.hotelImages" points it at another. */
	public static final String imageBaseUrl = System.getProperty("turboradio.hotelImages", "http://ustatic.17u.cn/hotel");

	public static String sectionId = null;
	public static String bizSectionId = null;
	/**
	 * Zero means no position yet. It is reset to 0 before each nearby lookup, and the location
	 * callbacks fill it.
	 */
	public static double longitude = 0;
	/**
	 * Volatile because run() polls it on a worker thread while the location callbacks write it on
	 * the main thread.
	 */
	public static volatile double latitude = 0;
	LocationManager lm;

	LocationListener locationListener;
	Location location;
	/**
	 * Counts 100 ms sleeps in run(). At 10000 (about 1000 seconds) the wait ends.
	 */
	int getLatLonCount = 0;
	/**
	 * Index of the last picked price item, used to preselect that item when the dialog reopens.
	 */
	private int choosePriceCount = 0;
	private int chooseStarRatingCount = 0;
	private int showCount = 0;
	/**
	 * Set when the user declines to continue after a GPS timeout. It makes run() end its timeout
	 * path without posting an error.
	 */
	private boolean isChooseNotContinue = false;

	/**
	 * Set on GPS timeout so a polling run() posts MSG_STOP_THREAD and returns.
	 */
	protected boolean isStopThread = false;
	private TextView seekBarHint;

	private int distanceRangle;

	private LocationManager locationManager;

	/**
	 * Keeps the screen's intent, to which the hotel results and the bundle are attached before
	 * switching screens.
	 */
	public HotelSearchView(MainActivity context, Intent intent) {
		super(context, intent);
		this.intent = getIntent();
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_reacher;
	}

	@Override
	protected void initContent() {
		chooseCityId = null;
		hotelSearchView = this;
		
		hotelTabHost = (TabHost) findViewById(R.id.hotel_tabHost);
		hotelTabHost.setup();

		// add tab
		addTab(
				new String[] { TABHOST_GENERALLY_TAG, TABHOST_NEARLY_TAG },
				new String[] {
						getStringResource(R.string.hotel_generally_search),
						getStringResource(R.string.hotel_nearly_search) });

		hotelTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		hotelTabWidget.setStripEnabled(false);
		hotelTabHost.setOnTabChangedListener(this);

		generallyView = hotelTabWidget.getChildTabViewAt(0);
		nearlyView = hotelTabWidget.getChildTabViewAt(1);

		setWidgetStyle(new View[] { generallyView,
				nearlyView });

		setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
	}

	/**
	 * tag and indicator are parallel arrays. If one tab fails to be added, the error is logged and
	 * the remaining tabs are still added.
	 */
	private void addTab(String[] tag, String[] indicator) {
		for (int i = 0; i < tag.length; i++) {
			try {
				hotelTabHost.addTab(hotelTabHost.newTabSpec(tag[i])
						.setIndicator(indicator[i]).setContent(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called once per tab, in the order the tabs were added. It relies on isHasLoaded alternating:
	 * the first call inflates both layouts, binds every view and listener, and returns the general
	 * layout. The second call returns the already-built nearby layout.
	 */
	public View createTabContent(String tag) {
		ScrollView retView = null;

		if (!isHasLoaded) {
			LayoutInflater inflater = main.getLayoutInflater();
			// 普通层
			retView = (ScrollView) inflater.inflate(
					R.layout.hotel_generally_search, null);
			// 附近层
			layout = (ScrollView) inflater
					.inflate(R.layout.hotel_nearly_search, null);
			intoDateTvGen = (TextView) retView
					.findViewById(R.id.hotel_into_date_generally);
			outDateTvGen = (TextView) retView
					.findViewById(R.id.hotel_out_date_generally);
			priceTvGen = (TextView) retView.findViewById(R.id.hotel_price_genenally);
			starTvGen = (TextView) retView.findViewById(R.id.hotel_star_genenally);
			
			intoDateTv = (TextView) layout.findViewById(R.id.hotel_into_date);
			outDateTv = (TextView) layout.findViewById(R.id.hotel_out_date);
			priceTv = (TextView) layout.findViewById(R.id.hotel_price);
			starTv = (TextView) layout.findViewById(R.id.hotel_star);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			String dateStr = simpleDateFormat.format(intoCalendar.getTime());
			// Moves check-out one day ahead of check-in, so the default stay is one night: a
			// check-in on the 10th shows check-out on the 11th.
			outCalendar.add(Calendar.DAY_OF_MONTH, 1);
			String outCalendarStr = simpleDateFormat.format(outCalendar
					.getTime());
			intoDateTvGen.setText(dateStr);
			outDateTvGen.setText(outCalendarStr);
			
			intoDateTv.setText(dateStr);
			outDateTv.setText(outCalendarStr);
			
			// Rows present in both layouts. The general layout also gets the city and location
			// rows below.
			int[] defauIds = new int[] { R.id.hotel_into_date_layout,
					R.id.hotel_out_date_layout, R.id.hotel_price_layout,
					R.id.hotel_star_layout };
			// Both layouts send clicks to onClick, which tells them apart only by view id. So the
			// same row id runs the same case in either tab.
			bundleLinearlayoutOnClick(layout, defauIds);
			bundleLinearlayoutOnClick(retView, defauIds);
			((Button) layout.findViewById(R.id.hotel_query))
					.setOnClickListener(this);
			
			int[] defauIdsGen = new int[]{R.id.hotel_city_layout,R.id.hotel_location_layout};
			bundleLinearlayoutOnClick(retView, defauIdsGen);
			((Button) retView.findViewById(R.id.hotel_query))
					.setOnClickListener(this);
			((Button) layout.findViewById(R.id.hotel_query))
					.setOnClickListener(this);
			hotelNameEt = (EditText) retView.findViewById(R.id.hotel_name_search);
			
			cityTv = (TextView) retView.findViewById(R.id.hotel_cityName);
			hotelLocationTv = (TextView) retView.findViewById(R.id.hotel_location);
			
			seekBarHint = (TextView) layout.findViewById(R.id.seekBarHint);
			seekBarHint.setText(getStringResource(R.string.hotel_seekBar_start));
			seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
			seekBar.setOnSeekBarChangeListener(this);
			isGenerallySearch = true;
			isHasLoaded = true;
		} else {
			retView = layout;
			isGenerallySearch = false;
			isHasLoaded = false;
		}
		return retView;
	}

	private String getStringResource(int id) {
		return this.getResources().getString(id);
	}

	private void showToast(String text) {
		Toast.makeText(this.main, text, Toast.LENGTH_LONG).show();
	}

	private void setWidgetStyle(View[] views) {
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			// Scales tab sizes to screen height relative to 800 px. On a 1280 px screen the factor
			// is 1.6, giving height 96 and padding 8 top and 11 bottom.
			float factor = Global.SIZE.y / 800f;

			TextView textView = (TextView) view.findViewById(android.R.id.title);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, (int) (5 * factor), 0, (int) (7 * factor));
			view.getLayoutParams().height = (int) (60 * factor);
		}
	}

	/**
	 * Index 0 is the general tab's background and index 1 the nearby tab's.
	 */
	private void setWidgetBackground(int backImages[]) {
		generallyView.setBackgroundDrawable(getResources().getDrawable(backImages[0]));
		nearlyView.setBackgroundDrawable(getResources().getDrawable(backImages[1]));
	}

	/**
	 * Keeps isGenerallySearch in step with the visible tab and swaps the backgrounds so tab_2 sits
	 * on the selected tab.
	 */
	public void onTabChanged(String tabId) {
		if (TABHOST_GENERALLY_TAG.equals(tabId)) {
			isGenerallySearch = true;
			setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
		} else {
			isGenerallySearch = false;
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab_2 });
		}
	}

	@Override
	public boolean isTopView() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_city_layout:
			sectionId=null;
			bizSectionId=null;
			// Area ids belong to the old city, so they are cleared before choosing a new one. The
			// reply comes back with request code 1.
			main.startContentViewForResult(CitySelectView.class, getIntent(),1);
			break;
		case R.id.hotel_location_layout:
			String cityId = chooseCityId;
			// An area can only be chosen after a city is both stored and shown.
			if(cityId == null || "".equals(cityTv.getText().toString().trim())){
				showToast(getResources().getString(R.string.hotel_please_choose_city));
				break;
			}
			main.startContentViewForResult(HotelLocationView.class, getIntent(),2);
			break;
		case R.id.hotel_into_date_layout:
			this.whichDateBut = 0;
			showDatePicker(intoCalendar);
			break;
		case R.id.hotel_out_date_layout:
			this.whichDateBut = 1;
			showDatePicker(outCalendar);
			break;
		case R.id.hotel_price_layout:
			// The nearby-tab label is passed first, since showDialog compares it by identity with
			// priceTv.
			showDialog(priceTv,priceTvGen,getResources().getStringArray(R.array.hotel_price));
			break;
		case R.id.hotel_star_layout:
			showDialog(starTv,starTvGen,getResources().getStringArray(R.array.hotel_star));
			break;
		case R.id.hotel_query:
			cityId1 = chooseCityId;
			// Only the general search needs a city; a nearby query proceeds without one.
			if (cityId1 == null && isGenerallySearch) {
				showToast(getResources().getString(R.string.hotel_pleaseChoiceCity));
				break;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Dates are read from the nearby tab's labels. intoDateListener writes both tabs'
			// labels together, so they hold the same text.
			String intoString = intoDateTv.getText().toString();
			String outSring = outDateTv.getText().toString();
			Date intoDate = null;
			Date outDate = null;
			try {
				intoDate = simpleDateFormat.parse(intoString);
				outDate = simpleDateFormat.parse(outSring);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date currentDate = new Date();
			// Parsed dates fall at midnight, so today's check-in passes: midnight plus 24 h is
			// still after the current time. Yesterday plus 24 h is this midnight, which is before
			// the current time, so it is rejected.
			if (intoDate.getTime()+oneDayNumber<currentDate.getTime()) {
				showToast(getStringResource(R.string.hotel_into_date_big));
				break;
			}
			// Zero-night stays are rejected.
			if (outDate.getTime()==intoDate.getTime()) {
				showToast(getResources().getString(R.string.hotel_error_into_eques_out));
				break;
			}
			// Check-out is compared with the exact current time, so a check-out dated today
			// (midnight) is already in the past.
			if (outDate.getTime()<currentDate.getTime()) {
				showToast(getStringResource(R.string.hotle_out_date_big));
				break;
			}
			if (intoDate.getTime()>outDate.getTime()) {
				showToast(getStringResource(R.string.hotel_into_big_out));
				break;
			}
			// Check-out must lie within 61 days of the current time.
			if(outDate.getTime()>(currentDate.getTime()+oneDayNumber*61)){
				showToast(getResources().getString(R.string.hotel_error_out_too_big));
				break;
			}
			comeDate = intoDateTv.getText().toString().trim();
			leaveDate = outDateTv.getText().toString().trim();
			String price = priceTv.getText().toString().trim();
			String starRated = starTv.getText().toString().trim();
			String hotelKeySearch = null;
			if(isGenerallySearch){
				hotelKeySearch = hotelNameEt.getText().toString().trim();
			}
			String distance = null;
			// The hint text holds the distance. "10km" becomes "10000m" so that dropping the last
			// character for the radius gives a number, e.g. "2000m" becomes "2000".
			if(seekBar!=null){
				distance = seekBarHint.getText().toString().trim();
				if("10km".equalsIgnoreCase(distance)){
					distance = "10000m";
				}
			}
			// Maps the shown price label to a "min,max" range. Any other label falls back to
			// "0,100000".
			if(price.equals(getResources().getString(R.string.hotel_lower_two_hundred))){
				price = "0,200";
			}else if(price.equals(getResources().getString(R.string.hotel_between_two_tree_hundred))){
				price = "200,300";
			}else if(price.equals(getResources().getString(R.string.hotel_between_tree_five_hundred))){
				price = "300,500";
			}else if(price.equals(getResources().getString(R.string.hotel_between_five_eight_hundred))){
				price = "500,800";
			}else if(price.equals(getResources().getString(R.string.hotel_more_eight_hundred))){
				price = "800,100000";
			}else{
				price = "0,100000";
			}
			
			// "All" becomes null so no star parameter is sent. Other recognised labels become the
			// id pair sent as starRatedId.
			if(starRated.equals(getResources().getString(R.string.hotel_all))){
				starRated = null;
			}else if(starRated.equals(getResources().getString(R.string.hotel_two_rating))){
				starRated = "152,63";
			}else if(starRated.equals(getResources().getString(R.string.hotel_tree_rating))){
				starRated = "3,78";
			}else if(starRated.equals(getResources().getString(R.string.hotel_four_rating))){
				starRated = "2,77";
			}else if(starRated.equals(getResources().getString(R.string.hotel_five_rating))){
				starRated = "1,76";
			}
			
			keys.clear();
			values.clear();
			keys.add("page");
			values.add("1");
			keys.add("sortType");
			values.add("3");
			keys.add("comeDate");
			values.add(comeDate);
			keys.add("leaveDate");
			values.add(leaveDate);
			keys.add("priceRange");
			values.add(price);
			
			if(starRated!=null){
				keys.add("starRatedId");
				values.add(starRated);
			}
			// A nearby query sends the radius and two empty coordinate entries, which run() fills
			// once a position is known.
			if (!isGenerallySearch) {
				keys.add("radius");
				values.add(distance.substring(0,distance.length()-1));
				
				keys.add("latitude");
				values.add("");
				keys.add("longitude");
				values.add("");
			} else {
				// A general query always sends cityId. keyword and searchFields are sent only when
				// a name was typed, and at most one of sectionId or bizSectionId is sent, with
				// sectionId preferred.
				keys.add("cityId");
				values.add(cityId1);		
				if (!"".equals(hotelKeySearch) && hotelKeySearch != null) {
					keys.add("keyword");
					values.add(hotelKeySearch);
					keys.add("searchFields");
					values.add("hotelName");
				}
				// 添加商圈和区域id
				if (sectionId != null) {
					keys.add("sectionId");
					values.add(sectionId);
				} else if (bizSectionId != null) {
					keys.add("bizSectionId");
					values.add(bizSectionId);
				}
			}
			
			// Both query paths below send HotelApi.keyArr and HotelApi.valueArr, not keys and
			// values directly.
			paramAssignment(keys, values);

			// Carries the stay dates, price range and star choice to the list or map screen inside
			// the bundle.
			hotelOrderInfo = new HotelOrderInfo();
			hotelOrderInfo.setIntoDate(comeDate);
			hotelOrderInfo.setOutDate(leaveDate);
			hotelOrderInfo.setPriceRange(price);
			hotelOrderInfo.setStarRate(starRated);
			
			// Matched by doShowLoading(true) in each onHandleMessage branch.
			doShowLoading(false);
			if (isGenerallySearch) {
				// The network query runs off the main thread. Results travel on the intent, and
				// the outcome comes back through the handler as MSG_SUEECESS or MSG_ERROR.
				new Thread() {
					public void run() {
						try {
							ArrayList<Hotel> hotels = HotelApi.checkHotel(main,
									HotelApi.keyArr, HotelApi.valueArr);
							intent.putExtra("hotels", hotels);
							Message message = handler.obtainMessage();
							message.what = MSG_SUEECESS;
							handler.sendMessage(message);
						} catch (TRException e) {
							Message message = handler.obtainMessage();
							message.what = MSG_ERROR;
							handler.sendMessage(message);
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				if (!isGenerallySearch) {
					// Starts the location lookup; the thread started below waits for its result.
					assignment2LongitateLatitude();
				}
				// On the nearby path hotelOrderInfo goes into the bundle now. On the general path
				// it is added in the MSG_SUEECESS handler.
				bundle.putSerializable("hotelOrderInfo",hotelOrderInfo);
				new Thread(this).start();
			}
			break;
		}
	}

	/**
	 * 显示时间选择dialog
	 * 
	 * @param calendar
	 */
	private void showDatePicker(Calendar calendar) {
		// Every picker uses intoDateListener. whichDateBut is set before this call, and the dialog
		// opens on the given calendar's date.
		new DatePickerDialog(
				main,
				intoDateListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 更新日期
	 * 
	 * @param tv
	 * @param calendar
	 */
	private void updateDate(TextView tv, Calendar calendar) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		tv.setText(simpleDateFormat.format(calendar.getTime()));
	}

	/**
	 * 时间选择监听器
	 */
	private DatePickerDialog.OnDateSetListener intoDateListener = new DatePickerDialog
			.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Picking a check-in also sets check-out to the next day. Calendar.getInstance is
			// lenient, so the 31st plus one rolls over to the 1st of the next month.
			if (whichDateBut == 0) {
				intoCalendar.set(Calendar.YEAR, year);
				intoCalendar.set(Calendar.MONTH, monthOfYear);
				intoCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				HotelSearchView.this.updateDate(intoDateTvGen, intoCalendar);
				HotelSearchView.this.updateDate(intoDateTv, intoCalendar);
				
				outCalendar.set(Calendar.YEAR, year);
				outCalendar.set(Calendar.MONTH, monthOfYear);
				outCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
				
				HotelSearchView.this.updateDate(outDateTvGen, outCalendar);
				HotelSearchView.this.updateDate(outDateTv, outCalendar);
			} else if (whichDateBut == 1) {
				outCalendar.set(Calendar.YEAR, year);
				outCalendar.set(Calendar.MONTH, monthOfYear);
				outCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				HotelSearchView.this.updateDate(outDateTvGen, outCalendar);
				HotelSearchView.this.updateDate(outDateTv, outCalendar);
			}
		}
	};

	
	/**
	 * tv is compared by identity with priceTv. That decides which remembered choice preselects the
	 * list and which counter the pick updates. Both tabs' labels, tv and otherTv, get the chosen text.
	 */
	private void showDialog(final TextView tv,final TextView otherTv,final String[] items) {
		if(tv == priceTv){
			showCount = choosePriceCount;
		}else{
			showCount = chooseStarRatingCount ;
		}
		new AlertDialog.Builder(new ContextThemeWrapper(main, R.style.AlertDialogCustom)).setSingleChoiceItems(
				items, showCount, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(tv==priceTv){
							choosePriceCount=which;
						}else{
							chooseStarRatingCount=which;
						}
						tv.setText(items[which]);
						otherTv.setText(items[which]);
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Each id must name a LinearLayout inside layout, and each gets this view as its click
	 * listener.
	 */
	private void bundleLinearlayoutOnClick(ScrollView layout,int[] ids){
		for(int i=0;i<ids.length;i++){
			((LinearLayout) layout.findViewById(ids[i]))
			.setOnClickListener(this);
		}
	}

	/**
	 * Updates the hint and distanceRangle together. For example, progress 0 gives 500 m and
	 * progress 18 gives 9500 m.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		seekBar.setSecondaryProgress(0);
		
		if(progress == DISTANCE_LENGTH){
			this.seekBarHint.setText(getStringResource(R.string.hotel_seekBar_end));
		}else{
			this.distanceRangle = 500*(progress+1);
			this.seekBarHint.setText(String.valueOf(500*(progress+1))+"m");
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Codes posted by the worker threads through handler and handled on the main thread in
	 * onHandleMessage.
	 */
	public static final int MSG_SUEECESS	= 0x01;
	public static final int MSG_ERROR		= 0x02;
	public static final int	MSG_SUEECESS_MAP= 0x03;
	public static final int	MSG_STOP_THREAD	= 0x04;
	
	/**
	 * Success attaches the bundle, marked as a general search, and opens the list screen. An error
	 * shows HotelApi.errorInfo once and clears it, or shows a generic message if none is set. The
	 * map result attaches the bundle and opens the map screen.
	 */
	protected void onHandleMessage(Message message) {
		switch (message.what) {
		// 显示列表
		case MSG_SUEECESS:
			doShowLoading(true);
			bundle.putBoolean("isGenerallySearch", true);
			bundle.putSerializable("hotelOrderInfo", hotelOrderInfo);
			getIntent().putExtra("bundle",bundle);
			main.startContentView(HotelListView.class, this.intent);
			break;
		case MSG_ERROR:
			doShowLoading(true);
			if(HotelApi.errorInfo!=null){
			Toast.makeText(this.main,HotelApi.errorInfo,Toast.LENGTH_LONG).show();
			HotelApi.errorInfo = null;
			}else{
				Toast.makeText(this.main,this.getResources().getString(R.string.hotel_service_conn_failed),Toast.LENGTH_LONG).show();
			}
			break;
		case MSG_SUEECESS_MAP:
			doShowLoading(true);
			intent.putExtra("bundle",bundle);
			main.startContentView(HotelOrderShowMapView.class,intent);
		case MSG_STOP_THREAD:
			doShowLoading(true);
		}
	}

	/**
	 * Resets both coordinates to 0 so run() waits for a fresh fix, then starts the GPS task with a
	 * 10000 timeout argument. On timeout, the stop flag ends the current polling thread and the
	 * user is asked whether to continue. On a fix, do_gps resolves it.
	 */
	public void assignment2LongitateLatitude() {
		latitude = 0;
		longitude = 0;
		isStopThread = false;
		new HotelGpsTask(this.main, new HotelGpsTaskCallBack() {

			public void gpsConnectedTimeOut() {
				isStopThread  = true;
				showNoAccurateDialog();
			}

			public void gpsConnected(HotelGpsTask.GpsData gpsData) {
				do_gps(gpsData);
			}

		}, 10000).execute();
	}

	/**
	 * Second step of the fallback chain: a GPS failure leads here, and a failure here goes on to
	 * do_wifi. A null result means the lookup threw or returned nothing.
	 */
	protected void do_apn() {
		new AsyncTask<Void, Void, String>() {

			HotelIAddressTask.MLocation location;
			@Override
			protected String doInBackground(Void... params) {
				location = null;
				try {
					location = new HotelAddressTask(HotelSearchView.this.main,0).doApnPost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return location==null?null:location.toString();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					do_wifi();
				} else {
					// Longitude is written before latitude. run() polls only the volatile
					// latitude, so once it sees a non-zero value, longitude is already visible to
					// it.
					longitude = location.Longitude;
					latitude = location.Latitude;
					this.cancel(true);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * First step of the chain. It sends the GPS coordinates to HotelAddressTask and, on success,
	 * stores that task's coordinates.
	 */
	private void do_gps(final HotelGpsTask.GpsData gpsData) {
		new AsyncTask<Void, Void, String>() {
			HotelIAddressTask.MLocation location = null;
			@Override
			protected String doInBackground(Void... params) {
				try {
					location = new HotelAddressTask(HotelSearchView.this.main,2).doGpsPost(
							gpsData.getLatitude(), gpsData.getLongitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return location==null?null:location.toString();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					longitude = location.Longitude;
					latitude = location.Latitude;
				} else {
					do_apn();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Last step of the chain. If it fails too, no coordinates are written and run() waits until
	 * its count runs out.
	 */
	private void do_wifi() {
		new AsyncTask<Void, Void, String>() {
			HotelIAddressTask.MLocation location = null;
			@Override
			protected String doInBackground(Void... params) {
				try {
					location = new HotelAddressTask(HotelSearchView.this.main,1).doWifiPost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return location==null?null:location.toString();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					longitude = location.Longitude;
					latitude = location.Latitude;
					this.cancel(true);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		// The field is null until the tabs have been built.
		if(hotelNameEt!=null){
			hotelNameEt.clearFocus();
		}
		super.onResume();
	}
	
	@Override
	protected void onContentResult(int requestCode, int resultCode,Intent data) {
		if(requestCode == 1){
			if(data!=null){
				City city = (City) data.getSerializableExtra("city");
				if(city!=null){
					cityTv.setText(city.getCityName());
					chooseCityId = city.getCityId();
					hotelLocationTv.setText("");
					sectionId = null;
					bizSectionId = null;
				}
			}
		}else if(requestCode == 2){
			if(data!=null){
				hotelLocationTv.setText(data.getStringExtra("location"));
			}
		}
	}

	/**
	 * Shown after a GPS timeout. "Yes" clears the stop flag, starts a new polling thread and runs
	 * the network chain. "No" marks the choice and shows the loading state as finished.
	 */
	protected void showNoAccurateDialog() {
		new AlertDialog.Builder(main)
				.setTitle(R.string.confirm)
				.setMessage(R.string.hotel_location_no_accurate)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isStopThread = false;
								doShowLoading(false);
								Thread thread = new Thread(HotelSearchView.this);
								thread.start();
								HotelSearchView.this.do_apn();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isChooseNotContinue = true;
								HotelSearchView.this.doShowLoading(true);
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Polls the static latitude every 100 ms until it is non-zero, then sends the nearby query. It
	 * ends early on the stop flag or when the wait count is used up.
	 */
	public void run() {
		// 每100毫秒检查一次是否已得到经纬度
		while (latitude == 0) {
			if (isStopThread) {
				Message message = handler.obtainMessage();
				message.what = MSG_STOP_THREAD;
				handler.sendMessage(message);
				return;
			}
			if (getLatLonCount != 10000) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getLatLonCount++;
				continue;
			}
			// After a declined continue, the flag is reset and no error is shown. Otherwise a
			// location-failure message is posted.
			if (isChooseNotContinue) {
				isChooseNotContinue = false;
			} else {
				HotelApi.errorInfo = getResources().getString(R.string.hotel_location_fail);
				getLatLonCount = 0;
				Message message = handler.obtainMessage();
				message.what = MSG_ERROR;
				handler.sendMessage(message);
			}
			return;
		}
		// Reset so the next nearby query gets the full wait.
		getLatLonCount = 0;
		try {
			// 给经纬度赋值key和value
			HotelApi.keyArr[HotelApi.keyArr.length - 2] = "latitude";
			HotelApi.valueArr[HotelApi.keyArr.length - 2] = String.valueOf(latitude);
			HotelApi.keyArr[HotelApi.keyArr.length - 1] = "longitude";
			HotelApi.valueArr[HotelApi.keyArr.length - 1] = String.valueOf(longitude);
			ArrayList<Hotel> hotels = HotelApi.checkHotel(main, HotelApi.keyArr, HotelApi.valueArr);
			intent.putExtra("hotels", hotels);
			Message message = handler.obtainMessage();
			message.what = MSG_SUEECESS_MAP;
			handler.sendMessage(message);
		} catch (TRException e) {
			Message message = handler.obtainMessage();
			message.what = MSG_ERROR;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * Set by onClick on every query that passes the date checks.
	 */
	public static String comeDate = null;
	public static String leaveDate = null;
}
