/*
 * Shows a paged list of articles for one category icon, or for one of its subcategories when the
 * intent carries one, and keeps the list in the memory cache under getCacheName. Refresh and
 * get-more each fetch a page on a worker thread, park it in newsUpdate and post a message.
 * onHandleMessage then applies it on the handler's thread, and isUpdating blocks a second fetch
 * until that UI step clears it. Each change to the list (fetch, delete, or an article returned
 * from NewsContentView) is written back through save2Cache, and a timer polls the count of newer
 * articles until onDestroy cancels it.
 */
package com.bravodex.turboradio.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.api.ArticleApi;
import com.bravodex.turboradio.api.ArticleSubcategory;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsListView extends MainContentView {

	/**
	 * Poll period in milliseconds: 1000 * 60 * 5 = 300000, five minutes, used as both the first
	 * delay and the interval.
	 */
	public static final int UPDATE_TIMER = 1000 * 60 * 5;
	/**
	 * A fetch that returns fewer rows than this marks the category as having no further pages.
	 */
	static final int PAGE_SIZE = 10;

	protected static final int REQ_UPDATEARTICEL = 100;


	/**
	 * Handler codes 100, 101 and 102, dispatched in onHandleMessage.
	 */
	protected static final int MSG_UPDATE = 100;
	protected static final int MSG_MORE = MSG_UPDATE + 1;
	protected static final int MSG_UPDATE_COUNT = MSG_MORE + 1;

	protected static final int BACKGROUND = 1;

	protected NewsAdapter newsAdapter;
	protected AutoGetMoreListView lvContent;
	/**
	 * Set before a fetch thread starts and cleared only in doUpdateUI or doMoreUI, so refresh and
	 * get-more never overlap.
	 */
	protected boolean isUpdating = false;
	/**
	 * Article opened by doShow, held until onContentResult copies the returned content into it.
	 */
	protected Article mCurArticle;
	protected Icon icon;
	protected ArticleSubcategory subcategory;
	protected Timer mCountTimer;
	/**
	 * Hand-off from a fetch thread to the UI step; null here means the fetch failed.
	 */
	ArrayList<Article> newsUpdate;
	/**
	 * Adapter index of the last tapped row, -1 until a row is tapped.
	 */
	int selectedPosition = -1;

	public NewsListView(MainActivity context, Intent intent) {
		super(context, intent);
		icon = (Icon)getIntent().getSerializableExtra("icon");
		// Only the name is read from the extra; the icon used from here on is what
		// FuncIcons.getIcon returns for that name.
		icon = FuncIcons.getIcon(icon.name);
		subcategory = (ArticleSubcategory)getIntent().getSerializableExtra("subcategory");
	}

	@Override
	public boolean isTopView() {
		// A list opened for a subcategory is not a top view.
		return subcategory == null;
	}

	protected void onResume() {
		super.onResume();
		doShowLoading(true);
		// Restores the last tapped row only when DEVICEID starts with "4"; selectedPosition stays -1
		// until a row is tapped.
		if(Global.DEVICEID != null&&Global.DEVICEID.substring(0, 1).equals("4")){
		lvContent.setSelection(selectedPosition + 1);
		}
	}

	@Override
	protected void initContent() {
		settingAutoPlay();
		Drawable drawBg = getResources().getDrawable(R.drawable.news_photo_bg);
		int w = drawBg.getIntrinsicWidth();
		int h = drawBg.getIntrinsicHeight();
		lvContent = new AutoGetMoreListView(main);
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(0);
		lvContent.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		lvContent.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				doUpdate();
			}

		});

		lvContent.setOnGetMoreListener(new OnGetMoreListener() {
			@Override
			public void onGetMore() {
				doMore();
			}
		});
		setContentView(lvContent);

		ArrayList<Article> news;
		// Cached rows are shown only when the category has been loaded before; a cache error falls
		// back to an empty list.
		try{
			if(mCache.LOADED_CATEGORIES.containsKey(this.getCacheName())){
				news = (ArrayList) mCache.getMemList(this.getCacheName(), icon.entityClass);
			}else{
				news = new ArrayList<Article>();
			}
		} catch (TRException e1) {
			news = new ArrayList<Article>();			
		}
		// Image size comes from the news_photo_bg drawable minus 2 each way, e.g. a 100x80
		// drawable gives 98 and 78.
		newsAdapter = new NewsAdapter(news, this, w - 2, h - 2);
		lvContent.setAdapter(newsAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			 // List positions run one ahead of adapter indexes, so tapping position 3 opens item
			 // 2, and position 0 gives -1, which the range check rejects.
			 selectedPosition = position-1;
				
				newsAdapter.setHotIndex(selectedPosition);
				newsAdapter.setnDelPosition(-1);
				if(selectedPosition>=0&&selectedPosition<=newsAdapter.getCount()-1){
					
					doShow(newsAdapter.getItem(selectedPosition));
					newsAdapter.notifyDataSetChanged();
					
				}
			}
		});

		// With nothing cached yet, a refresh starts at once; otherwise the cached rows stay until
		// the user pulls.
		if (!mCache.LOADED_CATEGORIES.containsKey(getCacheName()))
			lvContent.startRefresh();
		doUpdateGetMore();

		// The task runs on the Timer's own thread; doUpdateCount reaches the UI only through the
		// handler.
		mCountTimer = new Timer();
		mCountTimer.schedule(new TimerTask(){
			
			@Override
			public void run() {
				doUpdateCount();
			}
			
		}, NewsListView.UPDATE_TIMER, NewsListView.UPDATE_TIMER);
	}

	protected void onDestroy() {
		// Cancelling here stops the count polling once the view is gone.
		if(mCountTimer != null) {
			mCountTimer.cancel();
			mCountTimer = null;
		}
		super.onDestroy();
	}

	protected void doUpdateGetMore() {
		// Hides the get-more footer when isCategoryHasMore reports no further pages for this cache
		// name.
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
	}

	protected String getCacheName() {
		// Top-level lists cache under the icon name and subcategory lists under the subcategory's
		// cache name, so each keeps its own list.
		return subcategory == null ? icon.name : subcategory.getCacheName();		
	}

	protected void doUpdateCount() {
		try{
			// The count is asked relative to the newest shown article; a server error is dropped
			// and the old count stays.
			if(!icon.name.equals("TRAN")) {
				List<Article> datas = newsAdapter.getArticles();
				String since_id;
				if(datas == null || datas.size() == 0)
					since_id = "0";
				else
					since_id = datas.get(0).id; // 取得最新的资讯的ID
				icon.setCount(ArticleApi.getCountNew(since_id, icon.category, 
						subcategory == null ? "0" : subcategory.id));
				// The count is set off the UI thread; this message makes doUpdateIcons redraw on
				// the handler's thread.
				handler.sendEmptyMessage(MSG_UPDATE_COUNT);
			}
		}catch(TRException e){
		}

	}

	protected void settingAutoPlay() {
		// The isFirst flag is cleared right after the dialog is shown, whatever the answer, so the
		// prompt is not shown again.
		SharedPreferences preferences = main.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		boolean isFirst = preferences.getBoolean("isFirst", true);
		if(isFirst) {
			new AlertDialog.Builder(main).setTitle(R.string.setting_auto_play_title).
			setMessage(R.string.setting_auto_play_message).setNegativeButton(R.string.no, 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes stores autoPlay=true in the isAutoPlay preferences and starts the radio
					// at once.
					SharedPreferences autoPlay = main.getSharedPreferences("isAutoPlay", 
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = autoPlay.edit();
					editor.putBoolean("autoPlay", true);
					editor.commit();
					dialog.dismiss();
					main.getRadioView().doPlay();
				}
			}).show();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
		}
	}

	// 刷新资讯
	protected void doUpdate() {
		// A refresh asked for while any fetch runs is ignored.
		if(!isUpdating) {
			isUpdating = true;
			new Thread(new Runnable(){
				public void run() {
					try{
						newsUpdate = (ArrayList<Article>) ArticleApi
								.getList("0","0", "10","35", icon.category, subcategory == null ? "0" : subcategory.id);
						// Fewer than PAGE_SIZE rows stores "-1", no more pages, otherwise "1";
						// e.g. 7 rows gives "-1".
						mCache.LOADED_CATEGORIES.put(getCacheName(), 
								PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
						NewsListView.this.handler.sendEmptyMessage(MSG_UPDATE);
					}catch(TRException e){
						newsUpdate = null;
						handleServerError(e);
						// The message is sent on failure too, so doUpdateUI can end the refresh
						// and clear isUpdating.
						NewsListView.this.handler.sendEmptyMessage(MSG_UPDATE);
					}
				}				
			}).start();
		}
	}

	protected void onHandleMessage(Message msg){
		if(MSG_UPDATE == msg.what)
			doUpdateUI();
		else if(MSG_MORE == msg.what)
			doMoreUI();
		else if(MSG_UPDATE_COUNT == msg.what)
			doUpdateIcons();
		super.onHandleMessage(msg);
	}

	protected void doUpdateUI(){
		// A successful page replaces the whole list; the refresh state ends either way, reporting
		// success by whether rows arrived.
		if(newsUpdate != null){
			newsAdapter.setArticles(newsUpdate);
			newsAdapter.notifyDataSetChanged();
			save2Cache();
		}
		doUpdateGetMore();
		lvContent.refreshFinished(newsUpdate != null);
		newsUpdate = null;
		isUpdating = false;
		// After each refresh the new-article count is asked again on a fresh thread, since
		// doUpdateCount does network work.
		new Thread(new Runnable(){
			public void run() {
				doUpdateCount();
			}
		}).start();
	}

	protected void doMore(){
		if(!isUpdating) {
			isUpdating = true;
			new Thread(new Runnable(){
				public void run() {
					try{
						List<Article> datas = newsAdapter.getArticles();
						String max_id = "0"; 
						// Pages backwards from the oldest shown row: a last id of "5120" gives
						// max_id "5119", and an empty list sends "0".
						if(datas.size() > 0) 
							max_id = (Long.parseLong(datas.get(datas.size() - 1).id) - 1) + "";
						newsUpdate = (ArrayList<Article>) ArticleApi
								.getList("0", max_id, "10","35", icon.category, subcategory == null ? "0" : subcategory.id);
						mCache.LOADED_CATEGORIES.put(getCacheName(), 
								PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
					}catch(TRException e){
						newsUpdate = null;
						handleServerError(e);
					}
					// Sent after both success and failure so doMoreUI always runs.
					NewsListView.this.handler.sendEmptyMessage(MSG_MORE);
				}				
			}).start();
		}
	}

	protected void doMoreUI(){
		if(newsUpdate != null){
			// New rows are handed to doNewItemsCome instead of replacing the list as doUpdateUI
			// does.
			newsAdapter.doNewItemsCome(newsUpdate);
			newsAdapter.notifyDataSetChanged();
			save2Cache();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating = false;
		lvContent.getMoreFinished();
	}

	protected void doShow(Object item) {
		// Kept so a result from NewsContentView can be merged into the same object the adapter
		// holds.
		mCurArticle = (Article)item;
		Intent intent = new Intent();		
		intent.setClass(main, NewsContentView.class);
		intent.putExtra("data", mCurArticle);
		intent.putExtra("icon", icon);
		main.startContentViewForResult(NewsContentView.class, intent, REQ_UPDATEARTICEL);
	}
	
	protected void onContentResult(int requestCode,int resultCode, Intent data) {
		// Only content and picture fields are copied onto the held article, then the cache is
		// rewritten and the reference cleared so a later result is not applied twice.
		if(REQ_UPDATEARTICEL == requestCode && Activity.RESULT_OK == resultCode) {
			if(mCurArticle != null){
				Article newArticle = (Article) data.getSerializableExtra("data");
				mCurArticle.main_pic = newArticle.main_pic;
				mCurArticle.content = newArticle.content;
				mCurArticle.content_pic_1 = newArticle.content_pic_1;
				mCurArticle.content_pic_2 = newArticle.content_pic_2;
				mCurArticle.content_pic_3 = newArticle.content_pic_3;
				mCurArticle.content_pic_4 = newArticle.content_pic_4;
				mCurArticle.content_pic_5 = newArticle.content_pic_5;
				save2Cache();
				mCurArticle = null;
			}

		}
	}

	protected void doShowDelete(int position) {
		newsAdapter.setnDelPosition(position);
		newsAdapter.notifyDataSetChanged();		
	}

	protected void doDelete(View v) {		
		// Deletes the row marked by doShowDelete; -1 means none is marked.
		int position = newsAdapter.getnDelPosition();
		if(position >= 0) {
			List<Article> articles = newsAdapter.getArticles();
			final Article article = articles.remove(position);
			newsAdapter.setnDelPosition(-1);
			newsAdapter.notifyDataSetChanged();			
			// The list cache is rewritten before the article's own cached data is removed on a
			// worker thread, where a failure is only logged.
			save2Cache();		
			new Thread(new Runnable(){
				public void run() {
					try{
						article.deleteCache();
					}catch(Exception ex) {
						Log.e("turboradio", ex.getMessage(), ex);
					}
				}				
			}).start();		

		}
	}

	protected void save2Cache() {
		// Writes the adapter's current list under getCacheName on a worker thread; a cache error
		// is ignored.
		new Thread(new Runnable(){
			public void run() {
				try{
					mCache.setMemList(getCacheName(), newsAdapter.getArticles());
				} catch (TRException e) {
		
				}
			}
		}).start();		
	}

}
