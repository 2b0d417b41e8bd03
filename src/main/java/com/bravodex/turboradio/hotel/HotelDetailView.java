/*
 * Shows one hotel's details in three tabs: a room list, a second list with location titles, and
 * guest comments. initContent hides the keyboard and stores the hotel from the "mapLoadData" extra
 * in the static hotel field. It then fetches the HotelDetail on a worker thread, which answers
 * through the handler as MSG_DETAIL_INIT or MSG_ERROR. Only the MSG_DETAIL_INIT branch of
 * onHandleMessage builds the TabHost, so createTabContent runs after detail has been replaced.
 * onTabChanged rewrites the column titles and tab backgrounds that createTabContent and
 * settingTabWidget set up, and gallery taps or the next button open the full-size image viewer
 * through getBigPic.
 */
package com.bravodex.turboradio.hotel;

import android.content.Context;
import android.content.Intent;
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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.api.HotelDetail;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.news.NewsPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelDetailView extends HotelContentView implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener{
	
	private TextView tvHotelName;
	/**
	 * Keeps the gallery selection away from the list end. With 10 images, any position above 10 -
	 * 4 = 6 snaps back to 6.
	 */
	private static final int GALLERY_OVER_OFFSET = 4;
	/**
	 * Lowest gallery position allowed once there are more than three images. Positions 0 to 2 snap
	 * back to 3.
	 */
	private static final int GALLERY_START_OFFSET = 3;
	/**
	 * Message codes for onHandleMessage. Any other what value falls into the default branch, which
	 * casts obj to HotelImageAdapter.
	 */
	private static final int MSG_DETAIL_INIT = 1;
	private static final int MSG_BIG_PIC = 2;
	private static final int MSG_COMMENT = 3;
	private static final int MSG_ERROR = 4;
	private TabHost	reachTabHost;
	private View tabView1;
	private View tabView2;
	private View tabView3;
	private LinearLayout layout;
	/**
	 * Static, and reassigned from main on each createTabContent call.
	 */
	private static LayoutInflater inflater = null;
	
	HotelImageAdapter imageAdapter;
	HotelOrderDetailListViewAdapter adapter;
	/**
	 * Static, so it outlives this view. When the intent has no "mapLoadData" extra, the hotel from
	 * an earlier visit is reused by the detail fetch and by showMap.
	 */
	static Hotel hotel = null;
	/**
	 * Replaced by the worker thread in initContent before MSG_DETAIL_INIT is sent, so the handler
	 * and the tab factory read the loaded object.
	 */
	private HotelDetail detail = new HotelDetail();
	/**
	 * Filled across successive MSG_BIG_PIC messages, indexed by arg1.
	 */
	private String []imgs = null;
	private LinearLayout ticketTitleLayout;     //景点标题行 
	private LinearLayout listLayout;
	private TabWidget tabWidget;
	TextView tvTitleOne;           //整个界面的title1
	TextView tvTitleTwo;          //整个界面的title2
	TextView tvTitleTree;          //整个界面的title3
	/**
	 * Set by onTabChanged to "one", "two" or "tree" for the first, second and third tab.
	 */
	String clickTitle = "one";    //要显示的标题
	RatingBar ratingBar;           //星级
	ListView listView;			//评论内容
	/**
	 * Written by the comment worker thread and read by the MSG_COMMENT branch.
	 */
	ArrayList<HashMap<String, String>> comments = null;
	
	public HotelDetailView(MainActivity context, Intent data) {
		super(context, data);
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_hotel_detail;
	}

	@Override
	protected void initContent() {
		// Hides any soft keyboard on the focused view. Without a focused view there is no window
		// token to pass, so the step is skipped.
		InputMethodManager imm = (InputMethodManager) HotelDetailView.main.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = HotelDetailView.main.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		tvHotelName = (TextView)findViewById(R.id.hotel_name);
		((ImageButton) findViewById(R.id.hotel_ticket_tour_detail_map)).setOnClickListener(this);
		
		Hotel hotel = (Hotel) getIntent().getSerializableExtra("mapLoadData");
		if (hotel != null) {
			HotelDetailView.hotel = hotel;
		}
		
		// Paired with doShowLoading(true) in the MSG_DETAIL_INIT and MSG_ERROR branches, which end
		// this load.
		doShowLoading(false);
	
		new Thread(new Runnable() {
			public void run() {
				try{
					// The hotel id is made a string by appending to an empty string. The stay
					// dates come from static fields of HotelSearchView.
					detail = HotelApi.getHotelDetail(HotelDetailView.hotel.hotelId + "", HotelSearchView.comeDate, HotelSearchView.leaveDate);
					Message msg = handler.obtainMessage();
					msg.what = MSG_DETAIL_INIT;
					handler.sendMessage(msg);
				}catch(TRException e){
					// A failed fetch sends MSG_ERROR, which shows a toast and closes this view.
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
		// TabHost calls this once for each tag added by addTab. Each branch assigns a fresh view
		// to the shared layout field. An unknown tag builds nothing and returns whatever layout
		// holds already.
		inflater = LayoutInflater.from(main);
		if("houseShape".equals(tag)){
			 layout = (LinearLayout) inflater.inflate(
					R.layout.hotel_order_hotel_detail_house_contracter,null);
			 LinearLayout llRatingBar = (LinearLayout)layout.findViewById(R.id.hotel_ll_rating_bar); //星级
			TextView tvAddress = (TextView)layout.findViewById(R.id.scenery_address);
			tvAddress.setText(detail.street + detail.streetAddr);
			tvTitleOne = (TextView)layout.findViewById(R.id.hotel_order_detail_title_one);
			tvTitleTwo = (TextView)layout.findViewById(R.id.hotel_order_detail_title_two);
			tvTitleTree = (TextView)layout.findViewById(R.id.hotel_order_detail_title_tree);
			ratingBar = (RatingBar)layout.findViewById(R.id.hotel_ratingBar);
			// On small displays the rating bar gets a height of 10 dp, rounded to pixels. For
			// example, density 1.5 gives 15.5, truncated to 15 px, plus 10 dp top and 20 dp left
			// margins.
			if(isSmallDisplay()){
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) (this.getResources().getDisplayMetrics().density * 10.0f + 0.5f));	
				lparams.topMargin = CommonUtil.dip2px(this.main.getApplication(), 10);
				lparams.leftMargin = CommonUtil.dip2px(this.main.getApplication(), 20);
				ratingBar.setLayoutParams(lparams);
			}
			TextView tvhotelType = (TextView) layout.findViewById(R.id.hotel_tv_replace_rating_bar); //替换星级的酒店类型
			TextView tvhotelDescribe = (TextView) layout.findViewById(R.id.hotel_tv_rating_bar_behind); //星级前描述
			
		// starRatedId must parse as an int. A result starting with "1" means the rest is a star
		// count: "14" shows four stars with the four-star label. Any other result is shown as text
		// in place of the rating bar.
		String result = judgeHotelRating(Integer.parseInt(detail.starRatedId), this.main);
		if (result.startsWith("1")) {
			tvhotelType.setVisibility(View.GONE);
			llRatingBar.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.VISIBLE);
			tvhotelDescribe.setVisibility(View.VISIBLE);
			int showRatingCount = Integer.parseInt(result.substring(1));

			// Counts outside 2 to 5 still set the bar's rating but leave the label text unchanged.
			if (showRatingCount == 2) {
				tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_two_rating));
			} else if (showRatingCount == 3) {
				tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_tree_rating));
			} else if (showRatingCount == 4) {
				tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_four_rating));
			} else if (showRatingCount == 5) {
				tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_five_rating));
			}

			ratingBar.setRating(showRatingCount);
			ratingBar.setIsIndicator(true);
		} else {
			llRatingBar.setVisibility(View.GONE);
			ratingBar.setVisibility(View.GONE);
			tvhotelDescribe.setVisibility(View.GONE);
			tvhotelType.setVisibility(View.VISIBLE);
			tvhotelType.setText(result);
		}
			
			imageAdapter = new HotelImageAdapter(this.main, detail);
			ticketTitleLayout = (LinearLayout)layout.findViewById(R.id.hotel_order_detail_ticket_title); 
			listLayout = (LinearLayout)layout.findViewById(R.id.ticket_list);
			final Gallery gallery = (Gallery)layout.findViewById(R.id.ticket_detail_gallery);
			ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
			gallery.setAdapter(imageAdapter);
			// Start on position 3 only when that index exists past the snapped-back range, that is
			// with more than three images.
			if(detail.listImage.size() > 3){
				gallery.setSelection(GALLERY_START_OFFSET);
			}
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   //这种方式不太好
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Runs on every selection change. Before resetting the selection it waits
					// about half a second, in 50 sleeps of 10 ms each, on the listener's thread.
					if (position < GALLERY_START_OFFSET) {
						for (int x = 0; x < 50; x++) {//防止滚动过程中抖动
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (detail.listImage.size() > 3) {
							gallery.setSelection(GALLERY_START_OFFSET);
						}
					}
					// Applies only with more than 3 + 4 = 7 images. With 8 images, positions 5 to
					// 7 exceed 4 and snap to 4.
					if (detail.listImage.size() > (GALLERY_START_OFFSET + GALLERY_OVER_OFFSET)
							&& position > detail.listImage.size() - GALLERY_OVER_OFFSET) {
						for (int x = 0; x < 50; x++) {//防止滚动过程中抖动
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						gallery.setSelection(detail.listImage.size() - GALLERY_OVER_OFFSET);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});	
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Opens the full-size viewer starting at the tapped image.
					getBigPic(position);
				}				
			});

			ImageButton nextBtn = (ImageButton)layout.findViewById(R.id.hotel_order_detail_gallery_next);
			// Handled in onClick, which opens the viewer at the first image.
			nextBtn.setOnClickListener(this);
			
			ListView hotelList = (ListView)layout.findViewById(R.id.hotel_tours_detaitl_list);
			// Mode "one" plus the "hotelOrderInfo" extra and this view's intent are handed to the
			// list adapter, which is also kept in the adapter field.
			adapter = new HotelOrderDetailListViewAdapter(HotelDetailView.this.main, detail,"one",
					(HotelOrderInfo)this.getIntent().getSerializableExtra("hotelOrderInfo"),this.getIntent());
			hotelList.setAdapter(adapter);
		}else if("opinion".equals(tag)){
			// On TRException MSG_COMMENT is still sent with arg1 set to 1. The handler then shows
			// the connection-failed toast.
			new Thread(){
				@Override
				public void run(){
					try{
							comments = HotelApi.getHotelComment(HotelDetailView.this.detail.hotelId + "");							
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
				}
			}.start();	
			// Inflated after the thread starts. The MSG_COMMENT branch fills listView with the
			// fetched rows.
			layout = (LinearLayout)inflater.inflate(R.layout.hotel_order_detail_listview_comment, null);
			listView = (ListView)layout.findViewById(R.id.hotel_order_detail_listview_comment);
			
			// Paired with doShowLoading(true) in the MSG_COMMENT branch.
			doShowLoading(false);
		}else if("triffic".equals(tag)){
			// Builds the same layout and rating logic as "houseShape". It differs in giving the
			// list adapter mode "two" and in not storing that adapter in the field.
			layout = (LinearLayout)inflater.inflate(R.layout.hotel_order_hotel_detail_house_contracter, null);
			TextView tvAddress = (TextView)layout.findViewById(R.id.scenery_address);
			tvAddress.setText(detail.street+detail.streetAddr);
			tvTitleOne = (TextView)layout.findViewById(R.id.hotel_order_detail_title_one);
			tvTitleTwo = (TextView)layout.findViewById(R.id.hotel_order_detail_title_two);
			tvTitleTree = (TextView)layout.findViewById(R.id.hotel_order_detail_title_tree);
			ratingBar = (RatingBar)layout.findViewById(R.id.hotel_ratingBar);
			if(isSmallDisplay()){
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) (this.getResources().getDisplayMetrics().density * 10.0f + 0.5f));	
				lparams.topMargin = CommonUtil.dip2px(this.main.getApplication(), 10);
				lparams.leftMargin = CommonUtil.dip2px(this.main.getApplication(), 20);
				ratingBar.setLayoutParams(lparams);
			}
			TextView tvhotelType = (TextView) layout.findViewById(R.id.hotel_tv_replace_rating_bar); //替换星级的酒店类型
			TextView tvhotelDescribe = (TextView) layout.findViewById(R.id.hotel_tv_rating_bar_behind); //星级前描述
			LinearLayout llRatingBar = (LinearLayout)layout.findViewById(R.id.hotel_ll_rating_bar); //星级
			String result = judgeHotelRating(Integer.parseInt(detail.starRatedId), this.main);
			if (result.startsWith("1")) {
				tvhotelType.setVisibility(View.GONE);
				llRatingBar.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				tvhotelDescribe.setVisibility(View.VISIBLE);
				int showRatingCount = Integer.parseInt(result.substring(1));
				if (showRatingCount == 2) {
					tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_two_rating));
				} else if (showRatingCount == 3) {
					tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_tree_rating));
				} else if (showRatingCount == 4) {
					tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_four_rating));
				} else if (showRatingCount == 5) {
					tvhotelDescribe.setText(this.getResources().getString(R.string.hotel_five_rating));
				}

				ratingBar.setRating(showRatingCount);
				ratingBar.setIsIndicator(true);
			} else {
				llRatingBar.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				tvhotelDescribe.setVisibility(View.GONE);
				tvhotelType.setVisibility(View.VISIBLE);
				tvhotelType.setText(result);
			}
			
			imageAdapter = new HotelImageAdapter(this.main, detail);
			ticketTitleLayout = (LinearLayout)layout.findViewById(R.id.hotel_order_detail_ticket_title); 
			listLayout = (LinearLayout)layout.findViewById(R.id.ticket_list);
			final Gallery gallery = (Gallery)layout.findViewById(R.id.ticket_detail_gallery);
			ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
			gallery.setAdapter(imageAdapter);
			if(detail.listImage.size() > 3){
				gallery.setSelection(GALLERY_START_OFFSET);
			}
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   //这种方式不太好
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(position < GALLERY_START_OFFSET){
						for(int x = 0; x < 50; x ++){//防止滚动过程中抖动
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Uses the same threshold as the first tab's check, since
						// GALLERY_START_OFFSET is 3.
						if (detail.listImage.size() > GALLERY_START_OFFSET) {
							gallery.setSelection(GALLERY_START_OFFSET);
						}
					}
					if(detail.listImage.size() > (GALLERY_START_OFFSET + GALLERY_OVER_OFFSET) 
							&& position > detail.listImage.size() - GALLERY_OVER_OFFSET){
						for(int x = 0; x < 50; x ++){//防止滚动过程中抖动
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						gallery.setSelection(detail.listImage.size() - GALLERY_OVER_OFFSET);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {					
				}
			});	
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					getBigPic(position);
				}				
			});

			ImageButton nextBtn = (ImageButton)layout.findViewById(R.id.hotel_order_detail_gallery_next);
			nextBtn.setOnClickListener(this);
			
			ListView hotelList = (ListView)layout.findViewById(R.id.hotel_tours_detaitl_list);
			hotelList.setAdapter(new HotelOrderDetailListViewAdapter(
					HotelDetailView.this.main, detail,"two", (HotelOrderInfo) getIntent().getSerializableExtra("hotelOrderInfo"),this.getIntent()));		
		}
		
		return layout;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Uses the title views, ticketTitleLayout and listLayout from the most recent
		// createTabContent call. The widths set in the "triffic" branch are not reset here, so
		// they stay after switching back.
		if("houseShape".equals(tabId)){
			clickTitle = "one";
			tvTitleOne.setText(this.getResources().getString(R.string.hotel_type));
			tvTitleTwo.setText(this.getResources().getString(R.string.price));
			tvTitleTree.setText(this.getResources().getString(R.string.tong_price));
			ticketTitleLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.VISIBLE);
			// Each array has one drawable per tab, and tab_2 marks the selected position.
			setWidgetBackground(new int[]{R.drawable.tab_2, R.drawable.tab, R.drawable.tab});
		}else if("triffic".equals(tabId)){
			clickTitle = "two";
			// Gives each column a fixed 90 dp width, with left margins of 5, 15 and 40 dp for the
			// first, second and third title.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	        		CommonUtil.dip2px(main.getApplication(), 90), LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp.leftMargin = CommonUtil.dip2px(main.getApplication(), 40);
	        tvTitleTree.setLayoutParams(lp);     //重新设置width值
	        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
	        		CommonUtil.dip2px(main.getApplication(), 90), LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp1.leftMargin = CommonUtil.dip2px(main.getApplication(), 15);
	        tvTitleTwo.setLayoutParams(lp1);     //重新设置width值
	        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
	        		CommonUtil.dip2px(main.getApplication(), 90), LinearLayout.LayoutParams.WRAP_CONTENT);
	        lp2.leftMargin = CommonUtil.dip2px(main.getApplication(), 5);
	        tvTitleOne.setLayoutParams(lp2);     //重新设置width值
	        tvTitleOne.setText(this.getResources().getString(R.string.hotel_start_address));
	        tvTitleTwo.setText(this.getResources().getString(R.string.hotel_name_location));
	        tvTitleTree.setText(this.getResources().getString(R.string.hotel_straight_distance));
	        setWidgetBackground(new int[]{R.drawable.tab, R.drawable.tab_2, R.drawable.tab});      
		}else if("opinion".equals(tabId)){
			clickTitle = "tree";
			setWidgetBackground(new int[]{R.drawable.tab, R.drawable.tab, R.drawable.tab_2});
		}
	}
	
	/**
	 * 设置tab样式
	 */
	private void settingTabWidget(){
		// Must run after the three tabs have been added, because it reads child tab views 0 to 2
		// into the fields that setWidgetBackground uses.
		tabWidget = (TabWidget)findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);
		tabView1 = tabWidget.getChildTabViewAt(0);
		setWidgetStyle(tabView1);
	    tabView2 = tabWidget.getChildTabViewAt(1);
		setWidgetStyle(tabView2);
	    tabView3 = tabWidget.getChildTabViewAt(2);
		setWidgetStyle(tabView3);
		setWidgetBackground(new int[]{R.drawable.tab_2, R.drawable.tab, R.drawable.tab});
	}
	/**
	 * 显示地图
	 */
	public void showMap(){
		// Reuses this view's own intent, adding the static hotel and the single-map flag before
		// switching content.
		Intent intent = this.getIntent();
		intent.putExtra("hotel", HotelDetailView.hotel);
		intent.putExtra("isShowOneMap", true);
		main.startContentView(HotelOrderShowMapView.class, intent);
	}
	
	@Override
	 public void onClick(View v) {
        // Only the map button and the gallery next button are handled. Other ids do nothing.
        switch(v.getId()){
        case R.id.hotel_ticket_tour_detail_map:
        	showMap();
            break;
        case R.id.hotel_order_detail_gallery_next:
        	getBigPic(0);
            break;
        }
    }	
	/**
	 * Every tab uses this class as its content factory, so its content comes from
	 * createTabContent(tag).
	 */
	private void addTab(String tag, int labelId){
		// The null icon argument gives the tab indicator a text label only.
		reachTabHost.addTab(reachTabHost.newTabSpec(tag)
      		  .setIndicator(this.getResources().getString(labelId),null)
      		  .setContent(this));
	}
	
	private void setWidgetStyle(View v){
		// Scales against an 800-pixel reference height. For a height of 1280, the tab is 60 × 1.6
		// = 96 px tall, with 8 px top padding and 11 px bottom padding (11.2 truncated).
		float height = Global.SIZE.y;
		v.getLayoutParams().height = (int) (60 * (height/800));
		TextView tv = (TextView)v.findViewById(android.R.id.title);
		tv.setTextColor(android.graphics.Color.WHITE);
		tv.setPadding(0, (int)(5 * (height/800)), 0, (int)(7 * height/800));
		v.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_2));
	}
	
	/**
	 * Expects exactly three ids in tab order. tabView1 to tabView3 must already be set by
	 * settingTabWidget.
	 */
	private void setWidgetBackground(int[] imgIds){
		tabView1.setBackgroundDrawable(this.getResources().getDrawable(imgIds[0]));
		tabView2.setBackgroundDrawable(this.getResources().getDrawable(imgIds[1]));
		tabView3.setBackgroundDrawable(this.getResources().getDrawable(imgIds[2]));
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		
		switch(msg.what){
		case MSG_DETAIL_INIT :
			doShowLoading(true);
			reachTabHost = (TabHost)findViewById(R.id.reach_tabHost); 
			// setup() is required before adding tabs when the TabHost is found by id, outside a
			// TabActivity.
			reachTabHost.setup();
			addTab("houseShape", R.string.houseShape);
			addTab("triffic", R.string.triffic);
			addTab("opinion", R.string.opinion);
			// The first tab is selected before the change listener is attached, and
			// settingTabWidget runs right after. So the tab views exist before any onTabChanged
			// call.
			reachTabHost.setCurrentTab(0);
			reachTabHost.setScrollContainer(false);
			reachTabHost.setScrollbarFadingEnabled(false);
			reachTabHost.setOnTabChangedListener(this);
			tvHotelName.setText(detail.hotelName);
			settingTabWidget();
			break;
		case MSG_BIG_PIC :
			// arg1 is the image index and arg2 the total. With arg2 of 3, messages 0, 1 and 2 fill
			// the array, and message 2 opens NewsPhotoActivity. A first message also allocates the
			// array and only stores.
			if(imgs == null){
				imgs = new String[msg.arg2];
				imgs[msg.arg1] = detail.getLocalPath("big", null);	
			}else if(msg.arg1 == msg.arg2 - 1){
				imgs[msg.arg1] = detail.getLocalPath("big", null);
				doShowLoading(true);
				Intent intent = this.getIntent();
				intent.setClass(main, NewsPhotoActivity.class);
				intent.putExtra("data", imgs);
				main.startActivity(intent);		
			}else{
				imgs[msg.arg1] = detail.getLocalPath("big", null);
			}
			break;		
		case MSG_COMMENT:
			doShowLoading(true);
			// Only null triggers the no-comment toast; an empty list just shows no rows.
			if (msg.arg1 == 1) {
				Toast.makeText(this.main, this.getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();
			} else if (comments != null) {
				listView.setAdapter(new SimpleAdapter(HotelDetailView.main, comments,
						R.layout.hotel_order_detail_listview_item_comment,new String[] {"overall_rating", "content"}, 
						new int[] {R.id.hotel_order_detail_listview_item_iv_comment,R.id.hotel_order_detail_listview_item_tv_comment }));
			}else{
				Toast.makeText(this.main,this.getResources().getString(R.string.hotel_not_comment), Toast.LENGTH_SHORT).show();
			}
			break;
	   case MSG_ERROR:
		    doShowLoading(true);
			// A failed detail fetch ends this view, since no tabs can be built without the detail.
			Toast.makeText(this.main, this.getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
			finish();
			break;
		default : 
			((HotelImageAdapter) msg.obj).notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Resets the static house count to 1 each time this view resumes, before the base class
		// handles the resume.
		HotelOrderGuestRegister.hotelOrderHouseCount = 1;
		super.onResume();
	}
	
	private void getBigPic(int index){
		// Builds one full-size URL per image: every "middle" in the stored path becomes "o_large",
		// then the fixed base is prefixed. For example, "/a/middle/1.jpg" becomes the base plus
		// "/a/o_large/1.jpg".
		final String[] images = new String[detail.listImage.size()];
		for(int i = 0 ; i < detail.listImage.size() ; i ++){
			String small = detail.listImage.get(i).getImageUrl();
			String big = small.replaceAll("middle", "o_large");
			String all = "http://images.example/hotel" + big;
			images[i] = all;
		}
		Intent intent = this.getIntent();
		// Retargets this view's own intent at TRGallery, opening at index: the tapped position, or
		// 0 from the next button.
		intent.setClass(getContext(), TRGallery.class);
		intent.putExtra(TRGallery.IMAGES, images);
		intent.putExtra(TRGallery.IMAGES_INDEX, index);
		getContext().startActivity(intent);
	}
}
