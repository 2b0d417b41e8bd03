/*
 * Shows a paged list of sceneries that arrives in the intent's "scenery" extra. The user can pull
 * to refresh, load further pages, search by keyword and tap a row to open its detail view.
 * Requests are built from two parallel '&'-joined buffers, params_k holding names and params_v
 * holding values; the second-to-last value is the page number, rewritten before each call. Network
 * calls run on plain threads and post messages to the inherited handler, and onHandleMessage then
 * updates the adapter on the UI thread. The isLoading flag keeps refresh, load-more and detail
 * requests from overlapping.
 */
package com.branoren.turboradio.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.ArticleSubcategory;
import com.branoren.turboradio.api.Scenery;
import com.branoren.turboradio.api.SceneryApi;
import com.branoren.turboradio.api.SceneryDetail;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;

public class TicketToursListView extends MainContentView {

	/**
	 * Sent after a failed request; its handler clears isLoading and closes the get-more footer.
	 */
	protected static final int ERROR = 20;

	// 新闻ListView
	protected AutoGetMoreListView lvContent;

	// 新闻Adapter
	protected TicketAdapter ticketAdapter;

	/**
	 * Rows per page. A page shorter than this marks the "ticketList" cache entry as "-1" (no more
	 * pages); a full page marks it "1".
	 */
	static final int PAGE_SIZE = 10;

	public static final int UPDATE_TIMER = 1000 * 60 * 5;

	protected static final int MSG_UPDATE_COUNT = 102;

	protected static final int MSG_MORE = 101;

	protected static final int MSG_UPDATE = 100;

	protected static final int BACKGROUND = 1;

	protected static final int REQ_UPDATEARTICEL = 100;

	protected Article mCurArticle;

	// 是否正在加载中
	protected boolean isLoading = false;

	protected ArticleSubcategory subcategory;

	/**
	 * Latest fetched page, written by worker threads and read on the UI thread by doUpdateUI and
	 * doMoreUI.
	 */
	ArrayList<Scenery> newsUpdate;
	
	/**
	 * Parameter names joined by '&', matched by position with the values in params_v.
	 */
	private StringBuffer params_k;
	
	private StringBuffer params_v;
	
	private Scenery scenery;
	
	private ArrayList<Scenery> sceneryList;
	
	/**
	 * City of the first scenery in the initial list; it is prefixed to the search keyword in
	 * onClick.
	 */
	private String CityName = null;
	
	/**
	 * 景点详情详情
	 */
	private static final int MSG_DETAIL = 24;
	
	private EditText searchContent;
	
	/**
	 * Sent when a refresh returns an empty list, so the user sees a "no data" alert.
	 */
	private static final int NO_DATE = 25;
	
	/**
	 * 页码号
	 */
	private int currentPage = 1;
	
	public TicketToursListView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.ticket_tours_list;
	}

	@Override
	protected void initContent() {

		Drawable drawBg = getResources().getDrawable(R.drawable.news_photo_bg);
		int w = drawBg.getIntrinsicWidth();
		int h = drawBg.getIntrinsicHeight();
		
		//页码重置为第一页
		currentPage = 1;
		
		searchContent = (EditText)findViewById(R.id.reach_input);
		
		lvContent = (AutoGetMoreListView) findViewById(R.id.ticket_tours_list);
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(0);
		lvContent
				.setDivider(getResources().getDrawable(
						android.R.color.transparent));

		ImageButton listBtn = (ImageButton) findViewById(R.id.reach_list);
		listBtn.setOnClickListener(this);
		
		sceneryList = new ArrayList<Scenery>();
		
		// The extras must carry a Serializable "scenery"; its arrays list is shown at once,
		// without a request.
		scenery = (Scenery) this.getIntent().getExtras().getSerializable("scenery");
		sceneryList = scenery.arrays;
		
		if(sceneryList.size() > 0){
			CityName = sceneryList.get(0).cityName;
		}
	
		params_k = scenery.params_k_sb;
		params_v = scenery.params_v_sb;
		Log.i("TicketToursListView", "params_v："+ params_v);
		
		// Appending page and pageSize keeps the page value second-to-last. For example, values "x"
		// become "x&1&10", which splits to [x, 1, 10], with index length-2 holding "1".
		params_k.append("&").append("page").append("&").append("pageSize");
		params_v.append("&").append(String.valueOf(currentPage)).append("&").append(String.valueOf(PAGE_SIZE));
		
		// 加载更多，滚动到底端时，自动出现“更多”
		lvContent.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				doUpdate();
			}
		});

		lvContent.setOnGetMoreListener(new OnGetMoreListener() {
			public void onGetMore() {
				doMore();
			}
		});
		
		// Seeds the has-more flag from the initial list: 7 rows (< 10) store "-1" and hide the
		// footer, while 10 rows store "1".
		mCache.LOADED_CATEGORIES.put(getCacheName(), sceneryList.size() < PAGE_SIZE ? "-1" : "1");
		
		// The adapter receives the background drawable's intrinsic size less 2 pixels in each
		// dimension.
		ticketAdapter = new TicketAdapter(sceneryList, this, w - 2, h - 2);

		lvContent.setAdapter(ticketAdapter);
		
		doUpdateGetMore();

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any tap made while a request is running is ignored.
				if (!isLoading) {
					isLoading = true;
				} else {
					return;
				}

				// The position is shifted down by one, and any resulting index outside the adapter
				// (such as -1) releases isLoading and returns.
				position = position - 1;

				ticketAdapter.setHotIndex(position);
				ticketAdapter.setnDelPosition(-1);
				if(position < 0 || position > ticketAdapter.getCount() - 1){
					isLoading = false;
					return;
				}
				
				final String sceneryId = sceneryList.get(position).sceneryId;
				doShowLoading(false);
				
			    new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							// Fetched off the UI thread. A null result sends ERROR; otherwise the
							// id travels in arg1, so sceneryId must parse as a decimal int.
							SceneryDetail detail = SceneryApi.getSceneryDetail(sceneryId);
						
								if(detail == null){
									detail = new SceneryDetail();
									handler.sendEmptyMessage(ERROR);
								}else{
									Message msg = handler.obtainMessage();
									msg.what = MSG_DETAIL;
									msg.arg1 = Integer.parseInt(sceneryId);
									msg.obj = detail;
									handler.sendMessage(msg);
								}
							
						} catch (TRException e) {
							e.printStackTrace();
							MainActivity.handleServerError(e);
							handler.sendEmptyMessage(ERROR);
						}
						
					}
				}).start();

				ticketAdapter.notifyDataSetChanged();
			}

		});

		// 如果将要进入的分类尚无数据，则立即加载数据
		if (!mCache.LOADED_CATEGORIES.containsKey(getCacheName())) {
			lvContent.startRefresh();
		}

		// 显示“更多”，或隐藏“更多”
		doUpdateGetMore();
		
	}

	protected void doUpdateGetMore() {
		
		// The footer is hidden whenever the cache says "ticketList" has no further page.
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
	}

	/**
	 * 返回缓存分类名字
	 * 
	 * @return
	 */
	protected String getCacheName() {
		return "ticketList";
	}

	/**
	 * 第一次获取数据要全刷新
	 */
	protected void doUpdate() {
		
		if (isLoading) {
			return;
		}
		
		doShowLoading(false);
		
		isLoading = true;
		// A refresh always reloads from page 1.
		currentPage = 1;
		doShowLoading(false);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					
					// Overwrites the page slot in a split copy; params_v itself still holds
					// whatever page it was built with.
					String[] params = params_v.toString().split("&");

					params[params.length - 2] = String.valueOf(currentPage);
								
					newsUpdate = SceneryApi.getList
							(params_k.toString().split("&"), params);
					
					// An empty result raises the no-data alert. MSG_UPDATE then carries no list,
					// so the old rows stay and the refresh ends as failed.
					if(newsUpdate.size() < 1){
						newsUpdate = new ArrayList<Scenery>();
						handler.sendEmptyMessage(NO_DATE);
						handler.sendEmptyMessage(MSG_UPDATE);
						return;
					}
					
					Message msg = handler.obtainMessage(MSG_UPDATE);
					msg.obj = newsUpdate;
					handler.sendMessage(msg);
					
				} catch (TRException e) {
					// MSG_UPDATE follows ERROR so the pull-to-refresh header is closed as well.
					handleServerError(e);
					handler.sendEmptyMessage(ERROR);
					handler.sendEmptyMessage(MSG_UPDATE);
				}
			}
		}).start();
	}

	protected void onResume() {
		// Clears the lock so rows can be tapped again after returning from the detail view.
		isLoading = false;
		searchContent.clearFocus();
		super.onResume();
	};

	/**
	 * 收到消息后，在UI线程运行的代码
	 */
	protected void onHandleMessage(Message msg) {

		if (MSG_UPDATE == msg.what) {
			// 更新数据后，解锁
			@SuppressWarnings("unchecked")
			ArrayList<Scenery> datas = (ArrayList<Scenery>) msg.obj;
			// The list may be null after an empty or failed refresh; doUpdateUI handles that.
			doUpdateUI(datas);
			
			doShowLoading(true);
			
		} else if (MSG_MORE == msg.what) {
			// 加载更多后，解锁
			@SuppressWarnings("unchecked")
			ArrayList<Scenery> datas = (ArrayList<Scenery>) msg.obj;
			// The flag is stored before doMoreUI, which reads it through doUpdateGetMore.
			mCache.LOADED_CATEGORIES.put(getCacheName(),
					datas.size() < PAGE_SIZE ? "-1" : "1");
			doMoreUI();
			
			doShowLoading(true);
			
		} else if (MSG_UPDATE_COUNT == msg.what) {

			doUpdateIcons();
			
		} else if (MSG_DETAIL == msg.what) {

			// Reuses the current intent, retargeted at TicketTourDetailView, with the detail and
			// the id restored to a string.
			isLoading = false;
			
			doShowLoading(true);
			
			SceneryDetail detail = (SceneryDetail)msg.obj;
			
			Intent intent = getIntent();
			intent.setClass(main, TicketTourDetailView.class);
			intent.putExtra("detail", detail);
			intent.putExtra("sceneryId", String.valueOf(msg.arg1));
			main.startContentView(TicketTourDetailView.class,intent);
			
		} else if (ERROR == msg.what) {
			
			isLoading = false;
			doShowLoading(true);
			lvContent.getMoreFinished();
			
		}else if (NO_DATE == msg.what) {
			
			doShowLoading(true);
			
			alert(getResources().getString(R.string.noSceneryData));
		}
		
		super.onHandleMessage(msg);
		
	}
	
	/**
	 * Replaces the adapter's rows with the new first page. sceneryList is pointed at the adapter's
	 * list so item clicks index the rows on screen. A null or empty list leaves the rows
	 * unchanged.
	 */
	protected void doUpdateUI(ArrayList<Scenery> newsUpdate) {
		isLoading = false;
		doShowLoading(true);
		if (null != newsUpdate && newsUpdate.size() > 0) {
			ticketAdapter.setArticles(newsUpdate);
			ticketAdapter.notifyDataSetChanged();
			sceneryList = (ArrayList<Scenery>) ticketAdapter.getArticles();
			mCache.LOADED_CATEGORIES.put(getCacheName(), newsUpdate.size() < PAGE_SIZE ? "-1" : "1");
		}

		doUpdateGetMore();
		
		// True only when a list arrived; empty and failed refreshes both pass false.
		lvContent.refreshFinished(newsUpdate != null);
	}
	
	/**
	 * Advances the page before the request: after page 1, the values end in "&2&10".
	 */
	protected void doMore() {
		
		if (isLoading) {
			return;
		}
		
		doShowLoading(false);
		
		isLoading = true;
		currentPage = currentPage + 1;

		new Thread(new Runnable() {

			public void run() {
				try {
										
					ticketAdapter.getArticles();
	
					String[] params = params_v.toString().split("&");
					
					params[params.length - 2] = String.valueOf(currentPage);
					
					newsUpdate = SceneryApi.getList
					(params_k.toString().split("&"), params);					
					
					// A null result counts as an empty page, so MSG_MORE stores "-1" (0 < 10) and
					// hides the footer.
					if (newsUpdate == null) {
						newsUpdate = new ArrayList<Scenery>();
					}
			
					Message msg = handler.obtainMessage();
					msg.obj = newsUpdate;
					msg.what = MSG_MORE;
					handler.sendMessage(msg);
				} catch (TRException e) {
					handleServerError(e);
					// Rolls the page back so the next attempt asks for the same page again.
					currentPage = currentPage - 1;
					handler.sendEmptyMessage(ERROR);
				}

			}
		}).start();
	}

	/**
	 * Appends the page held in the newsUpdate field rather than msg.obj, then clears the field and
	 * releases the lock.
	 */
	protected void doMoreUI() {
		if (null != newsUpdate && newsUpdate.size() > 0) {
			ticketAdapter.doNewItemsCome(newsUpdate);
			ticketAdapter.notifyDataSetChanged();
			sceneryList = (ArrayList<Scenery>) ticketAdapter.getArticles();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isLoading = false;

		lvContent.getMoreFinished();

	}
	
	/**
	 * Replaces both parameter buffers with a keyword search on page 1, with spaces removed. For
	 * example, city "Hangzhou" and input "West Lake" give
	 * "HangzhouWestLake&cityName,sceneryName&1&10". If a load is running, doUpdate returns at
	 * once, but the new buffers still apply to the next refresh or load-more.
	 */
	public void onClick(View v) {
		hideSoftward(v);
		// Blank input only shows a prompt; no request is made.
		if("".equals(searchContent.getText().toString().trim())){
			alert(getResources().getString(R.string.search_content));
		}else{
			StringBuffer sb_k = new StringBuffer();
			sb_k.append("keyword").append("&").append("searchFields").append("&").append("page").append("&").append("pageSize");
			StringBuffer sb_v = new StringBuffer();
			
			if(CityName != null&&!CityName.equals("")){
				sb_v.append(CityName + searchContent.getText().toString().replace(" ", "")).append("&").append("cityName,sceneryName").append("&").append(String.valueOf(1)).append("&").append(PAGE_SIZE);
			}else{
				sb_v.append(searchContent.getText().toString().replace(" ", "")).append("&").append("cityName,sceneryName").append("&").append(String.valueOf(1)).append("&").append(PAGE_SIZE);
			}		
			
			params_k = sb_k;
			params_v = sb_v;
			doUpdate();
			lvContent.setSelection(0);
			lvContent.refreshFinished();
		}		
	}
	
	/**
	 * Shows a simple information dialog with a single OK button that only dismisses it.
	 */
	private void alert(String message) {

		new AlertDialog.Builder(main)
				.setIcon(android.R.drawable.ic_dialog_info)// 设置标题的图片
				.setTitle(getResources().getString(R.string.dialog_title))// 设置对话框的标题
				.setPositiveButton(getResources().getString(R.string.ok), null)
				.setMessage(message).show();
	}
	
	//收起软键盘
	private void hideSoftward(View v){
		// Hides the soft keyboard using the clicked view's window token.
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
}
