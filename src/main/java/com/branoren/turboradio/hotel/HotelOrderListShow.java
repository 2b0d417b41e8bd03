/*
 * Shows the user's hotel orders in two tabs, ongoing and ended, and opens one order's detail when
 * a row is tapped. Tab switches, pull-to-refresh, get-more and a return from the detail screen
 * each start an AsyHandlerThread. That thread fetches one page through HotelApi for the current
 * type, "1" or "2", and posts a message to the handler. onHandleMessage then replaces or appends
 * the rows in the shared adapter and shows errors as toasts. The page, type, isDoMore and
 * isShowIngOrders fields are shared by all these paths, so each trigger resets them before
 * starting its thread.
 */
package com.branoren.turboradio.hotel;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.api.HotelOrder;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;

/**
 * Acts as both the tab content factory and the tab listener, so both tabs are built by
 * createTabContent and switched by onTabChanged.
 */
public class HotelOrderListShow extends HotelContentView implements TabHost.TabContentFactory ,TabHost.OnTabChangeListener{
	
	TabWidget hotelTabWidget;
	private View ingOrderView;
	private View endOrderView;
	HotelOrder hotelOrder;
	private static final int MSG_CHECK_SUCESS = 1;
	private static final int MSG_GO_ORDER_DETAIL = MSG_CHECK_SUCESS + 1;
	private static final int MSG_CHECK_ERROR = MSG_CHECK_SUCESS + 2;
	private static final int MSG_DO_MORE_SUCESS = MSG_CHECK_SUCESS + 5;
	/**
	 * Message codes are 1, 2, 3 and 6, while these two are 4 and 5. They travel in arg1 to say
	 * which tab a result belongs to, and they differ from connServiceFail, which is 0.
	 */
	private int isIngOrder = MSG_DO_MORE_SUCESS - 2;
	private int isEndOrder = MSG_DO_MORE_SUCESS - 1;
	private AutoGetMoreListView processingListView;;
	private AutoGetMoreListView endListView;
	/**
	 * Item clicks index into these lists, one per tab. Worker threads assign a fetched page to
	 * them, and the handler may swap in the adapter's full list.
	 */
	private ArrayList<HotelOrder> hotelOrders ;
	private ArrayList<HotelOrder> endHotelOrders ;
	private boolean isShowIngOrders = true;
	HotelOrdersListviewAdapter adapter = null;
	/**
	 * Next page to request; it is reset to 1 on every fresh load and raised by one on get-more.
	 */
	private int page =1;
	private boolean  isDoMore = false;
	private String type = "1";
	/**
	 * Empty starting list for each newly built adapter, used until a first load's result replaces
	 * adapter.orders.
	 */
	private ArrayList<HotelOrder> loadOders = new ArrayList<HotelOrder>();
	/**
	 * An error message whose arg1 equals this value holds back the generic connection-failed
	 * toast; it matches a Message's default arg1 of 0.
	 */
	private int connServiceFail = 0;
	
	public HotelOrderListShow(MainActivity main, Intent intent) {
		super(main, intent);
		
	}


	@Override
	protected void initContent() {
		TabHost tabHost = ((TabHost)findViewById(R.id.hotel_order_list_tabhost));
		// setup() must run before tabs are added when the TabHost is looked up by id rather than
		// hosted by a TabActivity.
		tabHost.setup();
		TabHost.TabSpec tab0 = tabHost.newTabSpec("ing").setIndicator(getResources().getString(R.string.hotel_ing))
				.setContent(this);
		TabHost.TabSpec tab1 = tabHost.newTabSpec("end").setIndicator(getResources().getString(R.string.hotel_over))
				.setContent(this);
		tabHost.addTab(tab0);
		tabHost.addTab(tab1);
		tabHost.setOnTabChangedListener(this);
		hotelTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		hotelTabWidget.setStripEnabled(false);
		// The indicator views exist only after addTab, so they are fetched here; index 0 is the
		// ongoing tab and index 1 the ended tab.
		ingOrderView = hotelTabWidget.getChildTabViewAt(0);
		endOrderView = hotelTabWidget.getChildTabViewAt(1);
		setWidgetStyle(new View[] { ingOrderView, endOrderView });
		// Ongoing starts selected, so it gets tab_2 and the ended tab gets tab.
		setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
		
	}
	
	@Override
	protected int getContentView() {
		return R.layout.hotel_order_list;
	}
	

	@Override
	public View createTabContent(String tag) {
		// Each call inflates a fresh list layout, builds a new adapter over loadOders and requests
		// that tab's first page; the adapter field keeps the most recently built one.
		LinearLayout orderListLayout = (LinearLayout) LayoutInflater.from(main).inflate(R.layout.hotel_order_list_listview, null);
		// Loading is passed as false while a request is pending and as true once its result or
		// error is handled.
		doShowLoading(false);
		
		if("end".equals(tag)){
			endListView = (AutoGetMoreListView) orderListLayout.findViewById(R.id.hotel_order_list_listview);
			endListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The row position is lowered by one before indexing, so position 1 reads
					// index 0. The list is chosen by the current-tab flag, not by which list view
					// was tapped.
					if(isShowIngOrders){
						hotelOrder = hotelOrders.get(position-1);
					}else{
						hotelOrder = endHotelOrders.get(position-1);
					}
					doShowLoading(false);
					// The detail is fetched off the calling thread and comes back as
					// MSG_GO_ORDER_DETAIL or as an error.
					GetOrderDetailThread getOrderDetailThread = new GetOrderDetailThread(hotelOrder.getSerialId());
					getOrderDetailThread.start();
				}
			});
			adapter = new HotelOrdersListviewAdapter(loadOders);
			endListView.setAdapter(adapter);
			// Building the ended tab switches the flag and type to ended, so the load at the end
			// of this method asks for type "2".
			isShowIngOrders = false;
			endHotelOrders = new ArrayList<HotelOrder>();
			type = "2";
			
			//增加下拉刷新、获取更多
			endListView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					doShowLoading(false);
					// A refresh restarts at page 1 and replaces the rows. refreshFinished is
					// called right after the thread starts, not when the result arrives.
					page = 1;
					boolean isDoMore = false;
					AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
					asyHandlerThread.start();
				      endListView.refreshFinished();
				}
			});
			endListView.setOnGetMoreListener(new OnGetMoreListener() {
				@Override
				public void onGetMore() {
					doShowLoading(false);
					// Get-more requests the next page, for example page 2 after page 1, and sets
					// isDoMore so the result is appended.
					page = page + 1;
					isDoMore = true;
					AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
					asyHandlerThread.start();
				    endListView.getMoreFinished();
				}
			});
			
			
		}else{
			
			processingListView = (AutoGetMoreListView) orderListLayout.findViewById(R.id.hotel_order_list_listview);
			processingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(isShowIngOrders){
						hotelOrder = hotelOrders.get(position-1);
					}else{
						hotelOrder = endHotelOrders.get(position-1);
					}
					doShowLoading(false);
					GetOrderDetailThread getOrderDetailThread = new GetOrderDetailThread(hotelOrder.getSerialId());
					getOrderDetailThread.start();
				}
			});
			adapter = new HotelOrdersListviewAdapter(loadOders);
			type = "1";
			hotelOrders = new ArrayList<HotelOrder>();
			
			//增加下拉刷新、获取更多
			processingListView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					doShowLoading(false);
					page = 1;
					isDoMore = false;
					AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
					asyHandlerThread.start();
					processingListView.refreshFinished();
				}
			});
			processingListView.setOnGetMoreListener(new OnGetMoreListener() {
				@Override
				public void onGetMore() {
					doShowLoading(false);
					page = page + 1;
					isDoMore = true;
					AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
					asyHandlerThread.start();
					processingListView.getMoreFinished();
				}
			});
			
			processingListView.setAdapter(adapter); 
		}
		// Shared paging state is reset for the tab just built, then its first page is requested.
		page = 1;
		isDoMore = false;
		AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
		asyHandlerThread.start();
		return orderListLayout;
	}
    @Override
	public void onTabChanged(String tabName) {
		// A tab switch resets to page 1 without appending, sets type to match the tab and reloads;
		// the selected tab gets the tab_2 background.
		if ("ing".equals(tabName)) {
			setWidgetBackground(new int[]{R.drawable.tab_2,R.drawable.tab});
			isShowIngOrders = true;
			doShowLoading(false);
			page = 1;
			isDoMore = false;
			type = "1";
			AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
			asyHandlerThread.start();
			// The ended tab's list made the adapter that the results go to; this list shows it too.
			processingListView.setAdapter(adapter);
			processingListView.refreshFinished();
		} else {
			isShowIngOrders = false;
			setWidgetBackground(new int[]{R.drawable.tab,R.drawable.tab_2});
			doShowLoading(false);
			page = 1;
			isDoMore = false;
			type = "2";
			AsyHandlerThread asyHandlerThread = new AsyHandlerThread(type,page,isDoMore);
			asyHandlerThread.start();
			processingListView.refreshFinished();
		}
		
		
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// The detail thread has already replaced hotelOrder with the full detail, which is passed
		// on together with which tab it came from.
		case MSG_GO_ORDER_DETAIL:
			doShowLoading(true);
			Intent intent = getIntent();
			intent.putExtra("isShowIngOrdersDetail", isShowIngOrders);
			intent.putExtra("hotelOrder", hotelOrder);
			main.startContentViewForResult(HotelOrderDetail.class, intent, 1001);
			break;
		// Append path for get-more, for example 10 rows shown plus 10 fetched gives 20.
		case MSG_DO_MORE_SUCESS:
			doShowLoading(true);
			ArrayList<HotelOrder> moreHotelOrders = (ArrayList<HotelOrder>) msg.obj; //新加载得到的订单
			adapter.orders.addAll(moreHotelOrders); //追加订单至订单集合中
			adapter.notifyDataSetChanged(); //刷新数据
			// Clicks read the tab's list, so it holds every page shown, not just the newest.
			if (msg.arg1 == isIngOrder) hotelOrders = adapter.orders; else endHotelOrders = adapter.orders;
		
			break;
		case MSG_CHECK_SUCESS:
			doShowLoading(true);
			// The worker sets the tab's list to the fetched page before posting. A size of 0
			// clears the rows and shows a no-orders toast; otherwise the fetched list becomes the
			// adapter's rows.
			if (msg.arg1 == isIngOrder) {
				if (hotelOrders.size() == 0) {
					adapter.orders = new ArrayList<HotelOrder>();
					adapter.notifyDataSetChanged();
					Toast.makeText(main,getResources().getString(R.string.hotel_not_order_info), Toast.LENGTH_SHORT).show();
					break;
				}
				adapter.orders = (ArrayList<HotelOrder>) msg.obj;
				adapter.notifyDataSetChanged();
				
			} else {
				
				if (endHotelOrders.size() == 0) {
					adapter.orders = new ArrayList<HotelOrder>();
					adapter.notifyDataSetChanged();
					Toast.makeText(main,getResources().getString(R.string.hotel_not_order_info),
					Toast.LENGTH_SHORT).show();
					break;
				}
				adapter.orders = (ArrayList<HotelOrder>) msg.obj;
				adapter.notifyDataSetChanged();
			}
			
			break;
		case MSG_CHECK_ERROR:
			doShowLoading(true);
			// HotelApi.errorInfo is a shared static text from the API. It is shown, the rows are
			// cleared only for one specific text, and it is then reset to null so the same text
			// isn't shown again.
			if(HotelApi.errorInfo != null){
			Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_SHORT).show();
			if(HotelApi.errorInfo.equals("暂无订单信息")){
				adapter.orders = new ArrayList<HotelOrder>();
				adapter.notifyDataSetChanged();
			}
			HotelApi.errorInfo = null;
			} else {
				// With no API text, the generic toast appears only when arg1 differs from
				// connServiceFail.
				if(msg.arg1 != connServiceFail)
				Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
     // 获得订单列表线程
	class AsyHandlerThread extends Thread {
		/**
		 * These values are copied at construction, so later changes to the outer page or type
		 * don't alter this request.
		 */
		String type = "1";
		int page = 1;
		boolean isDoMore = false;
		public AsyHandlerThread(String type,int page,boolean isDoMore){
			this.type = type;
			this.page = page;
			this.isDoMore = isDoMore;
		}
		@Override
		public void run() {
			Message message;
			try {

				message = handler.obtainMessage();
				if (type.equals("1")) {
					// This replaces the ongoing list with only the fetched page; on a get-more the
					// handler then sets it back to the adapter's full list.
					hotelOrders = HotelApi.getOrderList(Global.session.mobile,type,String.valueOf(page));
					message.arg1 = isIngOrder;
					message.obj = hotelOrders;
				} else {
					endHotelOrders = HotelApi.getOrderList(Global.session.mobile,type,String.valueOf(page));
					message.arg1 = isEndOrder;
					message.obj = endHotelOrders;
				}
				// isDoMore chooses between the replace path and the append path in the handler.
				if(!isDoMore){
					message.what = MSG_CHECK_SUCESS;
					handler.sendMessage(message);
				}else{
					message.what = MSG_DO_MORE_SUCESS;
					handler.sendMessage(message);
				}
				

			} catch (TRException e) {
				System.out.println("errorInfo:" + HotelApi.errorInfo);
				// Without API text, arg1 is set to connServiceFail and handleServerError receives
				// the exception; otherwise the text reaches the handler through
				// HotelApi.errorInfo.
				if (HotelApi.errorInfo == null) {
					message = handler.obtainMessage();
					message.what = MSG_CHECK_ERROR;
					message.arg1 = connServiceFail;
					handler.sendMessage(message);
					handleServerError(e);
				} else {
					Message message1 = handler.obtainMessage();
					message1.what = MSG_CHECK_ERROR;
					handler.sendMessage(message1);
					e.printStackTrace();
				}
			}
		}
	}
	// 获得订单详细信息线程
	class GetOrderDetailThread extends Thread {
		String serilNumber = null;

		public GetOrderDetailThread(String serilNumber) {
			this.serilNumber = serilNumber;
		}

		@Override
		public void run() {
			try {
				
				hotelOrder = HotelApi.getOrderDetail(serilNumber);
				// A null booker name counts as a failed lookup, so loading is cleared and a
				// connection-failed toast is shown on the UI thread.
				if (hotelOrder.getBookerName() != null) {
					Message message = handler.obtainMessage();
					message.what = MSG_GO_ORDER_DETAIL;
					handler.sendMessage(message);
				} else {
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doShowLoading(true);
							Toast.makeText(main,
									getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			} catch (TRException e) {
				// This message's arg1 keeps its default of 0, the same value as connServiceFail.
				Message message = handler.obtainMessage();
				message.what = MSG_CHECK_ERROR;
				handler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}
	
	private class HotelOrdersListviewAdapter extends BaseAdapter {

		/**
		 * The handler replaces this list or appends to it directly, then calls
		 * notifyDataSetChanged.
		 */
		ArrayList<HotelOrder> orders;
		LayoutInflater inflater;
		ViewHolder viewHolder;

		public HotelOrdersListviewAdapter(ArrayList<HotelOrder> orders) {
			this.orders = orders;
			inflater = LayoutInflater.from(main);
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in their tag, so each inflated row looks
			// up its views only once.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.hotel_order_list_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.hotel_order_list_listview_item_tv_order_time);
				viewHolder.tvOrderName = (TextView) convertView.findViewById(R.id.hotel_order_list_listview_item_tv_hotel_name);
				viewHolder.ivImage = (ImageView) findViewById(R.id.hotel_order_list_listview_item_iv);
				convertView.setTag(viewHolder);
			}
			// Each row shows the order's creation date and hotel name.
			viewHolder.tvCreateTime.setText(orders.get(position).getCreateDate());
			viewHolder.tvOrderName.setText(orders.get(position).getHotelName());
			return convertView;
		}
	}
	
	static class ViewHolder {
		ImageView ivImage;
		TextView tvOrderName;
		TextView tvCreateTime;
	}
	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// The result code is compared with 1001, the same number used as the request code when the
		// detail opened. A match sets type to ongoing and reloads page 1.
		if(resultCode == 1001){
			
			doShowLoading(false);
			page = 1;
			isDoMore = false;
			type = "1";
			AsyHandlerThread asyHandlerThread =  new AsyHandlerThread(type,page,isDoMore);
			asyHandlerThread.start();
		}
	}
	  
	private void setWidgetStyle(View[] tabViews){
		// Sizes scale with screen height against a base of 800. At a height of 1280, padding is 8
		// on top and 11 below, and the tab height is 96.
		float heigh = Global.SIZE.y;
		TextView tab;
		for (int i = 0; i < tabViews.length; i++) {
			tab = (TextView) tabViews[i].findViewById(android.R.id.title);
			tab.setPadding(0, (int) (heigh * 5 / 800), 0,
					(int) (heigh * 7 / 800));
			tab.setTextColor(Color.WHITE);
			tabViews[i].getLayoutParams().height = Global.SIZE.y * 60 / 800;
		}
	}
	
	/**
	 * imgId[0] goes to the ongoing tab view and imgId[1] to the ended one; initContent must
	 * already have set both views.
	 */
	private void setWidgetBackground(int[] imgId){
		ingOrderView.setBackgroundDrawable(getResources().getDrawable(imgId[0]));
		endOrderView.setBackgroundDrawable(getResources().getDrawable(imgId[1]));
	}
}
