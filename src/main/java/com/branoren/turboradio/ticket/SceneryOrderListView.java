/*
 * Shows the signed-in user's scenery ticket orders in two tabs, one for orders in progress and one
 * for finished orders, each backed by a pull-to-refresh list that can load further pages.
 * initContent builds the tabs, and the TabHost calls createTabContent for each tab to wire up its
 * list. The refresh and get-more callbacks call getOrderListData, which queries SceneryOrderApi on
 * a background thread and posts the result to the handler. onHandleMessage then fills or extends
 * the matching adapter on the UI thread. currentPage, orderType and isLoading are single fields
 * shared by both tabs, and tapping a row opens SceneryOrderDetailView and closes this view.
 */
package com.branoren.turboradio.ticket;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SceneryOrder;
import com.branoren.turboradio.api.SceneryOrderApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class SceneryOrderListView extends MainContentView implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener, AdapterView.OnItemClickListener {

	/**
	 * 正在进行中的订单
	 */
	private static final int ORDER_GOING = 1;
	/**
	 * 已经完成的订单
	 */
	private static final int ORDER_OVER = 2;
	private TabHost tabHost;
	private TabWidget tabWidget;
	/**
	 * 这两个view是tab的背景
	 */
	private View handingTabView;
	private View overTabView;
	/**
	 * 集合
	 */
	private List<SceneryOrder.Order> list = new ArrayList<SceneryOrder.Order>();

	/**
	 * 第一个列表
	 */
	private AutoGetMoreListView handingListView;
	private SceneryOrderAdapter handingAdapter;
	/**
	 * 第二个列表
	 */
	private AutoGetMoreListView overListView;
	private SceneryOrderAdapter overAdapter;
	/**
	 * 页码
	 */
	private int currentPage = 1;
	/**
	 * 上拉更多数据
	 */
	private static final int MORE = 5;
	/**
	 * 刷新数据
	 */
	private static final int UPDATE = 4;
	/**
	 * 是否正在处理
	 */
	private boolean isLoading = false;
	/**
	 * 每页条数
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * 隐藏最后一行
	 */
	private static final int HIDE_MORE = 6;
	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * Order kind sent with each request, ORDER_GOING (1) or ORDER_OVER (2), set by
	 * createTabContent and onTabChanged and passed on to the detail view as a string.
	 */
	private int orderType;
	/**
	 * True while the in-progress tab is selected; onItemClick uses it to choose which adapter's
	 * rows to read.
	 */
	private boolean isHandingItem = true;
	/**
	 * Last response, written on the worker thread before the message carrying it is sent.
	 */
	private SceneryOrder order;
	/**
	 * Sent when the API call throws; arg1 then carries UPDATE or MORE and arg2 the tab's ORDER_
	 * constant.
	 */
	private static final int MSG_ERROR = 7;

	public SceneryOrderListView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.ticket_list_order;
	}

	@Override
	protected void initContent() {
		// Paging restarts at 1 each time the content is built, and the phone number is read once
		// from the session and reused for every request.
		currentPage = 1;
		mobile = Global.session.mobile;
		tabHost = (TabHost) findViewById(R.id.scenery_tabHost);
		// setup() must run before addTab because this TabHost was looked up with findViewById
		// rather than supplied by a TabActivity.
		tabHost.setup();
		// Both tabs use this view as their content factory, so createTabContent receives the tag
		// "have_in_hand" or "over".
		tabHost.addTab(tabHost.newTabSpec("have_in_hand")
				.setIndicator(
						getResources().getString(R.string.have_in_hand), null)
				.setContent(this));
		tabHost.addTab(tabHost.newTabSpec("over")
				.setIndicator(getResources().getString(R.string.over), null)
				.setContent(this));
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setCurrentTab(0);
		tabWidget.setStripEnabled(false);
		tabHost.setOnTabChangedListener(this);
		// Children 0 and 1 are the indicators of the two tabs added above, in that order; the
		// selected tab gets tab_2 and the other gets tab.
		handingTabView = tabWidget.getChildAt(0);
		overTabView = tabWidget.getChildAt(1);
		setWidgetStyle(handingTabView, R.drawable.tab_2);
		setWidgetStyle(overTabView, R.drawable.tab);
	}

	@Override
	public View createTabContent(String tag) {
		View view = LayoutInflater.from(main).inflate(
				R.layout.ticket_list_order_child, null);
		// Both branches build the same kind of list and differ only in which fields they fill and
		// which ORDER_ constant they pass as setListState; both adapters start from the same list
		// field.
		if ("have_in_hand".equals(tag)) {
			handingListView = (AutoGetMoreListView) view
					.findViewById(R.id.scenery_order_list);
			handingListView.setDividerHeight(0);
			handingListView.setDivider(getResources().getDrawable(
					android.R.color.transparent));
			handingAdapter = new SceneryOrderAdapter(main, list);
			handingListView.setAdapter(handingAdapter);
			// Inside this branch the tag is always "have_in_hand", so orderType becomes
			// ORDER_GOING.
			orderType = "have_in_hand".equals(tag) ? ORDER_GOING : ORDER_OVER;
			handingListView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					// While a request is running, a pull-to-refresh is closed at once instead of
					// being queued.
					if (!isLoading) {
						currentPage = 1;
						getOrderListData(handingListView, currentPage,
								orderType, mobile, UPDATE, ORDER_GOING);
					} else {
						handingListView.refreshFinished();
					}
				}
			});
			handingListView.setOnGetMoreListener(new OnGetMoreListener() {
				@Override
				public void onGetMore() {
					if (!isLoading) {
						// The page is advanced before the request is made; if the request fails,
						// the MSG_ERROR branch steps it back by one.
						currentPage = currentPage + 1;
						getOrderListData(handingListView, currentPage,
								orderType, mobile, MORE, ORDER_GOING);
					}
				}
			});
			handingListView.startRefresh();
			handingListView.setOnItemClickListener(this);
		} else {
			overListView = (AutoGetMoreListView) view
					.findViewById(R.id.scenery_order_list);
			overListView.setDividerHeight(0);
			overListView.setDivider(getResources().getDrawable(
					android.R.color.transparent));
			overAdapter = new SceneryOrderAdapter(main, list);
			overListView.setAdapter(overAdapter);
			orderType = "have_in_hand".equals(tag) ? ORDER_GOING : ORDER_OVER;
			overListView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (!isLoading) {
						// The get-more footer stays hidden until a full page of PAGE_SIZE rows
						// arrives, which onHandleMessage checks.
						overListView.setHideGetMore(true);
						currentPage = 1;
						getOrderListData(overListView, currentPage, orderType,
								mobile, UPDATE, ORDER_OVER);
					} else {
						overListView.refreshFinished();
					}
				}
			});
			overListView.setOnGetMoreListener(new OnGetMoreListener() {
				@Override
				public void onGetMore() {
					if (!isLoading) {
						currentPage = currentPage + 1;
						getOrderListData(overListView, currentPage, orderType,
								mobile, MORE, ORDER_OVER);
					}
				}
			});
			overListView.setOnItemClickListener(this);
			overListView.startRefresh();
			overListView.setHideGetMore(true);
		}

		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Switching tabs swaps the highlighted background, records the active tab for clicks and
		// its orderType for requests, and restarts that tab's list.
		if ("have_in_hand".equals(tabId)) {
			isHandingItem = true;
			handingTabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_2));
			overTabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab));
			this.orderType = ORDER_GOING;
			handingListView.startRefresh();

		} else {
			isHandingItem = false;
			handingTabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab));
			overTabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_2));
			this.orderType = ORDER_OVER;
			overListView.startRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(main, SceneryOrderDetailView.class);
		// Rows are read only when the active tab's adapter has data; position is reduced by one to
		// index the adapter list, so list position 1 maps to order 0.
		boolean handingItemFlag = (isHandingItem && handingAdapter.list.size() > 0)
				|| (!isHandingItem && overAdapter.list.size() > 0);
		if (handingItemFlag) {
			intent.putExtra("orderNumber",
					isHandingItem ? handingAdapter.list.get(position - 1).orderSerialId
							: overAdapter.list.get(position - 1).orderSerialId);
			intent.putExtra("travelerDate",
					isHandingItem ? handingAdapter.list.get(position - 1).travelDate
							: overAdapter.list.get(position - 1).travelDate);
			intent.putExtra("mobile", mobile);
			intent.putExtra("orderType", String.valueOf(orderType));
			// The detail view is started with request code 20, and this view is finished right
			// after.
			main.startContentViewForResult(SceneryOrderDetailView.class, intent,
					20);
			this.finish();
		}

	}

	private void setWidgetStyle(View v, int id) {
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		// Sizes scale with the screen height Global.SIZE.y against an 800-pixel reference: on a
		// 1600-pixel-high screen the padding is 10 at the top and 14 at the bottom, and the tab is
		// 120 high.
		tvTitle.setPadding(0, Global.SIZE.y * 5 / 800, 0, Global.SIZE.y * 7 / 800);
		tvTitle.setTextColor(Color.WHITE);
		v.setBackgroundDrawable(getResources().getDrawable(id));
		v.getLayoutParams().height = Global.SIZE.y * 60 / 800;
	}

	/**
	 * 获取订单列表数据（刷新或加载更多）
	 * 
	 * @param listView
	 */
	private void getOrderListData(AutoGetMoreListView listView, int currentPage,
			int orderType, String mobile, final int updateOrMore,
			final int setListState) {
		// isLoading is the one guard for both tabs: it is set here and cleared only in
		// onHandleMessage, so a request made while another is in flight is dropped.
		if (!isLoading) {
			isLoading = true;
			doShowLoading(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Inside the runnable, currentPage, orderType and mobile are this method's
						// parameters, which shadow the fields of the same names.
						order = SceneryOrderApi.SceneryOrderList(new String[] {
								"page", "pageSize", "mobile", "orderType" },
								new String[] { String.valueOf(currentPage),
										String.valueOf(PAGE_SIZE), mobile,
										String.valueOf(orderType) });
						// what tells onHandleMessage whether to replace or append the rows, and
						// arg1 tells it which tab's list receives them.
						Message msg = handler.obtainMessage();
						msg.arg1 = setListState;
						msg.obj = order;
						msg.what = updateOrMore;
						handler.sendMessage(msg);
					} catch (TRException e) {
						e.printStackTrace();
						// The MSG_ERROR message lets the UI thread close the spinner of the
						// matching list after the error has been reported.
						handleServerError(e);
						handler.obtainMessage(MSG_ERROR, updateOrMore, setListState)
								.sendToTarget();
					}
				}
			}).start();

		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Every reply, error included, clears isLoading here, so the next refresh or page request
		// is accepted again.
		// Message codes 4, 5 and 7 must stay distinct from each other, because msg.what alone
		// selects the branch.
		isLoading = false;
		switch (msg.what) {
		case UPDATE:
			SceneryOrder order_ = (SceneryOrder) msg.obj;
			// A refresh replaces the adapter's rows with this first page.
			List<SceneryOrder.Order> list = order_.orders;
			if (msg.arg1 == ORDER_GOING) {
				handingListView.refreshFinished();
				// A page shorter than PAGE_SIZE means there is nothing further, so the footer is
				// hidden: 7 rows hide it and 10 rows show it.
				if (list.size() < PAGE_SIZE) {
					handingListView.setHideGetMore(true);
				} else {
					handingListView.setHideGetMore(false);
				}
				handingAdapter.setOrders(list);
				handingAdapter.notifyDataSetChanged();

			} else if (msg.arg1 == ORDER_OVER) {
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
			// The no-data toast appears when the first page of either tab is empty.
			if (list.size() < 1) {
				Toast.makeText(main,
						getResources().getString(R.string.noData),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case MORE:
			SceneryOrder order_more = (SceneryOrder) msg.obj;
			List<SceneryOrder.Order> list_more = order_more.orders;
			if (msg.arg1 == ORDER_GOING) {
				handingListView.getMoreFinished();
				if (list_more.size() < PAGE_SIZE) {
					handingListView.setHideGetMore(true);
				} else {
					handingListView.setHideGetMore(false);
				}
				// Get-more appends each new row to the existing ones rather than replacing them.
				for (SceneryOrder.Order order : list_more) {
					handingAdapter.addItem(order);
					handingAdapter.notifyDataSetChanged();
				}

			} else if (msg.arg1 == ORDER_OVER) {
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
		case MSG_ERROR:
			// For errors, arg2 names the tab and arg1 the request kind, the reverse of the success
			// message, where arg1 names the tab.
			AutoGetMoreListView errorView = msg.arg2 == ORDER_GOING ? handingListView
					: overListView;
			if (msg.arg1 == MORE) {
				errorView.getMoreFinished();
				// Undoes the page advance made in onGetMore, so the next get-more asks for the
				// same page again.
				currentPage = currentPage - 1;
			} else {
				errorView.refreshFinished();
			}
			doShowLoading(true);
			break;
		}
	}

	/**
	 * Returns a fixed name for this view's cache.
	 */
	protected String getCacheName() {
		return "sceneryOrderList";
	}
}
