/*
 * Shows one hotel's detail screen inside the main activity. initContent fetches the hotel detail
 * on a worker thread and posts a message, and onHandleMessage then builds a three-tab host whose
 * content this class creates itself. Each tab inflates its layout lazily in createTabContent and
 * fills the address, star rating, image gallery and a list from the fetched detail, while the
 * comments tab starts its own fetch. onTabChanged retitles the shared header views and recolours
 * the tabs, which relies on settingTabWidget having captured the three tab views. Gallery clicks
 * and the next button open a full-screen gallery of enlarged image URLs, and the map button opens
 * a map view.
 */
package com.branoren.turboradio.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.api.HotelDetail;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.news.NewsPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelDetailView extends HotelContentView implements TabHost.TabContentFactory,TabHost.OnTabChangeListener{
	/**
	 * Shared by all instances and reassigned from the main activity on every createTabContent
	 * call.
	 */
	private static LayoutInflater inflater = null; 
	HotelOrderDetailListViewAdapter adapter;
	//酒店name
	private TextView tvHotelName;
	
	private TabHost reachTabHost;
	
	private LinearLayout ticketTitleLayout;
	private LinearLayout listLayout;
	private TabWidget tabWidget;
	
	private View tabView1;
	private View tabView2;
	private View tabView3;
	
	/**
	 * Static, so the hotel outlives a single instance; initContent replaces it only when the
	 * intent carries a "mapLoadData" hotel, otherwise the last one set is used for the detail
	 * request.
	 */
	static Hotel hotel = null;
	/**
	 * Starts empty and is replaced by the worker thread in initContent; tab content reads it only
	 * after MSG_DETAIL_INIT arrives.
	 */
	private HotelDetail detail = new HotelDetail();
	/**
	 * Local big-image paths collected by MSG_BIG_PIC messages, indexed by msg.arg1.
	 */
	private String[] imgs = null;
	private LinearLayout layout;
	TextView tvTitleOne;
	TextView tvTitleTwo;
	TextView tvTitleTree; 
	/**
	 * The gallery selection is kept between GALLERY_START_OFFSET and the image count minus
	 * GALLERY_OVER_OFFSET; see the selection listener in createTabContent.
	 */
	private final static int GALLERY_START_OFFSET=3;
	private final static int GALLERY_OVER_OFFSET=4;
	
	RatingBar ratingBar;
	
	/**
	 * Handler codes 1 to 4; any other code reaching onHandleMessage is handled as an image adapter
	 * refresh.
	 */
	private static final int MSG_DETAIL_INIT = 0x1;
	private static final int MSG_BIG_PIC = MSG_DETAIL_INIT+1;
	private static final int MSG_COMMENT = MSG_BIG_PIC+1;
	private static final int MSG_ERROR = MSG_COMMENT+1;
	
	/**
	 * Records the selected tab as "one", "two" or "tree", set in onTabChanged.
	 */
	String clickTitle = "one";
	
	ListView listView;
	
	/**
	 * Filled by the opinion tab's worker thread; stays null when the request fails or returns
	 * nothing.
	 */
	ArrayList<HashMap<String,String>> comments = null;
	
	HotelImageAdapter imageAdapter;
	public HotelDetailView(MainActivity context, Intent intent) {
		super(context, intent);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.hotel_order_hotel_detail;
	}
	
	@Override
	protected void initContent() {
		//隐藏输入法
		InputMethodManager  imm = (InputMethodManager) HotelDetailView.main.getSystemService(Context.INPUT_METHOD_SERVICE); 
		View focus = HotelDetailView.main.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		
		tvHotelName = (TextView) findViewById(R.id.hotel_name);
		((ImageButton)findViewById(R.id.hotel_ticket_tour_detail_map)).setOnClickListener(this);
		
		Hotel hotel1 = (Hotel) getIntent().getSerializableExtra("mapLoadData");
		
		if(hotel1 != null){
			hotel = hotel1;
		}
		
		// Paired with doShowLoading(true) in the MSG_DETAIL_INIT and MSG_ERROR branches of
		// onHandleMessage.
		doShowLoading(false);
			
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The check-in and leave dates come from HotelSearchView's static fields, so
					// that search must have set them; detail is assigned before the message is
					// sent, so the handler sees the fetched data.
					detail = HotelApi.getHotelDetail(hotel.hotelId+"",HotelSearchView.comeDate, HotelSearchView.leaveDate);
					Message msg = handler.obtainMessage();
					msg.what=MSG_DETAIL_INIT;
					handler.sendMessage(msg);
				} catch (TRException e) {
					// On TRException the error branch shows a toast and finishes this view.
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public View createTabContent(String tag) {
		inflater  = LayoutInflater.from(main);
		// TabHost calls this factory once per tab, when that tab is first shown, and keeps the
		// returned view as its content. layout, the title views, ticketTitleLayout and listLayout
		// are fields shared by all tabs, so each call overwrites what the previous one stored.
		if ("houseShape".equals(tag)) {
			
			layout = (LinearLayout) inflater.inflate(R.layout.hotel_order_hotel_detail_house_contracter, null);
			LinearLayout llRatingBar = (LinearLayout) layout.findViewById(R.id.hotel_ll_rating_bar);
			((TextView)layout.findViewById(R.id.scenery_address)).setText(detail.street+detail.streetAddr);
			
			tvTitleOne = (TextView) layout.findViewById(R.id.hotel_order_detail_title_one);
			tvTitleTwo = (TextView) layout.findViewById(R.id.hotel_order_detail_title_two);
			tvTitleTree = (TextView) layout.findViewById(R.id.hotel_order_detail_title_tree);
			
			//显示customer rating
			ratingBar = (RatingBar) layout.findViewById(R.id.hotel_ratingBar);
			if(isSmallDisplay()){
				// Fixes the bar at 10 dp high with pixel rounding, e.g. density 1.5 gives 10 × 1.5
				// + 0.5 = 15.5, truncated to 15 px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (10 * getResources().getDisplayMetrics().density + 0.5f));
				layoutParams.topMargin = CommonUtil.dip2px(main.getApplication(), 10);
				layoutParams.leftMargin = CommonUtil.dip2px(main.getApplication(), 20);
				ratingBar.setLayoutParams(layoutParams);
			}
			TextView tvhotelType = (TextView) layout.findViewById(R.id.hotel_tv_replace_rating_bar);
			TextView tvhotelDescribe = (TextView) layout.findViewById(R.id.hotel_tv_rating_bar_behind);
			// starRatedId must be a numeric string or parseInt throws. A result beginning with "1"
			// selects the star bar, and its remaining digits give the star count, e.g. "14" shows
			// four stars with the four-star text; any other result is shown as plain text in place
			// of the bar.
			String result = judgeHotelRating(Integer.parseInt(detail.starRatedId),main);
			if (result.startsWith("1")) {
				tvhotelType.setVisibility(View.GONE);
				llRatingBar.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				tvhotelDescribe.setVisibility(View.VISIBLE);
				
				int showRatingCount = Integer.parseInt(result.substring(1));
				// Counts other than 2 to 5 still set the bar but leave the description text as the
				// layout had it.
				if(showRatingCount == 2){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_two_rating));
				}else if(showRatingCount == 3){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_tree_rating));
				}else if(showRatingCount == 4){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_four_rating));
				}else if(showRatingCount == 5){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_five_rating));
				}
				ratingBar.setRating(showRatingCount);
				// Display only, so the user cannot change the rating.
				ratingBar.setIsIndicator(true);
			}else{
				llRatingBar.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				tvhotelDescribe.setVisibility(View.GONE);
				tvhotelType.setVisibility(View.VISIBLE);
				tvhotelType.setText(result);
			}
			
			imageAdapter = new HotelImageAdapter(main,detail);
			ticketTitleLayout = (LinearLayout) layout.findViewById(R.id.hotel_order_detail_ticket_title);
			listLayout = (LinearLayout) layout.findViewById(R.id.ticket_list);
			final Gallery gallery = (Gallery) layout.findViewById(R.id.ticket_detail_gallery);
			ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
			gallery.setAdapter(imageAdapter);
			// Starts on the fourth image, but only when there are more than three, so setSelection
			// never gets an index beyond the list.
			if(detail.listImage.size()>GALLERY_START_OFFSET){
				gallery.setSelection(GALLERY_START_OFFSET);
			}
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions below the start offset pause 50 × 10 ms on this thread and then
					// jump back to position 3, provided more than three images exist.
					if (position<GALLERY_START_OFFSET) {
						int l=0;
						while (l<50) {
							l++;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(detail.listImage.size()>GALLERY_START_OFFSET)
							gallery.setSelection(GALLERY_START_OFFSET);
					}
					// With more than seven images, positions past the count minus 4 jump back to
					// it after the same pause; e.g. with 10 images, selecting 7, 8 or 9 returns to
					// 6, so the usable range is 3 to 6.
					if (detail.listImage.size()>7&&position>detail.listImage.size()-GALLERY_OVER_OFFSET) {
						int l=0;
						while (l<50) {
							l++;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						gallery.setSelection(detail.listImage.size()-GALLERY_OVER_OFFSET);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				} });
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the enlarged gallery starting at the clicked image.
					getBigPic(position);
				}
			});
			((ImageButton)layout.findViewById(R.id.hotel_order_detail_gallery_next)).setOnClickListener(this);
			
			ListView hotelList = (ListView) layout.findViewById(R.id.hotel_tours_detaitl_list);
			// Passes mode "one" and the hotelOrderInfo extra from the inherited intent field; the
			// triffic tab builds the same adapter class with "two".
			adapter = new HotelOrderDetailListViewAdapter(main,detail,"one",(HotelOrderInfo)intent.getSerializableExtra("hotelOrderInfo"),getIntent());
			hotelList.setAdapter(adapter);
		}else if ("opinion".equals(tag)) {
			
			// The failure path sends the same message with arg1 set to 1, so the loading state
			// still ends and the handler reports the failed connection.
			new Thread(){
				@Override
				public void run() {
					try {
						comments = HotelApi.getHotelComment(detail.hotelId+"");
						Message message = handler.obtainMessage();
						message.obj = comments;
						message.what = MSG_COMMENT;
						handler.sendMessage(message);
					}catch (TRException e) {
						Message message = handler.obtainMessage();
						message.obj = comments;
						message.arg1 = 1;
						message.what = MSG_COMMENT;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				};
			}.start();
			// Inflated after the worker thread starts; the comment list is filled by the
			// MSG_COMMENT branch.
			layout = (LinearLayout) inflater.inflate(R.layout.hotel_order_detail_listview_comment, null);
			listView = (ListView) layout.findViewById(R.id.hotel_order_detail_listview_comment);
			
			// Loading ends in the MSG_COMMENT branch on both success and failure.
			doShowLoading(false);
		}else if ("triffic".equals(tag)) {
			// Same layout and setup as the houseShape tab; only the list adapter's mode differs.
			layout = (LinearLayout) inflater.inflate(R.layout.hotel_order_hotel_detail_house_contracter, null);
			((TextView)layout.findViewById(R.id.scenery_address)).setText(detail.street+detail.streetAddr);
			tvTitleOne = (TextView) layout.findViewById(R.id.hotel_order_detail_title_one);
			tvTitleTwo = (TextView) layout.findViewById(R.id.hotel_order_detail_title_two);
			tvTitleTree = (TextView) layout.findViewById(R.id.hotel_order_detail_title_tree);
			
			//显示customer rating
			ratingBar = (RatingBar) layout.findViewById(R.id.hotel_ratingBar);
			if(isSmallDisplay()){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (10 * getResources().getDisplayMetrics().density + 0.5f));
				layoutParams.topMargin = CommonUtil.dip2px(main.getApplication(), 10);
				layoutParams.leftMargin = CommonUtil.dip2px(main.getApplication(), 20);
				ratingBar.setLayoutParams(layoutParams);
			}
			
			TextView tvhotelType = (TextView) layout.findViewById(R.id.hotel_tv_replace_rating_bar);
			TextView tvhotelDescribe = (TextView) layout.findViewById(R.id.hotel_tv_rating_bar_behind);
			LinearLayout llRatingBar = (LinearLayout) layout.findViewById(R.id.hotel_ll_rating_bar);
			// Same rating rule as the houseShape tab.
			String result = judgeHotelRating(Integer.parseInt(detail.starRatedId),main);
			if (result.startsWith("1")) {
				tvhotelType.setVisibility(View.GONE);
				llRatingBar.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				tvhotelDescribe.setVisibility(View.VISIBLE);
				
				int showRatingCount = Integer.parseInt(result.substring(1));
				if(showRatingCount == 2){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_two_rating));
				}else if(showRatingCount == 3){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_tree_rating));
				}else if(showRatingCount == 4){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_four_rating));
				}else if(showRatingCount == 5){
					tvhotelDescribe.setText(getResources().getString(R.string.hotel_five_rating));
				}
				ratingBar.setRating(showRatingCount);
				ratingBar.setIsIndicator(true);
			}else{
				llRatingBar.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				tvhotelDescribe.setVisibility(View.GONE);
				tvhotelType.setVisibility(View.VISIBLE);
				tvhotelType.setText(result);
			}
			
			imageAdapter = new HotelImageAdapter(main,detail);
			ticketTitleLayout = (LinearLayout) layout.findViewById(R.id.hotel_order_detail_ticket_title);
			listLayout = (LinearLayout) layout.findViewById(R.id.ticket_list);
			final Gallery gallery = (Gallery) layout.findViewById(R.id.ticket_detail_gallery);
			ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
			gallery.setAdapter(imageAdapter);
			if(detail.listImage.size()>GALLERY_START_OFFSET){
				gallery.setSelection(GALLERY_START_OFFSET);
			}
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position<GALLERY_START_OFFSET) {
						int l=0;
						while (l<50) {
							l++;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(detail.listImage.size()>GALLERY_START_OFFSET)
							gallery.setSelection(GALLERY_START_OFFSET);
					}
					// Same bounds as the houseShape gallery.
					if (detail.listImage.size()>7&&position>detail.listImage.size()-GALLERY_OVER_OFFSET) {
						int l=0;
						while (l<50) {
							l++;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						gallery.setSelection(detail.listImage.size()-GALLERY_OVER_OFFSET);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				} });
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					getBigPic(position);
				}
			});
			((ImageButton)layout.findViewById(R.id.hotel_order_detail_gallery_next)).setOnClickListener(this);
			
			ListView hotelList = (ListView) layout.findViewById(R.id.hotel_tours_detaitl_list);
			// Mode "two" for this tab, with hotelOrderInfo read through getIntent().
			hotelList.setAdapter(new HotelOrderDetailListViewAdapter(main,detail,"two",(HotelOrderInfo)getIntent().getSerializableExtra("hotelOrderInfo"),getIntent()));
		}
		return layout;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The title views and layouts used here are the ones the most recent createTabContent call
		// stored; each background array marks the selected tab with tab_2.
		if ("houseShape".equals(tabId)) {
			clickTitle = "one";
			tvTitleOne.setText(getResources().getString(R.string.hotel_type));
			tvTitleTwo.setText(getResources().getString(R.string.price));
			tvTitleTree.setText(getResources().getString(R.string.tong_price));
			ticketTitleLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.VISIBLE);
			setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab,R.drawable.tab });
		}else if ("triffic".equals(tabId)) {
			clickTitle = "two";
			// Gives each header column a fixed 90 dp width, with left margins of 5, 15 and 40 dp
			// for the first, second and third title.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dip2px(main.getApplication(), 90f), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = CommonUtil.dip2px(main.getApplication(), 40);
			tvTitleTree.setLayoutParams(lp);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(CommonUtil.dip2px(main.getApplication(), 90f), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = CommonUtil.dip2px(main.getApplication(), 15);
			tvTitleTwo.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(CommonUtil.dip2px(main.getApplication(), 90f), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.leftMargin = CommonUtil.dip2px(main.getApplication(), 5);
			tvTitleOne.setLayoutParams(lp2);
			tvTitleOne.setText(getResources().getString(R.string.hotel_start_address));
			tvTitleTwo.setText(getResources().getString(R.string.hotel_name_location));
			tvTitleTree.setText(getResources().getString(R.string.hotel_straight_distance));
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab_2,R.drawable.tab });
		}else if ("opinion".equals(tabId)) {
			clickTitle = "tree";
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab,R.drawable.tab_2 });
		}
	}

	/**
	 * Must run after the three tabs are added, since it reads child tab views 0 to 2;
	 * setWidgetBackground and onTabChanged rely on the tabView fields it sets.
	 */
	private void settingTabWidget(){
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);
		tabView1 = tabWidget.getChildTabViewAt(0); // 住宿
		setWidgetStyle(tabView1);
		tabView2 = tabWidget.getChildTabViewAt(1); // 交通
		setWidgetStyle(tabView2);
		tabView3 = tabWidget.getChildTabViewAt(2); // 评语
		setWidgetStyle(tabView3);
		setWidgetBackground(new int[]{R.drawable.tab_2, R.drawable.tab,R.drawable.tab });
	}
	
	/**
	 * 显示到地图页面
	 */
	public void showMap() {
		// Reuses this view's intent as the launch intent, so its existing extras travel along with
		// the hotel and the single-map flag.
		Intent intent = getIntent();
		intent.putExtra("hotel", hotel);
		intent.putExtra("isShowOneMap", true);
		main.startContentView(HotelOrderShowMapView.class,intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hotel_ticket_tour_detail_map://地图
				showMap();
				break;
			case R.id.hotel_order_detail_gallery_next:
				// The next button opens the enlarged gallery at the first image rather than moving
				// the inline gallery.
				getBigPic(0);
				break;

			default:
				break;
		}
	}
	/**
	 * 添加一个tab
	 * @param tag
	 */
	private void addTab(String tag, int labelId) {
		// Every tab's content comes from createTabContent through this factory, keyed by tag.
		TabHost.TabSpec spec = reachTabHost.newTabSpec(tag);
		spec.setIndicator(getResources().getString(labelId), null);
		
		spec.setContent(this);
		reachTabHost.addTab(spec);
	}

	/**
	 * 设置 tab 的样式
	 * @param v
	 */
	private void setWidgetStyle(View v) {
		// Sizes scale with the screen height against an 800 px baseline, e.g. 1280 px gives a 96
		// px tab with 8 px top and 11 px bottom padding.
		float height = Global.SIZE.y;
		v.getLayoutParams().height = (int)(60f * (height/800f));
		TextView tv = (TextView) v.findViewById(android.R.id.title);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(0, (int)(5f*(height/800f)), 0, (int)(7f*(height/800f)));
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_2));
	}

	/**
	 * Expects three drawable ids in tab order; the tab views must already be set by
	 * settingTabWidget.
	 */
	private void setWidgetBackground(int[] imgIds) {
		tabView1.setBackgroundDrawable(getResources().getDrawable(imgIds[0]));
		tabView2.setBackgroundDrawable(getResources().getDrawable(imgIds[1]));
		tabView3.setBackgroundDrawable(getResources().getDrawable(imgIds[2]));
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_DETAIL_INIT:
	
			// Ends the loading shown in initContent, then builds the tabs now that detail holds
			// the fetched data.
			doShowLoading(true);
			
			reachTabHost = (TabHost) findViewById(R.id.reach_tabHost);
			reachTabHost.setup();
			
			addTab("houseShape", R.string.houseShape);//住宿
			addTab("triffic", R.string.triffic);//交通
			addTab("opinion", R.string.opinion);//评论
			
			
			// The change listener is attached only after the first tab is current, so onTabChanged
			// does not run for it; settingTabWidget applies the first tab's highlight instead.
			reachTabHost.setCurrentTab(0);
			reachTabHost.setScrollContainer(false);
			reachTabHost.setScrollbarFadingEnabled(false);
			reachTabHost.setOnTabChangedListener(this);
			
		    tvHotelName.setText(detail.hotelName);
		    settingTabWidget();
			break;
		case MSG_BIG_PIC:
			// arg2 is the total image count and arg1 this image's index. The first message sizes
			// the array; the message for the last index, arg2 minus 1, stores its path and opens
			// the photo activity, e.g. with arg2 = 3 the message for index 2 launches it.
			if(imgs==null){
				imgs = new String[msg.arg2];
				imgs[msg.arg1] = detail.getLocalPath("big", null);
			}else {
				if(msg.arg1==msg.arg2-1){
					imgs[msg.arg1] = detail.getLocalPath("big", null);
					doShowLoading(true);
					Intent intent = getIntent();
	        	    intent.setClass(main, NewsPhotoActivity.class);
	        	    intent.putExtra("data", imgs);
	        	    main.startActivity(intent);
				}else {
					imgs[msg.arg1] = detail.getLocalPath("big", null);
				}
			}
			break;
			//评论详细
		case MSG_COMMENT:
			
			doShowLoading(true);
			
			// arg1 = 1 marks a failed request and is checked before the null test, since comments
			// may also be null then.
			if(msg.arg1 == 1){
				Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();
				break;
			}
			if(comments == null){
				Toast.makeText(main, getResources().getString(R.string.hotel_not_comment), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Binds each comment map's "overall_rating" value to the item's image view and
			// "content" to its text view.
			listView.setAdapter(new SimpleAdapter(main, comments,R.layout.hotel_order_detail_listview_item_comment, new String[]{"overall_rating", "content"},
					new int[]{R.id.hotel_order_detail_listview_item_iv_comment, R.id.hotel_order_detail_listview_item_tv_comment}));
			break;
		case MSG_ERROR:
			doShowLoading(true);
			Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
			// Without detail the screen cannot be built, so the view closes after the toast.
			finish();
			break;
		default:
			((HotelImageAdapter)msg.obj).notifyDataSetChanged();
			break;
		}
	}
	@Override
	protected void onResume() {
		// Resets the guest-register house count to 1 each time this view resumes, before the base
		// class runs.
		HotelOrderGuestRegister.hotelOrderHouseCount = 1;
		super.onResume();
	}
    private void getBigPic(int index){
    	String[] images= new String[detail.listImage.size()];
    	for (int i=0;i<detail.listImage.size();i++) {
    		// Turns each stored image path into its large version by replacing every "middle" with
    		// "o_large" and prefixing HotelSearchView.imageBaseUrl; e.g. ".../middle/a.jpg"
    		// becomes the base plus ".../o_large/a.jpg".
    		String url = detail.listImage.get(i).getImageUrl().replaceAll("middle", "o_large");
    		images[i] = HotelSearchView.imageBaseUrl+url;
		}
    	
    	Intent intent = getIntent();
		intent.setClass(getContext(), TRGallery.class);
		intent.putExtra(TRGallery.IMAGES, images);
		intent.putExtra(TRGallery.IMAGES_INDEX, index);
		// Started through the context, with the full URL list and the index to show first.
		getContext().startActivity(intent);
    }
}
