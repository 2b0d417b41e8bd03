/*
 * Lists the user's orders page by page and opens the detail of a tapped order. initContent starts
 * a worker thread that fetches page 1 into datas and posts MSG_SHOW. onHandleMessage then builds
 * the adapter around that same list, records in mCache whether more pages exist, and saves the
 * list to the cache. Scrolling to the end calls doMore, which fetches the next page on another
 * thread and posts MSG_MORE so doMoreUI can append it on the handler's thread. Tapping a row
 * fetches that order's detail, stores it in the intent under MY_ORDER_DETAIL and posts MSG_TO_SHOW
 * to open OrderConfirmView.
 */
package com.branoren.turboradio.medicament;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MyOrderInfoPojo;
import com.branoren.turboradio.api.MyOrderListPojo;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class MyShoppingCartView extends MainContentView {
	protected static final int BACKGROUND = 1;
	public static final int MSG_CLEAN = 101;
	protected AutoGetMoreListView lvContent;
	protected MyShoppingCartViewAdapter adapter;
	protected static final String NEEDSESSION = "NEEDSESSION";
	/** 标记正在获取更多 */
	private boolean isUpdating = false;
	private MainActivity mainActivity = null;
	private Intent intent = null;
	private List<MyOrderListPojo> datas = null;
	/**
	 * Holds the last page fetched by doMore and hands it to doMoreUI through MSG_MORE, where it is
	 * reset to null; it stays null when the fetch fails, so nothing is appended.
	 */
	private List<MyOrderListPojo> newsUpdate = null;
	/**
	 * The 1-based number of the last page requested; doMore raises it before each request and
	 * lowers it again if the request fails.
	 */
	private int page = 1;
	/**
	 * Intent extra key for the fetched order detail; OrderConfirmView reads it to choose its
	 * existing-order mode.
	 */
	public static final String MY_ORDER_DETAIL = "MY_ORDER_DETAIL";

	/**
	 * 每页条数
	 */
	static final int PAGE_SIZE = 3;

	/**
	 * 我的订单信息
	 */
	public MyShoppingCartView(MainActivity context, Intent intent) {
		super(context, intent);
		this.mainActivity = context;
		this.intent = intent;
		getIntent().putExtra("icon", FuncIcons.getIcon("USER"));
	}

	@Override
	protected int getContentView() {
		return R.layout.myshoppingcartview;
	}

	/**
	 * Handler message codes: worker threads post these and onHandleMessage acts on them on the
	 * handler's thread.
	 */
	protected static final int MSG_UPDATE = 100;
	protected static final int MSG_MORE = 101;
	protected static final int MSG_TO_SHOW = 102;
	protected static final int MSG_SHOW = 103;
	protected static final int MSG_NONETWORK = 104;

	/**
	 * Returns 0 with no usable active network, 1 when Wi-Fi is connected, 2 when only mobile data
	 * is connected, and 3 for any other available network; callers here only test for 0.
	 */
	protected int checkNetworkType() {
		// 检测网络类型
		int networkType = 1;
		ConnectivityManager connManager = (ConnectivityManager) mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			NetworkInfo.State wifiState = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == wifiState) {
				networkType = 1;
			} else {
				NetworkInfo.State mobileState = connManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (NetworkInfo.State.CONNECTED == mobileState) {
					networkType = 2;
				} else {
					networkType = 3;
				}
			}
		} else {
			networkType = 0;
		}
		return networkType;
	}

	@Override
	protected void initContent() {
		lvContent = (AutoGetMoreListView) findViewById(R.id.medicament_list);
		lvContent.setNeedRefresh(false);
		// 将listview的分割线设置透明
		lvContent.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		try {
			// Shows the loading state before the worker starts; onHandleMessage calls
			// doShowLoading(true) at the start of every message the worker posts.
			doShowLoading(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (checkNetworkType() == 0) {
							Log.i("MyShoppingCartView", "没有网络连接");
							handler.sendEmptyMessage(MSG_NONETWORK);
						} else {
							// Assigned on the worker thread and read only after MSG_SHOW arrives,
							// so the handler sees the finished list.
							datas = ShoppingCartApi.getOrders(page + "");
							handler.sendEmptyMessage(MSG_SHOW);
						}
					} catch (TRException e) {
						e.printStackTrace();
						// A failed fetch reports the same message as having no network.
						handler.sendEmptyMessage(MSG_NONETWORK);
					}
				}
			}).start();
		} catch (Exception e) {
			datas = new ArrayList<MyOrderListPojo>();
		}
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Subtracts one from the list position before indexing the adapter's
							// list, so position 1 opens the first order.
							MyOrderInfoPojo myOrder = ShoppingCartApi
									.getOrderDetail(adapter.getDatas()
											.get(position - 1).order_id);
							// The detail goes into this view's own intent, which the MSG_TO_SHOW
							// branch then passes on to OrderConfirmView.
							getIntent().putExtra(MY_ORDER_DETAIL, myOrder);
							handler.sendEmptyMessage(MSG_TO_SHOW);
						} catch (TRException e) {
							e.printStackTrace();
							handleServerError(e);
						}
					}
				}).start();
			}
		});
		lvContent.setOnRefreshListener(null);
		lvContent.setOnGetMoreListener(new OnGetMoreListener() {

			@Override
			public void onGetMore() {
				doMore();
			}
		});
		doUpdateGetMore();
	}

	protected void doUpdateGetMore() {
		// Shows the all-orders toast only when the cache says no more pages remain and more than
		// one order is loaded; the same flag hides the get-more footer.
		if (!mCache.isCategoryHasMore(getCacheName()) && datas != null
				&& datas.size() > 1) {
			ActivityHelper.getToastLinear(getContext(),
					new Toast(getContext()),
					getResources().getString(R.string.medicament_all_order))
					.show();
		}
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
	}

	private String getCacheName() {
		return "MYSHOPPINGORDERSITEMS";
	}

	protected void doMore() {
		// isUpdating stops a second fetch from starting while one is running; doMoreUI clears it.
		if (!isUpdating) {
			isUpdating = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						newsUpdate = ShoppingCartApi
								.getOrders(String.valueOf(++page));
						// Writes "-1" when the page came back shorter than PAGE_SIZE, for example
						// 2 orders against 3, marking the end of the list; a full page writes "1".
						mCache.LOADED_CATEGORIES.put(getCacheName(), PAGE_SIZE > newsUpdate
								.size() ? "-1" : "1");
					} catch (Exception e) {
						// Rolls the page back so the next attempt asks for the same page again.
						page--;
						handleServerError(e);
					}
					// Sent on success and failure alike, so doMoreUI always runs and releases
					// isUpdating and the footer.
					handler.sendEmptyMessage(MSG_MORE);
				};
			}).start();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		doShowLoading(true);
		if (MSG_MORE == msg.what) {
			doMoreUI();
		}
		if (MSG_SHOW == msg.what) {
			mCache.LOADED_CATEGORIES.put(getCacheName(), PAGE_SIZE > datas
					.size() ? "-1" : "1");
			doUpdateGetMore();
			// The adapter keeps a reference to datas, so pages appended later through
			// doNewItemsCome also grow datas.
			adapter = new MyShoppingCartViewAdapter(mainActivity, datas);
			// 保存缓存
			save2Cache();
			lvContent.setAdapter(adapter);
		} else if (MSG_TO_SHOW == msg.what) {
			// Opens the detail with this view's intent, which holds MY_ORDER_DETAIL from the click
			// handler.
			main.startContentView(OrderConfirmView.class, getIntent());
		} else if (MSG_NONETWORK == msg.what) {
			String strServerInfoFails = getResources().getString(
					R.string.msg_serverinfoerror);
			main.handleServerError(new TRAPIError("", "", strServerInfoFails));
		}
		super.onHandleMessage(msg);
	}

	protected void doMoreUI() {
		// An empty or missing page appends nothing, but the footer is still refreshed and the
		// get-more state still ends.
		if (null != newsUpdate && newsUpdate.size() > 0) {
			adapter.doNewItemsCome(newsUpdate);
			adapter.notifyDataSetChanged();

			save2Cache();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating = false;
		lvContent.getMoreFinished();
	}

	protected void save2Cache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Saves the adapter's whole list on a worker thread; a TRException from the
					// cache is dropped and leaves the list on screen unchanged.
					mCache.setMemList(getCacheName(), adapter.getDatas());
				} catch (TRException e) {
				}				
			}
		}).start();
	}

}
