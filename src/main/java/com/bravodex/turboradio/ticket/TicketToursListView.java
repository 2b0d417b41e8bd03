/*
 * Shows a paged, pull-to-refresh list of sceneries for ticket tours. The list starts from a
 * Scenery passed in the intent extras, whose key and value buffers make up the query. Refresh,
 * get-more and search each call SceneryApi.getList on a background thread, rewriting the page slot
 * of the '&'-joined value string, and report back through handler messages that onHandleMessage
 * routes to the UI methods. Tapping a row fetches that scenery's detail in the background and
 * opens TicketTourDetailView. The shared isLoading flag blocks a new request until the matching
 * result or ERROR message is handled, and onResume also clears it.
 */
package com.bravodex.turboradio.ticket;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.api.ArticleSubcategory;
import com.bravodex.turboradio.api.Scenery;
import com.bravodex.turboradio.api.SceneryApi;
import com.bravodex.turboradio.api.SceneryDetail;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;

public class TicketToursListView extends MainContentView{
	
	protected static final int BACKGROUND = 1;
	protected static final int ERROR = 20;
	protected static final int MSG_UPDATE_COUNT = 102;
	protected static final int MSG_MORE = 101;
	protected static final int MSG_UPDATE = 100;
	protected static final int REQ_UPDATEARTICEL = 100;

	/**
	 * Private message codes handled in onHandleMessage next to the protected ones; NO_DATE shows
	 * the no-data alert.
	 */
	private static final int MSG_DETAIL = 24;
	private static final int NO_DATE = 25;
	
	protected ArticleSubcategory subcategory;
	
	protected TicketAdapter ticketAdapter;
	/**
	 * Last page fetched by doUpdate or doMore; it is written on the worker thread and read by
	 * doMoreUI, which clears it afterwards.
	 */
	ArrayList<Scenery> newsUpdate;
	protected boolean isLoading = false;

	protected AutoGetMoreListView lvContent;
	
	protected Article mCurArticle;
	
	static final int PAGE_SIZE = 10;
	public static final int UPDATE_TIMER = 5 * 60 * 1000;
	
	private EditText searchContent;
	 
	/**
	 * Parallel '&'-joined key and value lists for the query; after initContent or onClick the last
	 * two values are page and pageSize, which doUpdate and doMore rely on when they replace the
	 * page slot.
	 */
	private StringBuffer params_k;
	private StringBuffer params_v;
	/**
	 * Taken from the first scenery on entry; when set, onClick prefixes it to the search keyword.
	 */
	private String CityName = null;
	/**
	 * One-based page number, reset to 1 by doUpdate and advanced by doMore.
	 */
	private int currentPage = 1;
	
	private ArrayList<Scenery> sceneryList;
	private Scenery scenery;
	
	public TicketToursListView(MainActivity context, Intent data) {
		super(context, data);
	}
	@Override
	protected int getContentView() {
		return R.layout.ticket_tours_list;
	}

	@Override
	protected void initContent() {
		// The drawable's intrinsic size, less 2 on each axis, is passed to TicketAdapter.
		Drawable drawBg = getResources().getDrawable(R.drawable.news_photo_bg);
		int w = drawBg.getIntrinsicWidth();
		int h = drawBg.getIntrinsicHeight();
		currentPage = 1;
		searchContent = (EditText)findViewById(R.id.reach_input);
		lvContent = (AutoGetMoreListView)findViewById(R.id.ticket_tours_list);
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(0);
		lvContent.setDivider(getResources().getDrawable(android.R.color.transparent));
		
		((ImageButton)findViewById(R.id.reach_list)).setOnClickListener(this);
		
		sceneryList = new ArrayList<Scenery>();
	    // The extras must hold a Serializable Scenery under "scenery"; its arrays list becomes the
	    // initial list shown by the adapter.
	    scenery = (Scenery) getIntent().getExtras().getSerializable("scenery");
		sceneryList = scenery.arrays;
		
		if(sceneryList.size()>0){
			CityName = sceneryList.get(0).cityName;
		}
		
		params_k = scenery.params_k_sb;
		params_v = scenery.params_v_sb;
		
		Log.i("TicketToursListView", "params_v："+params_v);
		
		// Puts page and pageSize in the last two slots, so values "k&v" become "k&v&1&10".
		params_k.append("&").append("page").append("&").append("pageSize");
		params_v.append("&").append(String.valueOf(currentPage)).append("&").append(String.valueOf(PAGE_SIZE));
		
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

		// The list is marked as having more ("1") only when it already holds at least PAGE_SIZE
		// items; 7 items store "-1", which hides get-more.
		mCache.LOADED_CATEGORIES.put(getCacheName(), (PAGE_SIZE > sceneryList.size()) ? "-1" : "1");
		
		ticketAdapter = new TicketAdapter(sceneryList,this,w - 2,h - 2);
		lvContent.setAdapter(ticketAdapter);
		doUpdateGetMore();
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
				if(!isLoading)
				{
					isLoading = true;
					
					// The position is shifted down by one before indexing, so position 0 becomes
					// -1 and fails the range check, which then resets isLoading.
					int index = position - 1;
					ticketAdapter.setHotIndex(index);
					ticketAdapter.setnDelPosition(-1);
					if(index >= 0 && index <= ticketAdapter.getCount() -1)
					{
						final String sceneryId = 	sceneryList.get(index).sceneryId;
						doShowLoading(false);
						new Thread(new Runnable()
						{
							@Override
							public void run() {
								try {
									// Runs on the worker thread; a null detail is reported as
									// ERROR so isLoading is released.
									final SceneryDetail detail = SceneryApi.getSceneryDetail(sceneryId);									
									if(detail == null){
										SceneryDetail detail_error = new SceneryDetail();
										handler.sendEmptyMessage(ERROR);
									}else{
										Message msg = handler.obtainMessage();
										msg.what = MSG_DETAIL;
										// The id travels as an int in arg1 and is turned back into
										// a string in the MSG_DETAIL branch, so parseInt needs a
										// decimal integer string.
										msg.arg1 = Integer.parseInt(sceneryId);
										msg.obj = detail;
										handler.sendMessage(msg);
								}
								} catch (TRException e) {
									e.printStackTrace();
									main.handleServerError(e);
									handler.sendEmptyMessage(ERROR);
								}
							}
						}).start();		
						ticketAdapter.notifyDataSetChanged();
					}
					else
					{
						isLoading = false;
					}
				}
			}
		});
	
		if(!mCache.LOADED_CATEGORIES.containsKey(getCacheName())){
			lvContent.startRefresh();
		}
		
		doUpdateGetMore();
	}
	/**
	 * Hides the get-more footer when the cache reports no more items for getCacheName.
	 */
	protected void doUpdateGetMore() {
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
	}

	/**
	 * Same key is used for LOADED_CATEGORIES and isCategoryHasMore.
	 */
	protected String getCacheName() {
		return "ticketList";
	}
	
	protected void doUpdate() {
		if(!isLoading){
			doShowLoading(false);
			isLoading = true;
			currentPage = 1;
			doShowLoading(false);
			new Thread(new Runnable(){
				public void run() {
					boolean sent = false;
					try{
						
						// For "Xab&cityName,sceneryName&3&10" the split gives four parts and index
						// 2 becomes "1"; pageSize in the last slot is kept.
						String params_vs[] = params_v.toString().split("&");
						params_vs[params_vs.length-2] = String.valueOf(currentPage);
						newsUpdate = SceneryApi.getList
							(params_k.toString().split("&"),params_vs);			
						// An empty result posts NO_DATE and returns; the finally below still posts
						// MSG_UPDATE with a null obj so the refresh ends and isLoading is cleared.
						if(newsUpdate.size() < 1){
							newsUpdate = new ArrayList<Scenery>();
							handler.sendEmptyMessage(NO_DATE);
							return;
						}
						Message msg = handler.obtainMessage(MSG_UPDATE);
						msg.obj = newsUpdate;
						handler.sendMessage(msg);
						sent = true;
					}catch(TRException e){
						handleServerError(e);
						handler.sendEmptyMessage(ERROR);
					}finally {
						// Also runs after a TRException, so every refresh ends with MSG_UPDATE.
						if(!sent) handler.sendEmptyMessage(MSG_UPDATE);
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void onResume() {
		// Clears the flag so rows can be tapped again after returning from the detail view.
		isLoading = false;
		searchContent.clearFocus();
		super.onResume();
	}
	
	protected void onHandleMessage(Message msg){
		if(MSG_UPDATE == msg.what){
			// obj is null when the worker found no data or failed; doUpdateUI handles that case.
			doUpdateUI((ArrayList<Scenery>)msg.obj);
			doShowLoading(true);
		}
		else if(MSG_MORE == msg.what){
			ArrayList<Scenery> datas = (ArrayList<Scenery>)msg.obj;
			// A page shorter than PAGE_SIZE marks the list as exhausted, so doUpdateGetMore hides
			// the footer.
			mCache.LOADED_CATEGORIES.put(getCacheName(), (PAGE_SIZE > datas.size()) ? "-1" : "1");
			doMoreUI();
			doShowLoading(true);
		}
		else if(MSG_UPDATE_COUNT == msg.what){
			doUpdateIcons();
		}else if(MSG_DETAIL == msg.what){
			isLoading = false;
			doShowLoading(true);
			SceneryDetail detail = (SceneryDetail)msg.obj;
			// Reuses this view's intent, so the "scenery" extra travels along with detail and
			// sceneryId.
			Intent intent = getIntent();
			intent.setClass(main, TicketTourDetailView.class);
			intent.putExtra("detail", detail);
			intent.putExtra("sceneryId", String.valueOf(msg.arg1)); 
			main.startContentView(TicketTourDetailView.class,intent);
		}else if(ERROR == msg.what){
			isLoading = false;
			doShowLoading(true);
			// Also ends the footer's loading state when a get-more request fails.
			lvContent.getMoreFinished();
		}else if(NO_DATE == msg.what){
			doShowLoading(true);
			alert(getResources().getString(R.string.noSceneryData));
		}	
		super.onHandleMessage(msg);
	}
	
	/**
	 * Replaces the adapter data only for a non-empty result; refreshFinished gets true only when a
	 * list arrived.
	 */
	protected void doUpdateUI(ArrayList<Scenery> newsUpdate) {
		isLoading = false;
		doShowLoading(true);
		if(newsUpdate != null && newsUpdate.size() > 0)
		{
			ticketAdapter.setArticles(newsUpdate);
			ticketAdapter.notifyDataSetChanged();
			// Points sceneryList at the adapter's list so row clicks index the rows actually
			// shown.
			sceneryList = (ArrayList<Scenery>)ticketAdapter.getArticles(); 
			
			mCache.LOADED_CATEGORIES.put(getCacheName(), (PAGE_SIZE > newsUpdate.size()) ? "-1" : "1");
		}
		
		doUpdateGetMore();
		
	
		lvContent.refreshFinished(newsUpdate != null);
	}
	protected void doMore(){
		if(!isLoading){
			doShowLoading(false);
			isLoading = true;
			// Increments before the request, and a failure decrements again so a retry asks for
			// the same page; with page 2 shown, get-more asks for 3 and falls back to 2 on
			// TRException.
			currentPage++;
			new Thread(new Runnable(){
				public void run() {
					try{						
						
						ticketAdapter.getArticles();
						
						String params_vs[] = params_v.toString().split("&");
						params_vs[params_vs.length-2] = String.valueOf(currentPage);
						newsUpdate = SceneryApi.getList
									(params_k.toString().split("&"),params_vs);
						// A null result is treated as empty, and MSG_MORE then marks the list
						// exhausted because 0 < PAGE_SIZE.
						if(newsUpdate == null) newsUpdate = new ArrayList<Scenery>();
						Message msg = handler.obtainMessage();
						msg.obj = newsUpdate;
						msg.what = MSG_MORE;
						handler.sendMessage(msg);
						
						
					}catch(TRException e){
						handleServerError(e);
						currentPage--;
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();	
		}
	}
	/**
	 * Appends the fetched page, drops the reference to it, releases isLoading and ends the
	 * footer's loading state.
	 */
	protected void doMoreUI() {
		if(newsUpdate != null && newsUpdate.size() > 0)
		{
			ticketAdapter.doNewItemsCome(newsUpdate);
			ticketAdapter.notifyDataSetChanged();
			sceneryList = (ArrayList<Scenery>)ticketAdapter.getArticles();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isLoading = false;
		lvContent.getMoreFinished();
	}
	/**
	 * Runs the search: keyword, searchFields, page 1 and pageSize replace the query buffers, so
	 * later get-more pages continue the search. Spaces are removed, so city "X" with input "a b"
	 * searches for "Xab".
	 */
	@Override
	public void onClick(View v) {
		hideSoftward(v);	
		if("".equals(searchContent.getText().toString().trim())){
			alert(getResources().getString(R.string.search_content));
		}else{
			StringBuffer sb_k = new StringBuffer();
			sb_k.append("keyword").append("&").append("searchFields").append("&").append("page")
				.append("&").append("pageSize");
			StringBuffer sb_v = new StringBuffer();
			if(CityName != null&&!CityName.equals("")){
				sb_v.append(CityName+ searchContent.getText().toString().replace(" ", "")).append("&").append("cityName,sceneryName")
				.append("&").append(String.valueOf(1)).append("&").append(PAGE_SIZE);
			}else{
				sb_v.append(searchContent.getText().toString().replace(" ", "")).append("&").append("cityName,sceneryName")
				.append("&").append(String.valueOf(1)).append("&").append(PAGE_SIZE);
			}
			params_k = sb_k;
			params_v = sb_v;
			doUpdate();
			lvContent.setSelection(0);
			lvContent.refreshFinished();
		}
	}
	
	/**
	 * Info dialog with a single OK button that just closes it.
	 */
	private void alert(String str) {
		new AlertDialog.Builder(main)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.dialog_title))
		.setPositiveButton(getResources().getString(R.string.ok), null)
		.setMessage(str).show();
	}
	/**
	 * Hides the soft keyboard for the window that holds v.
	 */
	private void hideSoftward(View v) {
		InputMethodManager imn = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		imn.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
