/*
 * Shows a paged list of articles for one news icon, or for one subcategory when the intent carries
 * one, kept in the shared cache under getCacheName(). Pull-to-refresh runs doUpdate and get-more
 * runs doMore, each on a worker thread that stores its page in newsUpdate and posts a message.
 * onHandleMessage then applies the page through doUpdateUI or doMoreUI. The isUpdating flag is set
 * when a fetch starts and cleared only by those UI steps, so no second fetch starts while a result
 * is pending. A timer asks the server for the count of newer articles every five minutes until
 * onDestroy cancels it.
 */
package com.branoren.turboradio.news;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.ArticleApi;
import com.branoren.turboradio.api.ArticleSubcategory;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsListView extends MainContentView{
	protected static final int BACKGROUND = 1;
	protected static final int MSG_UPDATE = 100;
	protected static final int MSG_MORE = 101;
	protected static final int MSG_UPDATE_COUNT = 102;
	protected static final int REQ_UPDATEARTICEL = 100;
	/**
	 * 5*60*1000 = 300000 ms, or five minutes, used as both the first delay and the period of the
	 * count timer.
	 */
	public static final int UPDATE_TIMER = 5*60*1000;
	protected NewsAdapter newsAdapter;
	/**
	 * Written by a worker thread, then read and cleared by doUpdateUI or doMoreUI; null there
	 * means the fetch failed.
	 */
	ArrayList<Article> newsUpdate;
	/**
	 * Field initializers run after super(context, intent) and before the constructor body, so
	 * getIntent() already returns the intent here and the constructor can swap this for the icon
	 * FuncIcons holds under the same name.
	 */
	protected Icon icon = (Icon)getIntent().getSerializableExtra("icon");
	protected ArticleSubcategory subcategory;
	protected AutoGetMoreListView lvContent;
	protected void onResume() {
		super.onResume();
		doShowLoading(true);
		// Only when Global.DEVICEID starts with "4", the last tapped row is selected again; the +1
		// undoes the -1 the click handler applies between list positions and adapter indexes.
		if(Global.DEVICEID!=null&&Global.DEVICEID.substring(0, 1).equals("4")){
			lvContent.setSelection(selectedPosition + 1);
		}
	}
	public NewsListView(MainActivity context, Intent intent) {
		super(context, intent);
		this.icon=FuncIcons.getIcon(this.icon.name);
		subcategory = (ArticleSubcategory)getIntent().getSerializableExtra("subcategory");
	}
	
	public boolean isTopView(){
		// A list opened without a subcategory is the top-level list for its icon.
		return this.subcategory==null;
	}

	int selectedPosition = -1;
	protected void initContent() {
		settingAutoPlay();
		
		// Image cells are the background drawable's intrinsic size less 2 pixels each way, e.g. a
		// 100x80 drawable gives 98x78.
		Drawable drawBg = getResources().getDrawable(R.drawable.news_photo_bg);
		int w = drawBg.getIntrinsicWidth();
		int h = drawBg.getIntrinsicHeight();
		
		lvContent = new AutoGetMoreListView(main);
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(0);
		lvContent.setDivider(getResources().getDrawable(android.R.color.transparent));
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
		setContentView(lvContent);
		
    	ArrayList<Article> news;
    	try {
    		// Cached articles are used only once the category is marked loaded; a TRException
    		// falls back to an empty list, like an unloaded category.
    		if(mCache.LOADED_CATEGORIES.containsKey(getCacheName())){
    			news = (ArrayList) mCache.getMemList(getCacheName(), icon.entityClass);
    		}else{
    			news = new ArrayList<Article>();
    		}
		} catch (TRException e) {
			news =  new ArrayList<Article>();
		}
    	newsAdapter = new NewsAdapter(news, this, w - 2, h - 2);
		lvContent.setAdapter(newsAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions run one ahead of adapter indexes, so position 0 maps to -1 and
				// the range check below rejects it, as it does any position past the last article.
				selectedPosition=position-1;
				newsAdapter.setHotIndex(selectedPosition);
				// Tapping a row marks it hot and clears any row marked for deletion before the
				// article opens.
				newsAdapter.setnDelPosition(-1);
				if(selectedPosition >=0 && selectedPosition <= newsAdapter.getCount()-1)
				{
					doShow(newsAdapter.getItem(selectedPosition));
					newsAdapter.notifyDataSetChanged();
				}
                
			}
		});
		// A refresh starts on its own only when nothing is cached for this key yet.
		if(!mCache.LOADED_CATEGORIES.containsKey(getCacheName()))
		    lvContent.startRefresh();
		// Hides the get-more footer when the cache says this key has no further pages.
		doUpdateGetMore();
		
		mCountTimer = new Timer();
		// TimerTask runs on the timer's own thread, so doUpdateCount's network call stays off the
		// UI thread and reports back through MSG_UPDATE_COUNT.
		mCountTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				doUpdateCount();
			}
		},UPDATE_TIMER,UPDATE_TIMER);
	} 
	
	protected Timer mCountTimer;
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer here stops the five-minute polling once the view is destroyed.
		if(mCountTimer!=null){
			mCountTimer.cancel();
			mCountTimer = null;
		}
		super.onDestroy();
	}
	
	protected void doUpdateGetMore() {
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
	}
	
	protected String getCacheName(){
		// The same key is used to read, save and track paging, so refresh, get-more and save2Cache
		// all act on one cache entry.
		return subcategory==null?icon.name:subcategory.getCacheName();
	}
	
	protected void doUpdateCount(){
		try{
			// Icons named "TRAN" are skipped. Otherwise the newest article's id (the first in the
			// list), or "0" when the list is empty, is sent with the category and subcategory id
			// ("0" at top level). The count goes on the icon and MSG_UPDATE_COUNT makes the icons
			// redraw; on TRException the count is left as it was.
			if(!icon.name.equals("TRAN")){
			List<Article> datas = newsAdapter.getArticles();
			
			String since_id = "0";
			
			if(datas!=null&&datas.size()!=0){
				since_id =  datas.get(0).id;
			}
			icon.setCount(ArticleApi.getCountNew(since_id, icon.category,subcategory==null?"0":subcategory.id));
			handler.sendEmptyMessage(MSG_UPDATE_COUNT);
			}
		} catch (TRException e) {
			
		}
	}
	
	protected void settingAutoPlay(){
		// The dialog shows only while the "isFirst" preference is unset. The flag is written right
		// after show(), without waiting for an answer, so it appears once even if the user picks
		// No. Yes stores autoPlay as true and starts playback through the radio view.
		SharedPreferences preferences = main.getSharedPreferences("isFirst",Context.MODE_PRIVATE);
		if(preferences.getBoolean("isFirst", true)){
			new AlertDialog.Builder(main)
			.setTitle(R.string.setting_auto_play_title)
			.setMessage(R.string.setting_auto_play_message)
			.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}		
			}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences autoPlay = main.getSharedPreferences("isAutoPlay",Context.MODE_PRIVATE);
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
	protected boolean isUpdating=false;		
	
	protected void doUpdate(){
		if(!isUpdating){
			isUpdating=true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Fetches the newest page of PAGE_SIZE (10) articles. The message is sent
						// on failure too, so the refresh indicator always finishes.
						newsUpdate = (ArrayList<Article>) ArticleApi.getList("0", "0", "" + PAGE_SIZE, "35",icon.category,subcategory==null?"0":subcategory.id);
			            // "-1" marks that no more pages exist because fewer than PAGE_SIZE
			            // arrived, e.g. 7 articles give "-1" and 10 give "1"; doUpdateGetMore
			            // reads this to hide the footer.
			            mCache.LOADED_CATEGORIES.put(getCacheName(), PAGE_SIZE>newsUpdate.size()?"-1":"1");
			            handler.sendEmptyMessage(MSG_UPDATE);
					} catch (TRException e) {
						newsUpdate = null;
						handleServerError(e);
						handler.sendEmptyMessage(MSG_UPDATE);
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if(MSG_UPDATE == msg.what) {
			doUpdateUI();
		}else if(MSG_MORE==msg.what){
			doMoreUI();
		}else if(MSG_UPDATE_COUNT==msg.what){
			this.doUpdateIcons();
		}
		// Messages handled here are still passed on to the superclass.
		super.onHandleMessage(msg);
	}
	
	protected void doUpdateUI(){
		// A successful page replaces the adapter's list and is saved. refreshFinished is told
		// whether the fetch worked. The count check then runs on a new thread because it makes a
		// network call.
		if(newsUpdate != null) {
			newsAdapter.setArticles(newsUpdate);
			newsAdapter.notifyDataSetChanged();
			save2Cache();
		}
		doUpdateGetMore();
		lvContent.refreshFinished(newsUpdate != null);
		newsUpdate = null;
		// Cleared here rather than in the worker, so no new fetch can start until the UI has used
		// the last result.
		isUpdating=false;
		
		new Thread(new Runnable(){
			public void run(){
				doUpdateCount();
			}
		}).start();
	}
	
	static final int PAGE_SIZE=10;
	
	protected void doMore(){
		if(!isUpdating){
			isUpdating=true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
				        List<Article> datas = newsAdapter.getArticles();
				        int count=PAGE_SIZE;
				        String max_id="0";
				        if(datas.size()>0){
				        	// Pages backwards from the oldest shown article: its id minus one
				        	// becomes max_id, e.g. last id "1050" gives "1049", so that article is
				        	// not fetched again; ids are parsed as long.
				        	max_id = new Long(Long.parseLong(datas.get(datas.size()-1).id) -1).toString();
				        }
						newsUpdate = (ArrayList<Article>) ArticleApi.getList("0", max_id, count + "", "35",icon.category,subcategory==null?"0":subcategory.id);
			            mCache.LOADED_CATEGORIES.put(getCacheName(),  PAGE_SIZE>newsUpdate.size()?"-1":"1");
					} catch (TRException e) {
						newsUpdate = null;
						handleServerError(e);
					}
					// Sent on success and failure alike, so getMoreFinished always runs and
					// isUpdating is always cleared.
					handler.sendEmptyMessage(MSG_MORE);
				}
			}).start();
		}
	}
	
	/*吧更多的数据显示到界面	 */
	protected void doMoreUI(){
		if(newsUpdate != null) {
			// Passes the older page to the adapter's doNewItemsCome and saves the result.
			newsAdapter.doNewItemsCome(newsUpdate);
			newsAdapter.notifyDataSetChanged();
			save2Cache();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating=false;
		lvContent.getMoreFinished();
	}
	
	
	protected Article mCurArticle;
	
	protected void doShow(Object item){
		// Kept so onContentResult can copy changes back into this same list entry.
		mCurArticle  = (Article)item;
		Intent intent = new Intent();
		intent.setClass(main, NewsContentView.class);
		intent.putExtra("data", mCurArticle);
		intent.putExtra("icon", icon);
		main.startContentViewForResult(NewsContentView.class, intent, REQ_UPDATEARTICEL);
	}
	
	protected void onContentResult(int requestCode, int resultCode, Intent data){
		// Acts only on RESULT_OK for this request while an article is open. It copies the main
		// picture, content and five content pictures into the entry already in the adapter, then
		// saves the list. Clearing mCurArticle makes later results be ignored until another
		// article is opened.
		if(REQ_UPDATEARTICEL == requestCode && Activity.RESULT_OK == resultCode && mCurArticle!=null){
			Article newArticle = (Article)data.getSerializableExtra("data");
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
	
    protected void doShowDelete(int position){
    	// Only marks the row; doDelete removes whatever row is marked.
    	newsAdapter.setnDelPosition(position);
		newsAdapter.notifyDataSetChanged();
    }
	
    protected void doDelete(View v){
    	int position = newsAdapter.getnDelPosition();
		// A position of -1 means no row is marked, so nothing is removed.
		if(position>=0){
			final List<Article> articles = newsAdapter.getArticles();
			final Article article = articles.remove(position);
			newsAdapter.setnDelPosition(-1);
			newsAdapter.notifyDataSetChanged();
			save2Cache();
			// The list change is saved right away; the article's own cached data is deleted on a
			// background thread, and failures are only logged.
			new Thread(new Runnable(){
				public void run() {
					try{
					article.deleteCache();
					}catch(Exception e){
						Log.e("turboradio", e.getMessage(),e);
					}
				}
			}).start();
		}
    }
    
    protected void save2Cache(){
    	// Saves the adapter's current list under the cache key on a new thread; TRException is
    	// ignored.
    	new Thread(new Runnable(){
    		public void run(){
    			try{
                    mCache.setMemList(getCacheName(), newsAdapter.getArticles());
    			}catch(TRException e){
    			}
    		}
    	}).start();
    }

}
