/*
 * Shows a paged, sortable hotel list that the user can also search by keyword. initContent reads
 * the order info and the first hotel list from the intent, builds the adapter, and posts MSG_INI
 * so that onHandleMessage binds the list and attaches its click, refresh and get-more listeners.
 * Sorting, searching, refreshing and getting more each fetch on a new thread through
 * HotelApi.checkHotel. The query comes from the static HotelApi.keyArr and valueArr arrays, with
 * the page at index 0 and the sort type at index 1. Results come back as handler messages that
 * replace or extend adapter.list. The flags isDoUpdate, isClickCheck and isFirstLoad are set by
 * the fetch paths and read by MSG_UPDATE_LISTVIEW and MSG_ERROR to decide on scrolling, clearing
 * the search field and closing the view.
 */
package com.bravodex.turboradio.hotel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;

public class HotelListView extends HotelContentView {
	private AutoGetMoreListView lvContent;
	/**
	 * Message codes read by onHandleMessage: MSG_INI binds the list, MSG_UPDATE_LISTVIEW takes
	 * sort, refresh and get-more results, MSG_CHECK takes search results and MSG_ERROR reports a
	 * failed fetch.
	 */
	private static final int MSG_INI = 1;
	private static final int MSG_UPDATE_LISTVIEW = 2;
	private static final int MSG_CHECK = 3;
	private static final int MSG_ERROR = 4;
	private HotelListViewAdapter adapter;
	/**
	 * Page number written into HotelApi.valueArr[0]. doUpdate resets it to 1, and doMore raises it
	 * and rolls it back if that fetch fails.
	 */
	private int currentPage = 1;
	HotelOrderInfo hotelOrderInfo;
	ArrayList<Hotel> hotelList = null;
	private EditText searchContent;
	PopupWindow popupWindow;
	/**
	 * True while the sort popup is open, so a second tap on the sort button dismisses the popup
	 * instead of building another one.
	 */
	private boolean isArealyClick = false;
	private TextView sortTypeTv;
	/**
	 * Sort code sent by search and refresh. It starts at 3, the code the popular button sends,
	 * which matches the hotel_renqi_not_blank label set in initContent.
	 */
	int updateType = 3;
	/**
	 * Row last tapped, or -1 before any tap. onResume scrolls back to it.
	 */
	int selectedPosition = -1;
	/**
	 * Set when a search fails, so that MSG_ERROR clears and refocuses the search field.
	 */
	boolean isClickCheck = false;
	/**
	 * Stays true until MSG_INI runs. If an error arrives while it is still true, the view closes.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set by a successful doUpdate fetch so that MSG_UPDATE_LISTVIEW scrolls to the top. A failed
	 * search also sets it, so that MSG_ERROR shows the server's message.
	 */
	private boolean isDoUpdate = false;

	public HotelListView(MainActivity main, Intent data) {
		super(main, data);
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_list;
	}

	@Override
	protected void onResume() {
		searchContent.clearFocus();
		super.onResume();
		// The last tapped row is restored only when Global.DEVICEID is non-null and starts with
		// "4".
		if (Global.DEVICEID != null
				&& Global.DEVICEID.substring(0, 1).equals("4")) {
			lvContent.setSelection(selectedPosition);
		}
	}

	@Override
	protected void onPause() {
		// Closes an open sort popup so it does not stay on screen after the view pauses.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void initContent() {
		// The order info under the "bundle" extra supplies the stay dates that a keyword search
		// sends.
		hotelOrderInfo = (HotelOrderInfo) getIntent().getBundleExtra("bundle")
				.getSerializable("hotelOrderInfo");
		sortTypeTv = (TextView) findViewById(R.id.hotel_list_sortType_tv);
		sortTypeTv.setText(getResources().getString(R.string.hotel_renqi_not_blank));
		ImageButton sortBtn = (ImageButton) findViewById(R.id.hotel_list_sorType_ib);
		sortBtn.setOnClickListener(this);
		ImageButton searchBtn = (ImageButton) findViewById(R.id.hotel_list_search_ib);
		searchBtn.setOnClickListener(this);
		searchContent = (EditText) findViewById(R.id.hotel_searchContent);
		lvContent = new AutoGetMoreListView(main);
		lvContent = (AutoGetMoreListView) findViewById(R.id.hotelList);
		lvContent.setFadingEdgeLength(0);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		lvContent.setHideGetMore(false);
		// Each doShowLoading(false) is matched by a doShowLoading(true) when the results or an
		// error message is handled.
		doShowLoading(false);
		// The "hotels" extra is the first page. The adapter holds this same list object until a
		// fetch replaces it.
		hotelList = (ArrayList<Hotel>) getIntent().getSerializableExtra(
				"hotels");
		adapter = new HotelListViewAdapter(this, hotelList, false, main);
		// The list is not bound here. Binding is posted as MSG_INI and runs later through
		// onHandleMessage.
		Message msg = handler.obtainMessage();
		msg.what = MSG_INI;
		handler.sendMessage(msg);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_list_sorType_ib:
			// A tap while the popup is open only closes it and exits the switch.
			if (isArealyClick) {
				isArealyClick = false;
				popupWindow.dismiss();
				break;
			} else {
				isArealyClick = true;
			}
			View popuView = main.getLayoutInflater().inflate(
					R.layout.hotel_type_select, null);
			Button butPopuItemDistance = (Button) popuView
					.findViewById(R.id.distance);
			Button butPopuItemPrice = (Button) popuView
					.findViewById(R.id.price);
			Button butPopuItemPopular = (Button) popuView
					.findViewById(R.id.popular);
			butPopuItemDistance.setText(getResources().getString(R.string.hotel_sorty_hot));
			butPopuItemPrice.setText(getResources().getString(R.string.hotel_sort_price));
			butPopuItemPopular.setText(getResources().getString(R.string.hotel_renqi));
			// The popup is 80dp by 93dp and is shown under the sort button, shifted 53dp to the
			// left.
			popupWindow = new PopupWindow(popuView, CommonUtil.dip2px(
					main.getApplication(), 80f), CommonUtil.dip2px(main.getApplication(),93f));
			popupWindow.showAsDropDown(findViewById(R.id.hotel_list_sorType_ib), CommonUtil.dip2px(
					main.getApplication(), -53f), 0);
			// Each sort button sets the label, closes the popup, reloads page 1 with its own code
			// and keeps that code for later refreshes and searches: the distance button sends "4",
			// price sends "1" and popular sends "3".
			butPopuItemDistance.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sortTypeTv.setText(getResources().getString(R.string.hotel_sort_hot_not_blank));
					popupWindow.dismiss();
					isArealyClick = false;
					// doUpdate receives the code directly, so setting updateType after the call
					// does not change this fetch.
					doUpdate("4");
					updateType = 4;
				}
			});
			butPopuItemPrice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sortTypeTv.setText(getResources().getString(R.string.hotel_sort_price_not_blank));
					popupWindow.dismiss();
					isArealyClick = false;
					doUpdate("1");
					updateType = 1;
				}
			});
			butPopuItemPopular.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sortTypeTv.setText(getResources().getString(R.string.hotel_renqi_not_blank));
					popupWindow.dismiss();
					isArealyClick = false;
					doUpdate("3");
					updateType = 3;
				}
			});
			break;
		case R.id.hotel_list_search_ib:
			String content = searchContent.getText().toString().trim();
			// A blank keyword, for example one made only of spaces, sends no request. It shows a
			// prompt and focuses the field.
			if ("".equals(content)) {
				Toast.makeText(main,getResources().getString(R.string.hotel_please_input_check_content),5000).show();
				searchContent.requestFocus();
				break;
			}
			// A search replaces the shared query arrays. Later sort, refresh and get-more calls
			// reuse them and change only the page and the sort type, so they keep this keyword,
			// the dates and the city.
			HotelApi.keyArr = new String[] { "page", "sortType", "keyword","comeDate", "leaveDate", "cityId", "searchFields" };
			HotelApi.valueArr = new String[] {"1",""+ updateType, getUtfString(content),
					hotelOrderInfo.getIntoDate(), hotelOrderInfo.getOutDate(),HotelSearchView.chooseCityId, "hotelName,address"};
			doShowLoading(false);
			new Thread() {
				@Override
				public void run() {
					try {
						// The list is fetched on the worker thread and handed to MSG_CHECK, which
						// puts it in the adapter and calls notifyDataSetChanged.
						ArrayList<Hotel> hotels = HotelApi.checkHotel(main, HotelApi.keyArr,HotelApi.valueArr);
						Message msg = handler.obtainMessage();
						msg.what = MSG_CHECK;
						msg.obj = hotels;
						handler.sendMessage(msg);
					} catch (TRException e) {
						// Both flags are set before MSG_ERROR is posted, so that the handler shows
						// the server's message and clears the search field.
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

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_INI:
			// Clearing isFirstLoad here means errors from later fetches no longer close the view.
			isFirstLoad = false;
			doShowLoading(true);
			// Fewer than 5 hotels hides the get-more footer. For example, 3 hotels hide it and 5
			// show it. MSG_UPDATE_LISTVIEW and MSG_CHECK use the same rule.
			if (adapter.list.size() < 5) {
				lvContent.setHideGetMore(true);
			}else{
				lvContent.setHideGetMore(false);
			}
			lvContent.setAdapter(adapter);
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					selectedPosition = position;
					Hotel hotel = (Hotel) lvContent.getItemAtPosition(position);
					// The detail view gets this view's own intent, with the tapped hotel added as
					// "mapLoadData" and the order info, read again from the bundle, carrying the
					// hotel name.
					Intent intent = getIntent();
	 				HotelOrderInfo hotelOrderInfo = (HotelOrderInfo) intent.getBundleExtra("bundle").getSerializable("hotelOrderInfo");
	 				hotelOrderInfo.setHotelName(hotel.hotelName);
	 				intent.putExtra("mapLoadData", hotel);
	 				intent.putExtra("hotelOrderInfo", hotelOrderInfo);
	 				main.startContentView(HotelDetailView.class, intent);
				}
			});

			lvContent.setOnRefreshListener(new OnRefreshListener() {
				public void onRefresh() {
					lvContent.setHideGetMore(true);
					// A refresh reloads page 1 with the current sort. refreshFinished runs as soon
					// as the thread starts, before any results arrive.
					doUpdate("" + updateType);
					lvContent.refreshFinished();
				}
			});

			lvContent.setOnGetMoreListener(new OnGetMoreListener() {
				public void onGetMore() {
					// getMoreFinished runs while the fetch is still going. The new rows arrive
					// later through MSG_UPDATE_LISTVIEW.
					doMore();
					lvContent.getMoreFinished();
				}
			});
			break;
		case MSG_UPDATE_LISTVIEW:
			ArrayList<Hotel> hotels = (ArrayList<Hotel>) msg.obj;
			// arg1 is 1 for an appended page, which is added to the list; otherwise the list is replaced.
			if (msg.arg1 == 1) {
				// adapter.add does not notify. The view is refreshed below.
				for (int i = 0; i < hotels.size(); i++) {
					adapter.add(hotels.get(i));
				}
			} else {
				// A reload swaps in the new list object, so rows from earlier pages are dropped.
				adapter.list = hotels;
			}
			if (adapter.list.size() < 5) {
				lvContent.setHideGetMore(true);
			}else{
				lvContent.setHideGetMore(false);
			}
			doShowLoading(true);
			adapter.notifyDataSetChanged();
			// Only a successful doUpdate sets isDoUpdate. Appended pages leave it false, so the
			// scroll position stays where it is.
			if (isDoUpdate) {
				isDoUpdate = false;
				lvContent.setSelection(0);
			}
			break;
		case MSG_CHECK:
			// Search results replace the list. Unlike MSG_UPDATE_LISTVIEW, this does not scroll
			// back to the top.
			adapter.list = (ArrayList<Hotel>) msg.obj;
			if (adapter.list.size() < 5) {
				lvContent.setHideGetMore(true);
			}else{
				lvContent.setHideGetMore(false);
			}
			adapter.notifyDataSetChanged();
			doShowLoading(true);
			break;
		case MSG_ERROR:
			lvContent.setHideGetMore(true);
			doShowLoading(true);
			lvContent.setHideGetMore(true);
			// The server's message is shown only when isDoUpdate is true, but it is cleared either
			// way. When there is no server message, a generic connection-failure toast is shown.
			if (HotelApi.errorInfo != null) {
				if(isDoUpdate){
					Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
				}
				HotelApi.errorInfo = null;
				if (isClickCheck) {
					isClickCheck = false;
					searchContent.setText("");
					searchContent.requestFocus();
				}
			} else {
				Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
			}
			if (isFirstLoad) {
				finish();
			}
			// Resetting the flag stops a later get-more result from scrolling to the top.
			isDoUpdate = false;
			break;
		}
	}

	/**
	 * Reloads from page 1 with the given sort type. Only the page and sort entries of the shared
	 * valueArr are overwritten, so this relies on valueArr already holding a full query.
	 */
	protected void doUpdate(final String sortType) {
		doShowLoading(false);
		currentPage = 1;
		new Thread(new Runnable() {
			public void run() {
				try {
					HotelApi.valueArr[0] = "" + currentPage;
					HotelApi.valueArr[1] = sortType;
					ArrayList<Hotel> hotels = HotelApi.checkHotel(main, HotelApi.keyArr,HotelApi.valueArr);
					// The flag is set on the worker thread before the message is sent, so the
					// handler sees it when it handles MSG_UPDATE_LISTVIEW.
					isDoUpdate = true;
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPDATE_LISTVIEW;
					msg.obj = hotels;
					handler.sendMessage(msg);
				} catch (TRException e) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void doMore() {
		// The page is raised before the fetch. If the fetch fails, it is rolled back: page 2
		// becomes 3, the fetch fails, it returns to 2, and the next get-more asks for 3 again.
		currentPage += 1;
		doShowLoading(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Only the page is changed here. The sort type from the previous query is
					// kept.
					HotelApi.valueArr[0] = "" + currentPage;
					ArrayList<Hotel> moreHotels = HotelApi.checkHotel(main,HotelApi.keyArr, HotelApi.valueArr);
					// The hotels are added to the adapter by MSG_UPDATE_LISTVIEW on the main thread.
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPDATE_LISTVIEW;
					msg.arg1 = 1;
					msg.obj = moreHotels;
					handler.sendMessage(msg);
				} catch (TRException e) {
					currentPage -= 1;
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
