/*
 * Builds a hotel search screen with two tabs: a general search by city, name, area, dates, price
 * and star rating, and a nearby search by dates, price, star rating and a radius around the
 * current position. Both tab views are inflated together, and their date, price and star fields
 * are kept showing the same values. The query button checks the dates, turns the chosen labels
 * into request parameters and passes them to paramAssignment. A general search then calls
 * HotelApi.checkHotel on a worker thread, while a nearby search first starts a location lookup and
 * then runs this object's run() loop, which waits for a latitude before searching. Results return
 * through the handler to onHandleMessage, which opens the list view or the map view.
 */
package com.bravodex.turboradio.hotel;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.common.City;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.CitySelectView;
import com.bravodex.turboradio.main.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HotelSearchView extends HotelContentView implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener, SeekBar.OnSeekBarChangeListener,
		Runnable {
	/**
	 * Set to the current instance in initContent so other code can reach the live search view
	 * through a static field.
	 */
	public static HotelSearchView hotelSearchView;
	/**
	 * City id chosen in CitySelectView; set in onContentResult and reset to null in initContent.
	 * Both the location picker and the general query refuse to proceed while it is null.
	 */
	protected static String chooseCityId;
	String cityId1;
	
	private TextView intoDateTv, intoDateTvGen;
	private TextView outDateTv, outDateTvGen;
	private TextView priceTv, priceTvGen;
	private TextView starTv, starTvGen;
	private TextView hotelLocationTv;
	private TextView cityTv;
	private EditText hotelNameEt;
	private TextView seekBarHint;
	private SeekBar seekBar;
	/**
	 * Radius in metres that onProgressChanged keeps in step with the seek bar. The query reads the
	 * radius from seekBarHint's text, not from this field.
	 */
	private int distanceRangle;
	
	private Calendar intoCalendar = Calendar.getInstance();
	private Calendar outCalendar = Calendar.getInstance();
	/**
	 * Selects which calendar intoDateListener writes to: 0 for check-in, 1 for check-out. onClick
	 * sets it just before it opens the picker.
	 */
	private int whichDateBut = 0;
	
	/**
	 * True while the general tab is selected; decides which parameters the query sends and which
	 * search path it takes.
	 */
	private boolean isGenerallySearch = true;
	public static final String imageBaseUrl="http://ustatic.17u.cn/hotel";
	/**
	 * Milliseconds in one day (86,400,000), used for the date range checks in onClick.
	 */
	long oneDayNumber=1000 * 60 * 60 * 24;
	
	private TabHost hotelTabHost;
	private static final String TABHOST_GENERALLY_TAG = "generallySearch";
	private static final String TABHOST_NEARLY_TAG = "nearlySearch";
	private TabWidget hotelTabWidget;
	private View generallyView, nearlyView;
	
	/**
	 * Parameter names and values rebuilt in parallel on every query. Index i of keys pairs with
	 * index i of values.
	 */
	ArrayList<String> keys = new ArrayList<String>();
	ArrayList<String> values = new ArrayList<String>();
	
	/**
	 * Static query state. comeDate and leaveDate are written on each query. sectionId and
	 * bizSectionId are cleared whenever a new city is chosen or the city picker is opened.
	 */
	public static String comeDate = null, leaveDate = null, sectionId = null,
			bizSectionId = null;
	
	/**
	 * Toggles between the two createTabContent calls: the first call inflates both tabs and sets
	 * it, the second returns the already inflated nearby view and clears it.
	 */
	private boolean isHasLoaded = false;
	ScrollView layout = null;

	Bundle bundle = new Bundle();
	Intent intent = getIntent();
	/**
	 * Counts 100 ms sleeps in run(). At 10000 sleeps, about 1000 seconds, the wait ends with a
	 * location failure.
	 */
	int getLatLonCount = 0;
	private int choosePriceCount = 0, chooseStarRatingCount = 0,
			showCount = 0;

	private static final int DISTANCE_LENGTH = 19;// 滑动条的长度设置
	/**
	 * Set when the user declines to continue in the inaccurate location dialog, so run() skips its
	 * failure message once.
	 */
	private boolean isChooseNotContinue = false;// 在定位不准确对话框中点击否时为true
	protected boolean isStopThread = false;// 是否停止线程循环，当GPS出现超时的时候，停止查询线程

	public static final int MSG_STOP_THREAD = 0x04;// 停止循环线程

	public static final int MSG_SUEECESS = 1;
	public static final int MSG_ERROR = 2;
	public static final int MSG_SUEECESS_MAP = 3;// 成功发送地图信息
	
	LocationManager lm;
	Location location;
	LocationListener locationListener;
	private LocationManager locationManager;

	public static double longitude = 0;
	/**
	 * Written by the location callbacks and read by the run() polling thread. volatile makes a new
	 * value visible to that loop. Zero means no position yet.
	 */
	public static volatile double latitude = 0;
	HotelOrderInfo hotelOrderInfo;

	public HotelSearchView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_reacher;
	}

	@Override
	protected void initContent() {
		// 订单搜索查询对象初始化
		chooseCityId = null;
		// Resetting chooseCityId forces a fresh city choice each time the content is set up.
		hotelSearchView = this;

		// 主页查询tab的初始化
		hotelTabHost = (TabHost) this.findViewById(R.id.hotel_tabHost);
		// setup() must run before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		hotelTabHost.setup();

		addTab(new String[] { TABHOST_GENERALLY_TAG, TABHOST_NEARLY_TAG },
				new String[] { getStringResource(R.string.hotel_generally_search),
						getStringResource(R.string.hotel_nearly_search) });

		hotelTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		hotelTabWidget.setStripEnabled(false);
		hotelTabHost.setOnTabChangedListener(this);

		// The indicator views exist only after addTab, so styling and backgrounds are applied
		// after the tabs are added.
		generallyView = hotelTabWidget.getChildTabViewAt(0);
		nearlyView = hotelTabWidget.getChildTabViewAt(1);

		setWidgetStyle(new View[] { generallyView, nearlyView });
		setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
	}

	private void addTab(String[] tag, String[] indicator) {
	
		// Each tag is paired with the indicator at the same index. A failure on one tab is printed
		// and the loop moves on to the next.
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
	 * 
	 * 名称：创建标签对应的view时调用，两个view在第一次调用时一起创建
	 * 
	 */

	@Override
	public View createTabContent(String tag) {
		ScrollView view;
		// The first call inflates both layouts and binds every widget, so the fields for either
		// tab are ready even before the nearby tab is built.
		if (!isHasLoaded) {
			LayoutInflater inflater = main.getLayoutInflater();
			view = (ScrollView) inflater
					.inflate(R.layout.hotel_generally_search, null);
			layout = (ScrollView) inflater.inflate(
					R.layout.hotel_nearly_search, null);
			intoDateTvGen = (TextView) view
					.findViewById(R.id.hotel_into_date_generally);
			outDateTvGen = (TextView) view
					.findViewById(R.id.hotel_out_date_generally);
			priceTvGen = (TextView) view.findViewById(R.id.hotel_price_genenally);
			starTvGen = (TextView) view.findViewById(R.id.hotel_star_genenally);
			intoDateTv = (TextView) layout.findViewById(R.id.hotel_into_date);
			outDateTv = (TextView) layout.findViewById(R.id.hotel_out_date);
			priceTv = (TextView) layout.findViewById(R.id.hotel_price);
			starTv = (TextView) layout.findViewById(R.id.hotel_star);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(intoCalendar.getTime());
			// Check-out starts one day after check-in. For example, when opened on 2 March the
			// fields show 2 March and 3 March.
			outCalendar.add(Calendar.DAY_OF_MONTH, 1);
			String outDate = sdf.format(outCalendar.getTime());

			intoDateTvGen.setText(date);
			outDateTvGen.setText(outDate);

			intoDateTv.setText(date);
			outDateTv.setText(outDate);

			// 给日期、价格、星级选择添加点击事件
			int[] layoutIds = new int[] { R.id.hotel_into_date_layout,
					R.id.hotel_out_date_layout, R.id.hotel_price_layout,
					R.id.hotel_star_layout };
			// Date, price and star rows on both tabs share this object as their click listener.
			// onClick tells them apart only by view id, so the same ids in both layouts lead to
			// the same handling.
			bundleLinearlayoutOnClick(layout, layoutIds);
			bundleLinearlayoutOnClick(view, layoutIds);
			((Button) layout.findViewById(R.id.hotel_query)).setOnClickListener(this);

			// 给普通查询添加事件
			bundleLinearlayoutOnClick(view, new int[] { R.id.hotel_city_layout,
					R.id.hotel_location_layout });
			((Button) view.findViewById(R.id.hotel_query)).setOnClickListener(this);
			((Button) layout.findViewById(R.id.hotel_query)).setOnClickListener(this);

			hotelNameEt = (EditText) view.findViewById(R.id.hotel_name_search);
			cityTv = (TextView) view.findViewById(R.id.hotel_cityName);
			hotelLocationTv = (TextView) view.findViewById(R.id.hotel_location);

			seekBarHint = (TextView) layout.findViewById(R.id.seekBarHint);
			seekBarHint.setText(getStringResource(R.string.hotel_seekBar_start));
			seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
			seekBar.setOnSeekBarChangeListener(this);
			
			isGenerallySearch = true;
			isHasLoaded = true;
		} else {
			// Second call, for the nearby tag: it returns the layout inflated earlier instead of
			// inflating it again.
			isGenerallySearch = false;
			isHasLoaded = false;
			view = layout;
		}
		return view;
	}

	/**
	 * 
	 * 取得string.xml资源文档里面的key为id的string的value
	 * 
	 * @param id
	 * @return
	 */
	private String getStringResource(int id) {
		return getResources().getString(id);
	}

	/**
	 * 
	 * 名称：Toast的简单封装显示信息
	 * 
	 * @param info
	 */
	private void showToast(String info) {
		Toast toast = Toast.makeText(main, info, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 
	 * 名称：设置tabhost按钮的样式
	 * 
	 * @param views
	 */
	private void setWidgetStyle(View[] views) {
		// 对标签风格进行设置
		for (int i = 0; i < views.length; i++) {
			// Scales sizes against an 800 px tall screen. With Global.SIZE.y = 1280, heightY is
			// 1.6, so the tab is 96 px high with 8 px top and 11 px bottom padding.
			float heightY = Global.SIZE.y / 800f;
			TextView tv = (TextView) views[i].findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, (int) (5 * heightY), 0, (int) (7 * heightY));
			views[i].getLayoutParams().height = (int) (60 * heightY);
		}
	}

	/**
	 * 
	 * 名称：控制标签的背景颜色
	 * 
	 * @param imgId
	 *           : 标签的background的值;
	 */
	private void setWidgetBackground(int[] imgId) {
		// Index 0 styles the general tab and index 1 the nearby tab. onTabChanged swaps tab and
		// tab_2 to mark the selected tab.
		generallyView.setBackgroundDrawable(getResources().getDrawable(
				imgId[0]));
		nearlyView.setBackgroundDrawable(getResources().getDrawable(imgId[1]));// 控制标签的背景颜色
	}

	@Override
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
		case R.id.hotel_city_layout:// 城市选择
			sectionId = null;
			bizSectionId = null;
			// Request code 1 is matched in onContentResult to read the chosen city.
			main.startContentViewForResult(CitySelectView.class, getIntent(),
					1);
			break;
		case R.id.hotel_location_layout:// 位置选择
			String cityId = chooseCityId;
			// Needs both a chosen city id and a non-blank city label before the area picker opens.
			// Request code 2 returns the area text.
			if (cityId == null || "".equals(cityTv.getText().toString().trim())) {
				showToast(getResources().getString(
						R.string.hotel_please_choose_city));
				break;
			}
			main.startContentViewForResult(HotelLocationView.class, getIntent(),
					2);
			break;
		case R.id.hotel_into_date_layout:// 入住时间选择
			whichDateBut = 0;
			showDatePicker(intoCalendar);
			break;

		case R.id.hotel_out_date_layout:// 离开时间选择
			whichDateBut = 1;
			showDatePicker(outCalendar);
			break;

		case R.id.hotel_price_layout:// 价格选择
			showDialog(priceTv, priceTvGen,
					getResources().getStringArray(R.array.hotel_price));
			break;

		case R.id.hotel_star_layout:// 星级选择
			showDialog(starTv, starTvGen,
					getResources().getStringArray(R.array.hotel_star));
			break;

		case R.id.hotel_query:// 酒店查询
			// Only the general search needs a city. The nearby search goes ahead with cityId1
			// null.
			cityId1 = chooseCityId;

			if (cityId1 == null && isGenerallySearch) {
				showToast(getResources().getString(
						R.string.hotel_pleaseChoiceCity));
				break;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Dates are read from the nearby tab's fields. intoDateListener and the initial setup
			// write the same text to both tabs, so they match the general tab too.
			String intoDateStr = intoDateTv.getText().toString();
			String outDateStr = outDateTv.getText().toString();

			Date intoDate = null;
			Date outDate = null;
			try {
				intoDate = sdf.parse(intoDateStr);
				outDate = sdf.parse(outDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date currentDate = new Date();

			// The parsed dates are midnight values. Adding one day rejects only check-in dates
			// before today: check-in today gives tomorrow's midnight, which is still after now.
			if (intoDate.getTime() + oneDayNumber < currentDate.getTime()) {
				showToast(getStringResource(R.string.hotel_into_date_big));
				break;
			}
			if (outDate.getTime() == intoDate.getTime()) {
				showToast(getResources().getString(
						R.string.hotel_error_into_eques_out));
				break;
			}
			// Check-out today or earlier fails, because today's midnight is already before now.
			if (outDate.getTime() < currentDate.getTime()) {
				showToast(getStringResource(R.string.hotle_out_date_big));
				break;
			}
			if (intoDate.getTime() > outDate.getTime()) {
				showToast(getStringResource(R.string.hotel_into_big_out));
				break;
			}
			// Check-out may be at most 61 days after the current time.
			if (outDate.getTime() > currentDate.getTime() + oneDayNumber * 61) {
				showToast(getResources().getString(
						R.string.hotel_error_out_too_big));
				break;
			}

			comeDate = intoDateTv.getText().toString().trim();
			leaveDate = outDateTv.getText().toString().trim();
			String priceRange = priceTv.getText().toString().trim();
			String starRatedId = starTv.getText().toString().trim();
			String hotelName = null;
			if (isGenerallySearch) {
				hotelName = hotelNameEt.getText().toString().trim();
			}
			String radius = null;
			if (seekBar != null) {
				// Radius comes from the hint text such as "1500m". Only a hint that reads exactly
				// "10km", ignoring case, is rewritten to metres.
				radius = seekBarHint.getText().toString().trim();

				if ("10km".equalsIgnoreCase(radius)) {// 最大半径换算成米
					radius = "10000m";
				}
			}

			// Maps the shown price label to a "min,max" string. For example, the 200–300 label
			// becomes "200,300". Any label that does not match sends "0,100000".
			if (priceRange.equals(getResources().getString(
					R.string.hotel_lower_two_hundred))) {
				priceRange = "0,200";
			} else if (priceRange.equals(getResources().getString(
					R.string.hotel_between_two_tree_hundred))) {
				priceRange = "200,300";
			} else if (priceRange.equals(getResources().getString(
					R.string.hotel_between_tree_five_hundred))) {
				priceRange = "300,500";
			} else if (priceRange.equals(getResources().getString(
					R.string.hotel_between_five_eight_hundred))) {
				priceRange = "500,800";
			} else if (priceRange.equals(getResources().getString(
					R.string.hotel_more_eight_hundred))) {
				priceRange = "800,100000";
			} else {
				priceRange = "0,100000";
			}
			// The "all" label drops the star parameter. A label that matches none of the cases is
			// sent as its own text.
			if (starRatedId.equals(getResources().getString(
					R.string.hotel_all))) {
				starRatedId = null;
			} else if (starRatedId.equals(getResources().getString(
					R.string.hotel_two_rating))) {
				starRatedId = "152,63";
			} else if (starRatedId.equals(getResources().getString(
					R.string.hotel_tree_rating))) {
				starRatedId = "3,78";
			} else if (starRatedId.equals(getResources().getString(
					R.string.hotel_four_rating))) {
				starRatedId = "2,77";
			} else if (starRatedId.equals(getResources().getString(
					R.string.hotel_five_rating))) {
				starRatedId = "1,76";
			}
			keys.clear();// 参数数据初始化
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
			values.add(priceRange);
			if (starRatedId != null) {
				keys.add("starRatedId");
				values.add(starRatedId);
			}
			// Latitude and longitude are appended last with empty values. run() later writes the
			// real position into the last two slots of HotelApi.keyArr and valueArr.
			if (!isGenerallySearch) {
				keys.add("radius");
				// Strips the trailing unit, so "1500m" becomes "1500" and "10000m" becomes
				// "10000".
				values.add(radius.substring(0, radius.length() - 1));// 由于换成字符串多于单位m，截去单位m
				keys.add("latitude");
				values.add("");
				keys.add("longitude");
				values.add("");
			} else {
				keys.add("cityId");
				values.add(cityId1);
				// A name keyword is sent only when one was typed, together with searchFields so
				// the search matches it against hotel names.
				if (!"".equals(hotelName) && hotelName != null) {
					keys.add("keyword");
					values.add(hotelName);
					keys.add("searchFields");
					values.add("hotelName");
				}
				// sectionId takes precedence. bizSectionId is sent only when no sectionId is set.
				if (sectionId != null) {
					keys.add("sectionId");
					values.add(sectionId);
				} else if (bizSectionId != null) {
					keys.add("bizSectionId");
					values.add(bizSectionId);
				}
			}
			paramAssignment(keys, values);
			hotelOrderInfo = new HotelOrderInfo();
			hotelOrderInfo.setIntoDate(comeDate);
			hotelOrderInfo.setOutDate(leaveDate);
			hotelOrderInfo.setPriceRange(priceRange);
			hotelOrderInfo.setStarRate(starRatedId);
			
			// Shows the loading indicator. Each outcome in onHandleMessage hides it again with
			// doShowLoading(true).
			doShowLoading(false);
			if (isGenerallySearch) {
				new Thread() {
					public void run() {
						try {
							// Network call off the UI thread. Results go into the intent extra,
							// and success or failure is reported to the handler for UI work.
							ArrayList<Hotel> hotels = HotelApi.checkHotel(main,
									HotelApi.keyArr, HotelApi.valueArr);
							intent.putExtra("hotels", hotels);
							Message msg = handler.obtainMessage();
							msg.what = MSG_SUEECESS;
							handler.sendMessage(msg);
						} catch (TRException e) {
							Message message = handler.obtainMessage();
							message.what = MSG_ERROR;
							handler.sendMessage(message);
							e.printStackTrace();
						}
					}
				}.start();
				break;
			}
			if (!isGenerallySearch) {
				// Clear the stop flag before starting the lookup; the GPS timeout callback sets it
				// again to end run().
				isStopThread = false;
				assignment2LongitateLatitude();
			}
			bundle.putSerializable("hotelOrderInfo", hotelOrderInfo);
			// Starts the polling loop in run(), which searches once a latitude arrives.
			new Thread(this).start();
			break;
		}
	}

	/**
	 * 
	 * 名称：选择入住及离开的时间
	 * 
	 * @param calendar
	 */
	private void showDatePicker(Calendar calendar) {
		// The same listener serves both dates; whichDateBut, set by the caller, decides which
		// calendar it changes.
		new DatePickerDialog(main, intoDateListener, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 
	 * 名称：入住时间和离店时间
	 */
	private DatePickerDialog.OnDateSetListener intoDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (whichDateBut == 0) {
				intoCalendar.set(Calendar.YEAR, year);
				intoCalendar.set(Calendar.MONTH, monthOfYear);
				intoCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(intoDateTvGen, intoCalendar);
				updateDate(intoDateTv, intoCalendar);
				// Choosing check-in also moves check-out to the next day. Calendar is lenient by
				// default, so a day of 32 rolls over, and 31 January gives 1 February.
				outCalendar.set(Calendar.YEAR, year);
				outCalendar.set(Calendar.MONTH, monthOfYear);
				outCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
				updateDate(outDateTvGen, outCalendar);
				updateDate(outDateTv, outCalendar);
			} else if (whichDateBut == 1) {
				outCalendar.set(Calendar.YEAR, year);
				outCalendar.set(Calendar.MONTH, monthOfYear);
				outCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(outDateTvGen, outCalendar);
				updateDate(outDateTv, outCalendar);
			}

		}
	};

	/**
	 * 
	 * 名称：具体日期的设置
	 * 
	 * @param tv
	 * @param calendar
	 */
	private void updateDate(TextView tv, Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		tv.setText(sdf.format(calendar.getTime()));
	}

	/**
	 * 
	 * 名称：显示星级和价格对话框
	 * 
	 * @param tv
	 * @param otherTv
	 * @param items
	 */
	private void showDialog(final TextView tv, final TextView otherTv,
			final String[] items) {
		// Compares by reference to tell the price dialog from the star dialog, so each reopens
		// with its own last choice selected.
		if (tv == priceTv) {
			showCount = choosePriceCount;
		} else {
			showCount = chooseStarRatingCount;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(main,
				R.style.AlertDialogCustom));
		builder
				.setSingleChoiceItems(items, showCount,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (tv == priceTv) {
									choosePriceCount = which; // 改变当前脚标
								} else {
									chooseStarRatingCount = which;
								}
								tv.setText(items[which]);
								// Writes the choice to both tabs' fields, so the query, which
								// reads the nearby tab's fields, sees it whichever tab was used.
								otherTv.setText(items[which]);
								dialog.dismiss();
							}
						}).show();
	}

	private void bundleLinearlayoutOnClick(ScrollView layout, int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			((LinearLayout) layout.findViewById(ids[i]))
					.setOnClickListener(this);
		}
	}

	/**
	 * 
	 * 名称：改变滑动条的长度
	 * 
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		seekBar.setSecondaryProgress(0);
		// Progress values below DISTANCE_LENGTH map to (progress + 1) × 500 m. For example,
		// progress 2 gives 1500m. At DISTANCE_LENGTH the end label is shown instead.
		if (progress == DISTANCE_LENGTH) {
			seekBarHint.setText(getStringResource(R.string.hotel_seekBar_end));
		} else {
			distanceRangle = (progress + 1) * 500;
			seekBarHint.setText(String.valueOf((progress + 1) * 500) + "m");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SUEECESS:// 成功以后
			doShowLoading(true);
			bundle.putBoolean("isGenerallySearch", true);
			bundle.putSerializable("hotelOrderInfo", hotelOrderInfo);
			getIntent().putExtra("bundle", bundle);

			// Opens the result list with the intent whose "hotels" extra the worker thread filled.
			main.startContentView(HotelListView.class, intent);
			break;
		case MSG_ERROR:// 失败以后
			doShowLoading(true);
			// Shows the server's error text once and clears it, or a generic connection failure
			// when there is none. run() uses errorInfo to show its location failure message.
			if (HotelApi.errorInfo != null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG)
						.show();
				HotelApi.errorInfo = null;
			} else {
				Toast.makeText(main,
						getResources().getString(R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
			}
			break;
		case MSG_SUEECESS_MAP:
			doShowLoading(true);
			intent.putExtra("bundle", bundle);
			main.startContentView(HotelOrderShowMapView.class, intent);
		case MSG_STOP_THREAD:
			doShowLoading(true);
			break;
		}
	}

	public void assignment2LongitateLatitude() {
		// Zeroing the position first makes run() wait for a fresh fix rather than use an old one.
		longitude = latitude = 0.0;
		new HotelGpsTask(main, new HotelGpsTaskCallBack(){
			@Override
			public void gpsConnectedTimeOut() {// 当gps连接超时的时候调用
				// On GPS timeout the running poll thread is told to stop, and the user is asked
				// whether to continue with a less accurate position.
				isStopThread = true;
				showNoAccurateDialog();
			}

			@Override
			public void gpsConnected(HotelGpsTask.GpsData gpsdata) {
				do_gps(gpsdata);		
			}
			}, 10000L).execute();
	}

	/**
	 * Looks up a position with HotelAddressTask mode 0 in the background. A null result falls back
	 * to do_wifi, the last step after do_gps.
	 */
	protected void do_apn() {
		new AsyncTask<Void, Void, String>() {
			HotelIAddressTask.MLocation location = null;
			

			protected String doInBackground(Void... params) {
				try {
					location = new HotelAddressTask(main, 0).doApnPost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return location == null ? null : location.toString();
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(String result) {
				// A non-null string means location was set, so its coordinates are copied. The new
				// latitude ends the wait in run().
				if (result != null) {
					longitude = location.Longitude;
					latitude = location.Latitude;

					cancel(true);
				}else{
					do_wifi();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Sends the GPS fix to HotelAddressTask mode 2. When that returns nothing, do_apn is tried
	 * next.
	 */
	private void do_gps(final HotelGpsTask.GpsData gpsdata) {
		new AsyncTask<Void, Void, String>() {
			HotelIAddressTask.MLocation location=null;

			protected String doInBackground(Void... params) {
				try {
					location = new HotelAddressTask(main, 2).doGpsPost(gpsdata.getLatitude(), gpsdata.getLongitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return location == null ? null : location.toString();
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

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
	 * Last fallback, HotelAddressTask mode 1. On failure nothing sets the latitude, so run() keeps
	 * waiting until its counter runs out.
	 */
	private void do_wifi() {
		new AsyncTask<Void, Void, String>() {
			 HotelIAddressTask.MLocation location=null;

			protected String doInBackground(Void... params) {
				try {
					location = new HotelAddressTask(main, 1).doWifiPost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return location == null ? null : location.toString();
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					longitude = location.Longitude;
					latitude = location.Latitude;

					cancel(true);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		if (hotelNameEt != null) {
			hotelNameEt.clearFocus();
		}
		super.onResume();
	}

	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// Request codes match onClick: 1 returns a City, and 2 returns the area text.
		if (requestCode == 1) {
			if (data != null) {
				City city = (City) data.getSerializableExtra("city");
				if (city != null) {
					cityTv.setText(city.getCityName());
					chooseCityId = city.getCityId();
					// A new city makes the previously chosen area and section ids invalid, so they
					// are cleared.
					hotelLocationTv.setText("");
					sectionId = null;
					bizSectionId = null;
				}
			}
		} else if (requestCode == 2) {
			if (data != null) {
				hotelLocationTv.setText(data.getStringExtra("location"));
			}
		}
	}

	protected void showNoAccurateDialog() {
		AlertDialog dialog = new AlertDialog.Builder(main).setTitle(
				R.string.confirm).setMessage(R.string.hotel_location_no_accurate).setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Continuing restarts the poll thread with the stop flag cleared and
						// begins the lookup chain at do_apn, skipping GPS.
						isStopThread = false;
						doShowLoading(false);
						Thread thread = new Thread(HotelSearchView.this);
						thread.start();
						do_apn();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isChooseNotContinue = true;
						doShowLoading(true);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void run() {
		// Polls the shared latitude every 100 ms. It leaves early when isStopThread is set or when
		// the counter reaches 10000.
		while (latitude == 0.0) {
			if (isStopThread) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_STOP_THREAD;
				handler.sendMessage(msg);
				return;
			}
			if ((getLatLonCount != 10000)) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				getLatLonCount += 1;
			} else {
				// A pending "no" answer only clears the flag. Otherwise the location failure text
				// is posted through MSG_ERROR.
				if (isChooseNotContinue) {
					isChooseNotContinue = false;
				} else {
					HotelApi.errorInfo = getResources().getString(
							R.string.hotel_location_fail);
					getLatLonCount = 0;
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
				}
				return;
			}
		}

		getLatLonCount = 0;
		try {
			// Writes the position into the last two parameter slots, where onClick placed the
			// empty latitude and longitude entries.
			HotelApi.keyArr[HotelApi.keyArr.length - 2] = "latitude";
			HotelApi.valueArr[HotelApi.keyArr.length - 2] = "" + latitude;
			HotelApi.keyArr[HotelApi.keyArr.length - 1] = "longitude";
			HotelApi.valueArr[HotelApi.keyArr.length - 1] = "" + longitude;
			ArrayList<Hotel> hotels = HotelApi.checkHotel(main,
					HotelApi.keyArr, HotelApi.valueArr);
			intent.putExtra("hotels", hotels);
			Message msg = handler.obtainMessage();
			// Success here opens the map view instead of the list.
			msg.what = MSG_SUEECESS_MAP;
			handler.sendMessage(msg);
		} catch (TRException e) {
			Message message = handler.obtainMessage();
			message.what = MSG_ERROR;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}
}
