/*
 * Shows the user's hotel orders in two tabs, in-progress and finished, each a list that refreshes
 * on pull and pages in more rows. Every load runs on an AsyHandlerThread that calls
 * HotelApi.getOrderList with a category ("1" or "2") and a page number, stores the result in
 * hotelOrders or endHotelOrders, and posts a message. onHandleMessage handles that message on the
 * handler's thread and fills or extends the list held by the adapter field. Tapping a row takes
 * the order from the list of the tab marked by isShowIngOrders, fetches its detail on a
 * GetOrderDetailThread and opens HotelOrderDetail for a result; a result code of 1001 reloads the
 * in-progress orders. Both tabs share page, type, isDoMore and isShowIngOrders, so each tab switch
 * or refresh sets page back to 1 before loading.
 */
package com.bravodex.turboradio.hotel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.api.HotelOrder;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;

/**
 * 酒店我的订单
 * 
 */
public class HotelOrderListShow extends HotelContentView implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener {


	/**
	 * Values for msg.what posted by the worker threads and dispatched in onHandleMessage; 4 and 5
	 * are not among them, as those numbers serve as arg1 tags in isIngOrder and isEndOrder.
	 */
	private static final int MSG_CHECK_SUCESS = 1;

	private static final int MSG_GO_ORDER_DETAIL = 2;

	private static final int MSG_CHECK_ERROR = 3;

	private static final int MSG_DO_MORE_SUCESS = 6;

	TabWidget hotelTabWidget;

	// 正在处理
	private AutoGetMoreListView processingListView;

	/**
	 * Tag AsyHandlerThread puts in msg.arg1 for category "1" results; onHandleMessage compares
	 * against it to tell whether hotelOrders or endHotelOrders holds the page.
	 */
	private int isIngOrder = 4;

	private int isEndOrder = 5;

	/**
	 * Chooses which list an item click reads from; set false when the finished tab's content is
	 * built or selected, true when the in-progress tab is selected.
	 */
	private boolean isShowIngOrders = true;

	private View endOrderView;

	private View ingOrderView;

	HotelOrdersListviewAdapter adapter = null;

	/**
	 * Page sent with the next request; it is set to 1 on every refresh, tab switch and returned
	 * result, and each get-more increments it before starting its load.
	 */
	private int page = 1;

	private boolean isDoMore = false;

	private ArrayList<HotelOrder> hotelOrders;

	private ArrayList<HotelOrder> endHotelOrders;

	HotelOrder hotelOrder;

	/**
	 * Passed as-is to HotelApi.getOrderList; AsyHandlerThread copies it at construction, so a
	 * later tab switch does not change a load already running.
	 */
	private String type = "1"; //1--正在预定 2--预定结束

	private AutoGetMoreListView endListView;
	
	/**
	 * Starting list for each adapter built here; it stays the adapter's data until a success
	 * message replaces adapter.orders.
	 */
	private ArrayList<HotelOrder> loadOders = new ArrayList<HotelOrder>();

	/**
	 * arg1 value AsyHandlerThread sends with MSG_CHECK_ERROR when HotelApi left no error text;
	 * onHandleMessage shows no connection toast for it, leaving the report to handleServerError.
	 */
	private int connServiceFail = 0;

	public HotelOrderListShow(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void initContent() {
		TabHost tabHost = (TabHost) findViewById(R.id.hotel_order_list_tabhost);
		// setup() must run before addTab when the TabHost comes from a layout rather than from a
		// TabActivity.
		tabHost.setup();
		TabHost.TabSpec spec = tabHost.newTabSpec("ing")
				.setIndicator(
						getResources().getString(R.string.hotel_ing))
				.setContent(this);
		TabHost.TabSpec spec1 = tabHost
				.newTabSpec("end")
				.setIndicator(
						getResources().getString(R.string.hotel_over))
				.setContent(this);
		tabHost.addTab(spec);
		tabHost.addTab(spec1);
		tabHost.setOnTabChangedListener(this);
		hotelTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		hotelTabWidget.setStripEnabled(false);

		// The indicator views exist only after both addTab calls, and setWidgetBackground reads
		// these two fields.
		ingOrderView = hotelTabWidget.getChildTabViewAt(0);
		endOrderView = hotelTabWidget.getChildTabViewAt(1);
		setWidgetStyle(new View[] { ingOrderView, endOrderView });
		setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_list;
	}

	/**
	 * Called by TabHost with the tag "ing" or "end" to build that tab's page: a new list view with
	 * click, refresh and get-more handlers, then a first-page load of the tab's category.
	 */
	public View createTabContent(String tag) {

		LinearLayout orderListLayout = (LinearLayout) LayoutInflater.from(main)
				.inflate(R.layout.hotel_order_list_listview, null);
		doShowLoading(false);
		if ("end".equals(tag)) {
			endListView = (AutoGetMoreListView) orderListLayout
					.findViewById(R.id.hotel_order_list_listview);
			endListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The click position is reduced by one before indexing, so position 1
							// maps to the first order of the list for the tab currently shown.
							if (isShowIngOrders)
								hotelOrder = hotelOrders
										.get(position - 1);
							else
								hotelOrder = endHotelOrders
										.get(position - 1);
							doShowLoading(false);
							// The doShowLoading(false) above is undone by doShowLoading(true) on
							// each outcome of the detail thread: opening the detail page, an error
							// message, or a missing booker name.
							GetOrderDetailThread detailThread = new GetOrderDetailThread(hotelOrder.getSerialId());
							detailThread.start();
						}
					});	
			// Both tabs' adapters start on the same loadOders list, and the adapter field keeps
			// whichever tab was built last; onTabChanged shows it in the in-progress list too.
			adapter = new HotelOrdersListviewAdapter(loadOders);
			endListView.setAdapter(adapter);
			// Building this tab marks the finished tab as shown and sets type to "2", so the load
			// at the end of this method requests finished orders.
			isShowIngOrders = false;
			endHotelOrders = new ArrayList<HotelOrder>();
			type = "2";
			endListView
					.setOnRefreshListener(new OnRefreshListener() {

						public void onRefresh() {						
							doShowLoading(false);				
							page = 1;
							// This local false is what the request gets, so a refresh always ends
							// in MSG_CHECK_SUCESS, which replaces the adapter's list rather than
							// extending it.
							boolean isDoMore = false;
							AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
							dataLoadThread.start();
							endListView.refreshFinished();
						}
					});

			endListView
					.setOnGetMoreListener(new OnGetMoreListener() {
						public void onGetMore() {
							doShowLoading(false);
							// The increment comes before the thread is built, so the thread
							// captures the next page; after page 1 this requests page 2, whose
							// rows MSG_DO_MORE_SUCESS appends.
							page++;
							isDoMore = true;
							AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
							dataLoadThread.start();
							endListView.getMoreFinished();
						}

					});

		} else {
			processingListView = (AutoGetMoreListView) orderListLayout
					.findViewById(R.id.hotel_order_list_listview);
			processingListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (isShowIngOrders)
								hotelOrder = hotelOrders
										.get(position - 1);
							else
								hotelOrder = endHotelOrders
										.get(position - 1);
							doShowLoading(false);	
							GetOrderDetailThread detailThread = new GetOrderDetailThread(hotelOrder.getSerialId());
							detailThread.start();
						}
					});	
		
			adapter = new HotelOrdersListviewAdapter(loadOders);
			// Setting type to "1" makes the load at the end of this method ask for in-progress
			// orders.
			type = "1";
			hotelOrders = new ArrayList<HotelOrder>();
			processingListView
					.setOnRefreshListener(new OnRefreshListener() {

						public void onRefresh() {						
							doShowLoading(false);				
							page = 1;
							isDoMore = false;
							AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
							dataLoadThread.start();
							processingListView.refreshFinished();
						}
					});

			processingListView
					.setOnGetMoreListener(new OnGetMoreListener() {
						public void onGetMore() {
							doShowLoading(false);
							page++;
							isDoMore = true;
							AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
							dataLoadThread.start();
							processingListView.getMoreFinished();
						}

					});

			processingListView.setAdapter(adapter);

		}
		
		// Each tab built here starts on page 1 with a replacing load of whatever category its
		// branch put in type.
		page = 1;
		isDoMore = false;
		AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
		dataLoadThread.start();
		return orderListLayout;
	}

	public void onTabChanged(String key) {

		// Each switch reloads page 1 of the selected category, so paging restarts and the shown
		// list is replaced when the result arrives.
		if ("ing".equals(key)) {

			setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
			isShowIngOrders = true;		
			doShowLoading(false);
			page = 1;
			isDoMore = false;
			type = "1";		
			AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
			dataLoadThread.start();
			// The ended tab's list made the adapter that the results go to; this list shows it too.
			processingListView.setAdapter(adapter);
			processingListView.refreshFinished();

		} else {
			isShowIngOrders = false;
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab_2 });
			doShowLoading(false);			
			page = 1;
			isDoMore = false;
			type = "2";		
			AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
			dataLoadThread.start();
			processingListView.refreshFinished();

		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CHECK_SUCESS:
			doShowLoading(true);
			// arg1 names the category of the result; the size check reads the field the worker
			// thread just wrote, which is the same list as msg.obj.
			if (msg.arg1 == isIngOrder) {
				// An empty result swaps in a new empty list rather than the returned one, then
				// tells the user there are no orders.
				if (hotelOrders.size() == 0) {	
					adapter.orders = new ArrayList<HotelOrder>();
					adapter.notifyDataSetChanged();	
					Toast.makeText(main, getResources().getString(R.string.hotel_not_order_info), Toast.LENGTH_SHORT).show();
				}else {				
					// The adapter now shares this list object with hotelOrders, so a later
					// MSG_DO_MORE_SUCESS appends to it.
					adapter.orders = (ArrayList<HotelOrder>)msg.obj;														
					adapter.notifyDataSetChanged();
				}
			} else {
				if (endHotelOrders.size() == 0) {
					adapter.orders = new ArrayList<HotelOrder>();
					adapter.notifyDataSetChanged();
					Toast.makeText(main, getResources().getString(R.string.hotel_not_order_info), Toast.LENGTH_SHORT).show();
				}else {				
					adapter.orders = (ArrayList<HotelOrder>)msg.obj;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case MSG_GO_ORDER_DETAIL:
			doShowLoading(true);
			// The detail page gets the intent this view was opened with, plus the tab flag and the
			// order fetched by GetOrderDetailThread; its result comes back through
			// onContentResult.
			Intent startDetailIntent = getIntent();
			startDetailIntent.putExtra("isShowIngOrdersDetail", isShowIngOrders);
			startDetailIntent.putExtra("hotelOrder", hotelOrder);
			main.startContentViewForResult(HotelOrderDetail.class,startDetailIntent, 1001);
			break;
		case MSG_CHECK_ERROR:
			doShowLoading(true);	
			// HotelApi.errorInfo is a static field filled by the failed call; its text is shown,
			// and the no-orders text also empties the list.
			if (HotelApi.errorInfo != null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_SHORT).show();	
				if(HotelApi.errorInfo.equals("暂无订单信息")){
					adapter.orders = new ArrayList<HotelOrder>();
					adapter.notifyDataSetChanged();
				}
				// Cleared so the same text is not shown again for a later error that sets none.
				HotelApi.errorInfo = null;
			} else {
				// With no error text, a toast appears only when arg1 differs from connServiceFail
				// (0); AsyHandlerThread sends 0 and reports through handleServerError instead.
				if(msg.arg1 != connServiceFail){
					Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();	
				}
			}			
			break;
		case MSG_DO_MORE_SUCESS:
			doShowLoading(true);
			// Worked case: page 1 showed 10 orders and page 2 returns 8; the worker set
			// hotelOrders to just those 8, addAll grows the adapter's list to 18, and the line
			// below points hotelOrders back at all 18.
			ArrayList<HotelOrder> moreHotelOders = (ArrayList<HotelOrder>)msg.obj;
			adapter.orders.addAll(moreHotelOders);
			adapter.notifyDataSetChanged();
			// Clicks read the tab's list, so it holds every page shown, not just the newest.
			if(msg.arg1 == isIngOrder) hotelOrders = adapter.orders; else endHotelOrders = adapter.orders;
			break;
		}
	}
	/**
	 * 从其它页面获得返回的结果时_重新刷新订单列表
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1001 triggers a reload, and it always reloads the in-progress category
		// from page 1, whichever tab is showing.
		if(resultCode == 1001){ //判断是否返回正确
			doShowLoading(false);
			page = 1;
			isDoMore = false;
			type = "1";	
			AsyHandlerThread dataLoadThread = new AsyHandlerThread(type,page,isDoMore);
			dataLoadThread.start();
		}
	}

	private void setWidgetStyle(View tabViews[]) {
		// Sizes scale from an 800-pixel reference height: with Global.SIZE.y = 1600 the title
		// padding is 10 above and 14 below, and each tab is 120 pixels tall.
		float heigh = ((float) Global.SIZE.y);
		for (int i = 0; i < tabViews.length; i++) {
			TextView tab = (TextView) tabViews[i].findViewById(android.R.id.title);
			tab.setPadding(0, (int) (5.0f * heigh / 800.0f), 0,
					(int) (7.0f * heigh / 800.0f));
			tab.setTextColor(Color.WHITE);
			tabViews[i].getLayoutParams().height = Global.SIZE.y * 60 / 800;
		}
	}

	/**
	 * imgId[0] goes to the in-progress tab and imgId[1] to the finished tab; tab_2 marks the
	 * selected one.
	 */
	private void setWidgetBackground(int imgId[]) {
		ingOrderView.setBackgroundDrawable(getResources().getDrawable(imgId[0]));
		endOrderView.setBackgroundDrawable(getResources().getDrawable(imgId[1]));
	}

	/**
	 * 酒店订单列表显示
	 */
	private class HotelOrdersListviewAdapter extends BaseAdapter {
		
		LayoutInflater inflater;
		
		ArrayList<HotelOrder> orders;
		
		ViewHolder viewHolder;
		
		/**
		 * orders is held by reference, so later addAll calls on that list are what the rows show
		 * after notifyDataSetChanged.
		 */
		public HotelOrdersListviewAdapter(ArrayList<HotelOrder> orders) {
			this.orders = orders;			
			inflater = LayoutInflater.from(main);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row carries its ViewHolder in its tag, so view lookups happen only when a
			// row is first inflated; either way both text views are rebound to the order at this
			// position.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.hotel_order_list_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCreateTime = (TextView) convertView
						.findViewById(R.id.hotel_order_list_listview_item_tv_order_time);
				viewHolder.tvOrderName = (TextView) convertView
						.findViewById(R.id.hotel_order_list_listview_item_tv_hotel_name);
				viewHolder.ivImage = (ImageView) findViewById(R.id.hotel_order_list_listview_item_iv);		
				convertView.setTag(viewHolder);
			}
			viewHolder.tvCreateTime.setText(orders.get(position)
					.getCreateDate());
			viewHolder.tvOrderName
					.setText(orders.get(position).getHotelName());
			
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return orders.get(position);
		}

		/**
		 * The row count follows whatever list orders points to, so replacing or growing it needs
		 * notifyDataSetChanged, as onHandleMessage does.
		 */
		public int getCount() {
			return orders.size();
		}
	}

	static class ViewHolder{
		TextView tvCreateTime;
		TextView tvOrderName;	
		ImageView ivImage;
	}
	
	/**
	 * Loads one page in the background; its own type, page and isDoMore fields shadow the outer
	 * ones and are fixed at construction, but the result is written to the outer hotelOrders or
	 * endHotelOrders.
	 */
	class AsyHandlerThread extends Thread {
		String type = "1";
		int page = 1;
		boolean isDoMore= false;
		
		public AsyHandlerThread(String type,int page,boolean isDoMore) {
			this.type = type;
			this.page = page;
			this.isDoMore = isDoMore;
		}
		Message msg = null;

		@Override
		public void run() {
			try {

				// The network call runs on this thread; results reach the UI only through the
				// handler, and the category picks which outer list field receives the page and
				// which arg1 tag marks it.
				msg = handler.obtainMessage();
				// 发送查询订单列表请求
				if (type.equals("1")) {
					hotelOrders = HotelApi.getOrderList(
							Global.session.mobile, type, String.valueOf(page));
					msg.arg1 = isIngOrder; // 分类是正在预定的，还是已经结束的订单
					msg.obj = hotelOrders;
				} else {
					endHotelOrders = HotelApi.getOrderList(
							Global.session.mobile, type, String.valueOf(page));
					msg.arg1 = isEndOrder;
					msg.obj = endHotelOrders;
				}
				// isDoMore picks between replacing the adapter's list (MSG_CHECK_SUCESS) and
				// appending to it (MSG_DO_MORE_SUCESS).
				if(!isDoMore){
					msg.what = MSG_CHECK_SUCESS;
					handler.sendMessage(msg);
				}else {
					msg.what = MSG_DO_MORE_SUCESS;
					handler.sendMessage(msg);
				}
			} catch (TRException e) {
				System.out.println("errorInfo:"+HotelApi.errorInfo);
				// A null errorInfo means the API gave no message text: the error is tagged
				// connServiceFail and passed to handleServerError; otherwise onHandleMessage shows
				// the text.
				if(HotelApi.errorInfo == null){
					msg = handler.obtainMessage();
					msg.what = MSG_CHECK_ERROR;
					msg.arg1 = connServiceFail;
					handler.sendMessage(msg);	
					handleServerError(e);				
				}else {
					msg = handler.obtainMessage();
					msg.what = MSG_CHECK_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}	
			}
		}
	}
	
	/**
	 * Fetches full details for one order by serial id and, when they arrive, asks the handler to
	 * open the detail page.
	 */
	class GetOrderDetailThread extends Thread {

		String serilNumber = null;
		public GetOrderDetailThread(String serilNumber) {
			this.serilNumber = serilNumber;
		}

		public void run() {
			try{
				// The fetched detail replaces the clicked list item in hotelOrder, which
				// MSG_GO_ORDER_DETAIL then puts into the intent.
				hotelOrder = HotelApi.getOrderDetail(serilNumber);
				// A null booker name counts as a failed fetch: loading ends and a
				// connection-failure toast shows, run on the UI thread because this code runs on a
				// worker thread.
				if (hotelOrder.getBookerName() != null) {
					Message msg = handler.obtainMessage();				
					msg.what = MSG_GO_ORDER_DETAIL;
					handler.sendMessage(msg);
				}else {
					main.runOnUiThread(new Runnable() {
						public void run() {
							doShowLoading(true);
							Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();
						}
					});
				}									
			}catch(TRException e){
				Message msg = handler.obtainMessage();
				msg.what = MSG_CHECK_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			
		}
	}

}
