/*
 * Shows a paged hotel list that can be sorted, searched, pulled to refresh and extended by
 * scrolling to the end. The first page comes from the "hotels" intent extra. initContent builds
 * the adapter and posts MSG_INI, so the list is wired up later on the handler. Sort choices,
 * refresh, search and paging each run HotelApi.checkHotel on a new thread with the static
 * HotelApi.keyArr/valueArr. The page number is in slot 0 and the sort code in slot 1. Workers post
 * MSG_CHECK, MSG_UPDATE_LISTVIEW or MSG_ERROR, and onHandleMessage replaces or extends
 * adapter.list. It also shows or hides the get-more footer and clears the loading state.
 */
package com.branoren.turboradio.hotel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;

/**
 * @category 酒店列表
 */
public class HotelListView extends HotelContentView {

	// 标示
	private static final int MSG_UPDATE_LISTVIEW = 2;
	/**
	 * Posted by the search worker; the handler swaps in the search results.
	 */
	private static final int MSG_CHECK = 3;
	/**
	 * Posted once from initContent to attach the adapter and the listeners.
	 */
	private static final int MSG_INI = 1;
	/**
	 * Posted by any failed request; the isClickCheck and isDoUpdate flags set beforehand decide
	 * what the handler shows.
	 */
	private static final int MSG_ERROR = 4;
	// listview
	private AutoGetMoreListView lvContent;
	// listview适配器
	private HotelListViewAdapter adapter;
	// 排序方式显示
	private TextView sortTypeTv;
	private EditText searchContent;
	// 当前页数
	private int currentPage = 1;
	/**
	 * Starts as the "hotels" intent extra and is shared with the adapter. Request results later
	 * replace or append to adapter.list on the UI thread.
	 */
	ArrayList<Hotel> hotelList = null;
	/**
	 * Tracks whether the sort popup is open, so a second tap on the sort button closes it instead
	 * of building a new one.
	 */
	private boolean isArealyClick = false;
	HotelOrderInfo hotelOrderInfo;
	PopupWindow popupWindow;
	/**
	 * Sort code sent with refresh and search requests. It starts at 3, the same code the popular
	 * button sets, which matches the label set in initContent.
	 */
	int updateType = 3;
	/**
	 * Set on item click and restored in onResume under the device-id condition; -1 until the first
	 * click.
	 */
	int selectedPosition = -1;
	boolean isClickCheck = false;
	/**
	 * MSG_ERROR closes this view only while this is true, and handling MSG_INI sets it to false.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Written from worker threads. A true value makes MSG_UPDATE_LISTVIEW scroll back to the top
	 * and lets MSG_ERROR show HotelApi.errorInfo.
	 */
	private boolean isDoUpdate = false;

	public HotelListView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	protected int getContentView() {
		return R.layout.hotel_list;
	}
	
	@Override
	protected void onResume() {
		searchContent.clearFocus();
		super.onResume();
		if(Global.DEVICEID != null && Global.DEVICEID.substring(0,1).equals("4"))
		lvContent.setSelection(selectedPosition);
	}
	
	@Override
	protected void onPause() {
		// The popup is dismissed so it does not stay on screen over another view.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	protected void initContent() {
		// Expects a "bundle" extra holding a serializable "hotelOrderInfo"; the search dates come
		// from it.
		hotelOrderInfo = (HotelOrderInfo) getIntent().getBundleExtra("bundle")
		.getSerializable("hotelOrderInfo");
		sortTypeTv = (TextView) findViewById(R.id.hotel_list_sortType_tv);
		sortTypeTv.setText(getResources().getString(R.string.hotel_renqi_not_blank));
		((ImageButton) findViewById(R.id.hotel_list_sorType_ib)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.hotel_list_search_ib)).setOnClickListener(this);

		searchContent = (EditText)findViewById(R.id.hotel_searchContent);

		lvContent = new AutoGetMoreListView(main);
		lvContent = (AutoGetMoreListView) findViewById(R.id.hotelList);
		lvContent.setFadingEdgeLength(0);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(android.R.color.transparent));
		lvContent.setHideGetMore(false);		
		// 加载iniview
		doShowLoading(false);

		hotelList = (ArrayList<Hotel>) getIntent().getSerializableExtra("hotels");
		// The adapter holds the same list object as the extra. Later result sets replace
		// adapter.list rather than this field.
		adapter = new HotelListViewAdapter(HotelListView.this,hotelList,false,main);  // isMapListView
		
		Message msg = handler.obtainMessage();
		msg.what = MSG_INI;
		handler.sendMessage(msg);
		
	}

	// 排序与搜索按钮点击
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.hotel_list_sorType_ib:
			if(!isArealyClick){
				isArealyClick = true;
				LayoutInflater inflater = main.getLayoutInflater();
				View view = inflater.inflate(R.layout.hotel_type_select, null);
				Button butPopuItemDistance = (Button) view.findViewById(R.id.distance);
				Button butPopuItemPrice = (Button) view.findViewById(R.id.price);
				Button butPopuItemPopular = (Button) view.findViewById(R.id.popular);
				butPopuItemDistance.setText(getResources().getString(R.string.hotel_sorty_hot));
				butPopuItemPrice.setText(getResources().getString(R.string.hotel_sort_price));
				butPopuItemPopular.setText(getResources().getString(R.string.hotel_renqi));
				popupWindow = new PopupWindow(view, CommonUtil.dip2px(main.getApplication(), 80),
				CommonUtil.dip2px(main.getApplication(), 93));
				// Anchors the 80x93dp popup below the sort button, shifted 53dp to the left.
				popupWindow.showAsDropDown(findViewById(R.id.hotel_list_sorType_ib),CommonUtil.dip2px(main.getApplication(), -53), 0);
				butPopuItemDistance.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sortTypeTv.setText(getResources().getString(R.string.hotel_sort_hot_not_blank));
						isArealyClick = false;
						popupWindow.dismiss();
						// doUpdate gets the code directly, so setting updateType afterwards still
						// affects only later refresh and search requests.
						doUpdate("4");
						updateType = 4;
					}
				});
				butPopuItemPrice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sortTypeTv.setText(getResources().getString(R.string.hotel_sort_price_not_blank));
						isArealyClick = false;
						popupWindow.dismiss();
						doUpdate("1");
						updateType = 1;
					}
				});
				butPopuItemPopular.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sortTypeTv.setText(getResources().getString(R.string.hotel_renqi_not_blank));
						isArealyClick = false;
						popupWindow.dismiss();
						doUpdate("3");
						updateType = 3;
					}
				});

			}else {
				isArealyClick = false;
				popupWindow.dismiss();
			}
			break;
		case R.id.hotel_list_search_ib:
			String content = searchContent.getText().toString().trim();
			// An empty or whitespace-only query sends no request and returns focus to the input
			// field.
			if("".equals(content)){
				Toast.makeText(main, getResources().getString(R.string.hotel_please_input_check_content), 5000).show();
				searchContent.requestFocus();
				break;
			}
			// Replaces the shared request arrays for good. Later sort, refresh and paging calls
			// overwrite only slots 0 and 1, so they keep this keyword and these dates.
			HotelApi.keyArr = new String[]{"page","sortType","keyword","comeDate","leaveDate","cityId","searchFields"};
			HotelApi.valueArr = new String[]{"1",updateType + "",getUtfString(content),hotelOrderInfo.getIntoDate(),hotelOrderInfo.getOutDate(),HotelSearchView.chooseCityId,"hotelName,address"};
			doShowLoading(false);
			new Thread(){
				public void run() {
					try {
						// The result is handed to the handler, which replaces the list and
						// notifies the adapter when MSG_CHECK is handled.
						ArrayList<Hotel> result = HotelApi.checkHotel(main, HotelApi.keyArr, HotelApi.valueArr);
						Message msg = handler.obtainMessage();
						msg.what = MSG_CHECK;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (TRException e) {
						// Both flags are set before posting. MSG_ERROR then shows the server
						// message and clears the search box.
						isClickCheck = true;
						Message msg = handler.obtainMessage();
						isDoUpdate = true;
						msg.what = MSG_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
			break;
		}
	}

	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// 填充页面
		case MSG_INI:
				isFirstLoad = false;
				doShowLoading(true);
				// The footer is hidden when fewer than 5 hotels are listed. With 3 hotels it is
				// hidden; with 10 it stays shown.
				if (adapter.list.size() < 5) {
					lvContent.setHideGetMore(true);
				} else {
					lvContent.setHideGetMore(false);
				}
				lvContent.setAdapter(adapter);
				
				lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectedPosition = position;
						Hotel hotel = (Hotel)(lvContent.getItemAtPosition(position));
						// Modifies the intent this view was started with, so the new extras stay
						// on that same intent object.
						Intent intent = getIntent();
						HotelOrderInfo hotelOrderInfo = (HotelOrderInfo) intent.getBundleExtra("bundle").getSerializable("hotelOrderInfo");

						hotelOrderInfo.setHotelName(hotel.hotelName);
						intent.putExtra("mapLoadData", hotel);
						intent.putExtra("hotelOrderInfo", hotelOrderInfo);
					
						main.startContentView(HotelDetailView.class, intent);
					}
				});
				
				lvContent.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						lvContent.setHideGetMore(true);
						doUpdate(updateType + "");
						// The request runs on its own thread, so refreshFinished is called before
						// the result arrives. The list changes later, in MSG_UPDATE_LISTVIEW.
						lvContent.refreshFinished();
					}
				});
				lvContent.setOnGetMoreListener(new OnGetMoreListener() {

					@Override
					public void onGetMore() {
						doMore();
						lvContent.getMoreFinished();
					}
				});
			break;
		case MSG_UPDATE_LISTVIEW:
			ArrayList<Hotel> result = (ArrayList<Hotel>) msg.obj;
			// arg1 is 1 only from doUpdate, which replaces the list. doMore leaves arg1 at 0, so
			// its page is appended: 10 current items plus 10 new give 20.
			if (msg.arg1 == 1) {
				adapter.list = result;
			} else {
				for (int i = 0; i < result.size(); i++) {
					// add does not notify the adapter; notifyDataSetChanged below refreshes the
					// list once after the loop.
					adapter.add(result.get(i));
				}
			}
			if (adapter.list.size() < 5) {
				lvContent.setHideGetMore(true);
			} else {
				lvContent.setHideGetMore(false);
			}
			doShowLoading(true);
			adapter.notifyDataSetChanged();
			if(isDoUpdate){
				isDoUpdate = false;
				lvContent.setSelection(0);
			}
			break;
		case MSG_CHECK:
			// Search results replace the list without any scroll reset.
			adapter.list = (ArrayList<Hotel>) msg.obj;
			if (adapter.list.size() < 5) {
				lvContent.setHideGetMore(true);
			} else {
				lvContent.setHideGetMore(false);
			}
			adapter.notifyDataSetChanged();
			doShowLoading(true);
			break;
		case MSG_ERROR:
			lvContent.setHideGetMore(true);
			doShowLoading(true);
			lvContent.setHideGetMore(true);
			// errorInfo is shown only when isDoUpdate was set before the failure. It is cleared
			// after handling so the next error starts without it.
			if(HotelApi.errorInfo != null){
				if(isDoUpdate){
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
				}
				HotelApi.errorInfo = null;
				if(isClickCheck){
					isClickCheck = false;
					searchContent.setText("");
					searchContent.requestFocus();
				}
			}else{
				Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
			}
			// A failure while isFirstLoad is still true closes this view.
			if(isFirstLoad){
				finish();
			}
			isDoUpdate = false;
			break;
		}

	}

	// 下拉刷新
	protected void doUpdate(final String sortType) {
		doShowLoading(false);
		// Resets paging, so the next doMore asks for page 2 of the new ordering.
		currentPage = 1;
		Runnable request = new Runnable() {
			@Override
			public void run() {
				try {
					// Writes into the static HotelApi.valueArr, which must already hold at least
					// two entries.
					HotelApi.valueArr[0] = currentPage + "";
					HotelApi.valueArr[1] = sortType;
					ArrayList<Hotel> result = HotelApi.checkHotel(main, HotelApi.keyArr, HotelApi.valueArr);
					// Set only on success, so the list scrolls back to the top after a re-sort or
					// refresh.
					isDoUpdate = true;
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPDATE_LISTVIEW;
					msg.obj = result;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} catch (TRException e) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		};
		new Thread(request).start();
	}

	// 滚动加载
	protected void doMore() {
		// The page is advanced before the request and stepped back on failure, so the next scroll
		// asks again. If page 3 fails, currentPage returns to 2 and the next request is for 3
		// again.
		currentPage++;
		doShowLoading(false);
		Runnable request = new Runnable() {
			@Override
			public void run() {
				try {
					// currentPage is read when the thread runs, not when doMore is called.
					HotelApi.valueArr[0] = currentPage + "";
					ArrayList<Hotel> list = HotelApi.checkHotel(main, HotelApi.keyArr, HotelApi.valueArr);
					// Results are appended on the UI thread, followed by notifyDataSetChanged, in
					// MSG_UPDATE_LISTVIEW.
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPDATE_LISTVIEW;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (TRException e) {
					currentPage--;
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		};
		new Thread(request).start();
	}
	
}
