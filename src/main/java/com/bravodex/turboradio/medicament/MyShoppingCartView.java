/*
 * Shows the user's orders as a paged list. initContent starts a worker thread that checks the
 * network and fetches page 1, then posts MSG_SHOW or MSG_NONETWORK; onHandleMessage builds the
 * adapter from the result on the handler's thread. Reaching the end of the list calls doMore,
 * which fetches the next page in the background and posts MSG_MORE so doMoreUI can append it.
 * Tapping a row fetches that order's detail on a thread, stores it in the intent under
 * MY_ORDER_DETAIL and opens OrderConfirmView. A cache entry keyed by getCacheName records whether
 * more pages exist and decides whether the get-more footer is shown.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MyOrderInfoPojo;
import com.bravodex.turboradio.api.MyOrderListPojo;
import com.bravodex.turboradio.api.ShoppingCartApi;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.TRAPIError;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class MyShoppingCartView extends MainContentView{
	

	protected static final int BACKGROUND = 1;
	/**
	 * Posted by doMore after every page fetch, whether the fetch succeeded or failed.
	 */
	protected static final int MSG_MORE = 101;
	protected static final int MSG_TO_SHOW = 102;
	protected static final int MSG_SHOW = 103;
	protected static final int MSG_NONETWORK = 104;
	protected static final int MSG_UPDATE = 100;
	public final static int MSG_CLEAN = 101;
	public final static String MY_ORDER_DETAIL = "MY_ORDER_DETAIL";
	protected MyShoppingCartViewAdapter adapter;
	protected AutoGetMoreListView lvContent;
	protected static final String NEEDSESSION = "NEEDSESSION";
	/**
	 * Only one next-page fetch runs at a time: doMore sets this flag and doMoreUI clears it.
	 */
	private boolean isUpdating = false;
	private MainActivity activity = null;
	private Intent intent = null;
	/**
	 * datas holds page 1 and is handed to the adapter as its list; newsUpdate holds the last
	 * fetched page until doMoreUI appends it and sets it back to null.
	 */
	private List<MyOrderListPojo> datas = null;
	private List<MyOrderListPojo> newsUpdate = null;
	/**
	 * A page shorter than PAGE_SIZE is taken as the last one: a page of 2 orders stores "-1" (no
	 * more pages), while a page of 3 stores "1".
	 */
	static final int PAGE_SIZE  = 3;
	/**
	 * The 1-based page number is sent to the server as a decimal string, for example "2".
	 */
	private int page = 1;
	@Override
	protected int getContentView() {
		return R.layout.myshoppingcartview;
	}
	
	public MyShoppingCartView(MainActivity context, Intent intent) {
		super(context, intent);
		this.activity = context;
		this.intent = intent;
		getIntent().putExtra("icon", FuncIcons.getIcon("USER"));
	}
	
	/**
	 * 0: no network, 1: wifi, 2: mobile, 3: other
	 */
	protected int checkNetworkType() {
		int status = 0;
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			State wifi = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (State.CONNECTED == wifi) {
				status = 1;
			} else {
				State mobile = connectivity.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (State.CONNECTED == mobile) {
					status = 2;
				} else {
					status = 3;
				}
			}
		}
		return status;
	}

	
	@Override
	protected void initContent() {
		lvContent = (AutoGetMoreListView) findViewById(R.id.medicament_list);
		lvContent.setNeedRefresh(false);
		lvContent.setDivider(getResources().getDrawable(
				android.R.color.transparent)); 
		try{
			// Paired with the doShowLoading(true) call at the start of onHandleMessage.
			doShowLoading(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// This runs off the UI thread, so results reach the UI only through
						// handler messages. A TRException from the fetch is reported with the same
						// message as having no network.
						if(checkNetworkType() == 0){
							Log.i("MyShoppingCartView", "没有网络连接");
							handler.sendEmptyMessage(MSG_NONETWORK);
						}else{
							datas = ShoppingCartApi.getOrders(page+"");
							handler.sendEmptyMessage(MSG_SHOW);
						}
					}catch (TRException e) {
						e.printStackTrace();	
						handler.sendEmptyMessage(MSG_NONETWORK);
					}
					
					
				}
			}).start();
		
		}catch(Exception e){
			// Reached only if starting the thread throws; datas then becomes an empty list.
			datas = new ArrayList<MyOrderListPojo>();
		}
		
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The row position is reduced by one before indexing the adapter's
								// list, so list row 1 maps to order 0.
								MyOrderInfoPojo order = ShoppingCartApi.getOrderDetail(adapter.getDatas().get(position - 1).order_id);
								// The detail goes into this view's own intent, which MSG_TO_SHOW
								// then passes to OrderConfirmView.
								getIntent().putExtra(MY_ORDER_DETAIL, order);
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
	
	/**
	 * When the cache says there are no more pages, the medicament_all_order toast appears only if
	 * more than one order is loaded. The footer is hidden in that case and shown otherwise.
	 */
	protected void doUpdateGetMore() {
		if (!mCache.isCategoryHasMore(getCacheName())) {
			if (datas != null && datas.size() > 1) {
				ActivityHelper.getToastLinear(
						getContext(),
						new Toast(getContext()),
						getResources()
								.getString(R.string.medicament_all_order))
						.show();
			}
		}
		lvContent.setHideGetMore(mCache.isCategoryHasMore(getCacheName()) ? false
				: true);
	}
	private String getCacheName() {
		return "MYSHOPPINGORDERSITEMS";
	}
	
	protected void doMore() {
		if (!isUpdating) {
			isUpdating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// page is incremented before the fetch and restored on failure, so the
						// next attempt asks for the same page again.
						page += 1;
						newsUpdate = ShoppingCartApi.getOrders(page+"");
						mCache.LOADED_CATEGORIES.put(getCacheName(),
								PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
					} catch (Exception e) {
						page -= 1;
						handleServerError(e);
					}
					handler.sendEmptyMessage(MSG_MORE);
				}
			}).start();
		}
	}
	@Override
	protected void onHandleMessage(Message msg) {
		doShowLoading(true);
		if (MSG_MORE == msg.what) {
			doMoreUI();
		}
		if(MSG_SHOW == msg.what){
			// MSG_SHOW is posted only after getOrders returns, so datas has been assigned by this
			// point.
			mCache.LOADED_CATEGORIES.put(getCacheName(),
					PAGE_SIZE > datas.size() ? "-1" : "1");
			doUpdateGetMore();
				// The adapter keeps a reference to datas itself, so pages appended later through
				// the adapter also land in datas.
				adapter =  new MyShoppingCartViewAdapter(activity, datas);
				save2Cache();
				lvContent.setAdapter(adapter);
		}else if(MSG_TO_SHOW == msg.what){
			main.startContentView(OrderConfirmView.class,getIntent());
		}else if(MSG_NONETWORK == msg.what){
			String serverErrorInfo = getResources().getString(R.string.msg_serverinfoerror);
			// A missing network and a failed first fetch both show msg_serverinfoerror.
			MainActivity.handleServerError(new TRAPIError("", "", serverErrorInfo));
		}
		super.onHandleMessage(msg);
	}
	/**
	 * The new page is appended and cached only when it is non-empty. The footer, newsUpdate and
	 * isUpdating are reset either way.
	 */
	protected void doMoreUI() {
		if (newsUpdate != null && newsUpdate.size() > 0) {
			adapter.doNewItemsCome(newsUpdate);
			adapter.notifyDataSetChanged();
			save2Cache();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating = false;
		lvContent.getMoreFinished();
	}
	/**
	 * 保存更新内容到Cache
	 * */
	protected void save2Cache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mCache.setMemList(getCacheName(), adapter.getDatas());
				} catch (TRException e) {
				}
			}
		}).start();
	}
}
