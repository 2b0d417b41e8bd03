/*
 * Shows the user's scenery ticket orders in two tabs, in progress and finished, each holding a
 * list that refreshes from page one and loads further pages. The TabHost builds each tab's list
 * through createTabContent, whose refresh and get-more listeners call getOrderListData. That
 * method fetches one page on a background thread and sends the result or failure to handler, and
 * onHandleMessage then replaces or appends that tab's rows, or restores the list's state. Both
 * tabs share isLoading, currentPage and orderType, so only one request runs at a time. Tapping a
 * row opens the detail view for that order and finishes this view.
 */
package com.bravodex.turboradio.ticket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SceneryOrder;
import com.bravodex.turboradio.api.SceneryOrderApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class SceneryOrderListView extends MainContentView implements TabHost.TabContentFactory,
		TabHost.OnTabChangeListener, AdapterView.OnItemClickListener {
	/**
	 * ORDER_GOING and ORDER_OVER are sent to the server as orderType and also travel in msg.arg1
	 * to say which tab a result belongs to; UPDATE, MORE and MSG_ERROR are used as message codes.
	 */
	private static final int ORDER_GOING = 1;
	private static final int ORDER_OVER = 2;
	private static final int UPDATE = 4;
	private static final int MORE = 5;
	private static final int HIDE_MORE = 6;
	private static final int MSG_ERROR = 7;
	/**
	 * Sent as pageSize; a page with fewer rows than this hides get-more, so a reply of 7 rows ends
	 * paging.
	 */
	private static final int PAGE_SIZE = 10;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private View handingTabView;
	private View overTabView;
	private String mobile;
	private SceneryOrderAdapter handingAdapter;
	private AutoGetMoreListView handingListView;
	private SceneryOrderAdapter overAdapter;
	private AutoGetMoreListView overListView;
	private List<SceneryOrder.Order> list = new ArrayList<SceneryOrder.Order>();
	private SceneryOrder order;
	/**
	 * Shared by both tabs: a refresh resets it to 1, get-more raises it before the request, and a
	 * failed get-more lowers it again.
	 */
	private int currentPage = 1;
	private int orderType;
	/**
	 * True from the start of a request until onHandleMessage runs, which blocks a second request
	 * from either tab.
	 */
	private boolean isLoading = false;
	/**
	 * Tells onItemClick which adapter the tapped row came from.
	 */
	private boolean isHandingItem = true;

	public SceneryOrderListView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.ticket_list_order;
	}

	@Override
	protected void initContent() {
		currentPage = 1;
		mobile = Global.session.mobile;
		tabHost = (TabHost) findViewById(R.id.scenery_tabHost);
		// A TabHost found by id needs setup() before tabs can be added.
		tabHost.setup();
		// setContent(this) makes the TabHost call createTabContent with this tab's tag when it
		// needs the content.
		tabHost.addTab(tabHost.newTabSpec("have_in_hand")
				.setIndicator(getResources().getString(R.string.have_in_hand), null)
				.setContent(this));

		tabHost.addTab(tabHost.newTabSpec("over")
				.setIndicator(getResources().getString(R.string.over), null).setContent(this));

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setCurrentTab(0);
		tabWidget.setStripEnabled(false);
		tabHost.setOnTabChangedListener(this);

		// Indicator children follow the order of addTab, so index 0 is the in-progress tab and
		// index 1 is the finished tab.
		handingTabView = tabWidget.getChildAt(0);
		overTabView = tabWidget.getChildAt(1);

		// The selected tab gets tab_2 and the other gets tab; onTabChanged swaps the two on each
		// switch.
		setWidgetStyle(handingTabView, R.drawable.tab_2);
		setWidgetStyle(overTabView, R.drawable.tab);
	}

	@Override
	public View createTabContent(String tag) {
		View mView = LayoutInflater.from(main).inflate(R.layout.ticket_list_order_child, null);
		if ("have_in_hand".equals(tag)) {
			handingListView = (AutoGetMoreListView) mView.findViewById(R.id.scenery_order_list);
			handingListView.setDividerHeight(0);
			handingListView.setDivider(getResources().getDrawable(android.R.color.transparent));
			handingAdapter = new SceneryOrderAdapter(main, list);
			handingListView.setAdapter(handingAdapter);
			// Inside this branch the tag is always have_in_hand, so orderType becomes ORDER_GOING.
			orderType = "have_in_hand".equals(tag) ? ORDER_GOING : ORDER_OVER;
			handingListView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					// When a request is already running, the refresh is only ended and nothing is
					// fetched.
					if (!isLoading) {
						currentPage = 1;
						getOrderListData(handingListView, currentPage, orderType, mobile, UPDATE, ORDER_GOING);
					} else {
						handingListView.refreshFinished();
					}
				}
			});
			handingListView.setOnGetMoreListener(new OnGetMoreListener() {
				@Override
				public void onGetMore() {
					if (!isLoading) {
						// The page is raised before the request; if the request fails, MSG_ERROR
						// takes it back down.
						currentPage++;
						getOrderListData(handingListView, currentPage, orderType, mobile, MORE, ORDER_GOING);
					}
				}
			});

			handingListView.startRefresh();
			handingListView.setOnItemClickListener(this);

		} else {
			overListView = (AutoGetMoreListView) mView.findViewById(R.id.scenery_order_list);
			overListView.setDividerHeight(0);
			overListView.setDivider(getResources().getDrawable(android.R.color.transparent));
			overAdapter = new SceneryOrderAdapter(main, list);
			overListView.setAdapter(overAdapter);
			orderType = "have_in_hand".equals(tag) ? ORDER_GOING : ORDER_OVER;
			overListView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (!isLoading) {
						// Get-more stays hidden until a full page arrives.
						overListView.setHideGetMore(true);
						currentPage = 1;
						getOrderListData(overListView, currentPage, orderType, mobile, UPDATE, ORDER_OVER);
					} else {
						overListView.refreshFinished();
					}
				}
			});
			overListView.setOnGetMoreListener(new OnGetMoreListener() {
				@Override
				public void onGetMore() {
					if (!isLoading) {
						currentPage++;
						getOrderListData(overListView, currentPage, orderType, mobile, MORE, ORDER_OVER);
					}
				}
			});
			overListView.setOnItemClickListener(this);
			overListView.startRefresh();
			overListView.setHideGetMore(true);
		}
		return mView;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each switch sets the flag and type used by onItemClick and requests, swaps the tab
		// backgrounds and restarts the chosen list's refresh.
		if ("have_in_hand".equals(tabId)) {
			isHandingItem = true;
			handingTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_2));
			overTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
			orderType = ORDER_GOING;
			handingListView.startRefresh();
		} else {
			isHandingItem = false;
			handingTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
			overTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_2));
			orderType = ORDER_OVER;
			overListView.startRefresh();
		}
	}

	protected String getCacheName() {
		return "sceneryOrderList";
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(main, SceneryOrderDetailView.class);
		// Positions are offset by one, so position 1 reads index 0 of the selected adapter's list;
		// the check only requires that list to be non-empty.
		if(isHandingItem ? handingAdapter.list.size() > 0 : overAdapter.list.size() > 0) {
			intent.putExtra("orderNumber", isHandingItem ? handingAdapter.list.get(position - 1).orderSerialId
					: overAdapter.list.get(position - 1).orderSerialId);
			intent.putExtra("travelerDate", isHandingItem ? handingAdapter.list.get(position - 1).travelDate
					: overAdapter.list.get(position - 1).travelDate);
			intent.putExtra("mobile", mobile);
			intent.putExtra("orderType", String.valueOf(orderType));
			// The intent carries orderType as a string, for example "1" for the in-progress tab,
			// and this view is finished after the detail view starts.
			main.startContentViewForResult(SceneryOrderDetailView.class, intent, 20);
			finish();
		}
	
	}

	private void setWidgetStyle(View v, int id) {
		// 更改默认标签tab样式
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		// Sizes scale with screen height against an 800 base: on a 1600-pixel screen the padding
		// is 10 above and 14 below, and the tab height is 120.
		tvTitle.setPadding(0, Global.SIZE.y * 5 / 800, 0, Global.SIZE.y * 7 / 800);
		tvTitle.setTextColor(Color.WHITE);
		v.setBackgroundDrawable(getResources().getDrawable(id));
		v.getLayoutParams().height = Global.SIZE.y * 60 / 800;
	}

	private void getOrderListData(final AutoGetMoreListView listView, final int page, final int type,
			final String mobile, final int moreOrUpdate, final int state) {
		// A call made while a load is running does nothing, and no message is sent for it.
		if (isLoading == false) {
				isLoading = true;
				doShowLoading(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Names and values are parallel arrays; page 2 of the finished tab
							// sends "2", "10", the mobile and "2".
							order = SceneryOrderApi.SceneryOrderList(
									new String[] { "page", "pageSize", "mobile", "orderType" },
									new String[] { String.valueOf(page), String.valueOf(PAGE_SIZE),
											mobile, String.valueOf(type) });
							// what tells a refresh from a page append, arg1 names the tab and obj
							// holds the reply.
							Message msg = handler.obtainMessage();					
							msg.arg1 = state;
							msg.obj = order;
					
							msg.what = moreOrUpdate;
							handler.sendMessage(msg);
						
						} catch (TRException e) {
							e.printStackTrace();
							handleServerError(e);
							// The error message keeps the tab in arg1 and the request kind in
							// arg2, so the handler can end the right list's spinner and undo the
							// page count.
							handler.sendMessage(handler.obtainMessage(MSG_ERROR, state, moreOrUpdate));
						}
					}
				}).start();
			}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Cleared for every message, success or failure, so the next refresh or get-more can
		// start.
		isLoading = false;
		switch (msg.what) {
		case UPDATE:
				// A refresh replaces the tab's rows with page one of the reply.
				SceneryOrder order_ = (SceneryOrder) msg.obj;
				List<SceneryOrder.Order> list = order_.orders;
				if(msg.arg1 == ORDER_GOING) {
					handingListView.refreshFinished();
					// A short page means no later pages exist, so get-more is hidden; a full page
					// of 10 shows it again.
					if (list.size() < PAGE_SIZE) {
						handingListView.setHideGetMore(true);
					} else {
						handingListView.setHideGetMore(false);
					}
					handingAdapter.setOrders(list);
					handingAdapter.notifyDataSetChanged();	
				} else if(msg.arg1 == ORDER_OVER) {
					overListView.refreshFinished();
					if (list.size() < PAGE_SIZE) {
						overListView.setHideGetMore(true);
					} else {
						overListView.setHideGetMore(false);
					}
					overAdapter.setOrders(list);
					overAdapter.notifyDataSetChanged();
				}
				doShowLoading(true);
				// The notice shows for either tab whenever the returned page is empty.
				if (list.size() < 1) {
					Toast.makeText(main, getResources().getString(R.string.noData),Toast.LENGTH_SHORT).show();
				}

			break;
		case MORE:
				// Get-more appends each order of the new page after the rows already shown.
				SceneryOrder order_more = (SceneryOrder) msg.obj;
				List<SceneryOrder.Order> list_more = order_more.orders;
				if(msg.arg1 == ORDER_GOING) {
					handingListView.getMoreFinished();
					if (list_more.size() < PAGE_SIZE) {
						handingListView.setHideGetMore(true);
					} else {
						handingListView.setHideGetMore(false);
					}
					for (SceneryOrder.Order order : list_more) {
						handingAdapter.addItem(order);
						handingAdapter.notifyDataSetChanged();
					}

				}
				else if(msg.arg1 == ORDER_OVER){
					overListView.getMoreFinished();
					if (list_more.size() < PAGE_SIZE) {
						overListView.setHideGetMore(true);
					} else {
						overListView.setHideGetMore(false);
					}
					for (SceneryOrder.Order order : list_more) {
						overAdapter.addItem(order);
						overAdapter.notifyDataSetChanged();
					}
				}
				doShowLoading(true);

			break;

		// On failure the loading and list states are restored and a failed page is not counted;
		// the lists keep their old contents.
		case MSG_ERROR:
			// Any arg1 other than ORDER_GOING is treated as the finished tab.
			AutoGetMoreListView failedList = msg.arg1 == ORDER_GOING ? handingListView : overListView;
			if (msg.arg2 == MORE) {
				currentPage--;
				failedList.getMoreFinished();
			} else {
				failedList.refreshFinished();
			}
			doShowLoading(true);
			break;
		}
	}
}
