/*
 * Lists the user's saved collections, which can be articles or advertisements, through a
 * CollectionAdapter that shows ten rows at a time plus a "More" footer. A tap highlights a row and
 * opens it, and a long press marks it for deletion. When scrolling comes to rest with the footer
 * mostly in view, the next ten rows load. onResume builds the adapter on its first call and later
 * resyncs it with CollectionApi. It keeps datas and the adapter's list as the same object, so
 * doDelete's removal shows in both.
 */
package com.branoren.turboradio.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.news.NewsContentView;
import com.branoren.turboradio.template.AdvertisementActivity;

import java.io.Serializable;
import java.util.List;

public class CollectListView extends MainContentView {
	public static String NEEDSESSION = "1";
	protected ListView lvContent;
	protected CollectionAdapter adapter;
	protected List datas;
	protected Icon icon;
	public CollectListView(MainActivity main,Intent intent) {
		super(main,intent);
	}
	@Override
	protected int getContentView() {
		return R.layout.setting_list;
	}

	@Override
	protected void initContent() {
		TextView tv = (TextView)findViewById(R.id.listname);
		tv.setText(R.string.collection_title);

		lvContent = (ListView)findViewById(R.id.list_about);
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Object item = datas.get(position);
				adapter.setHotIndex(position);
				// Clearing the delete position hides any delete cover that an earlier long press
				// opened before the item is opened.
				adapter.setnDelPosition(-1);
				adapter.notifyDataSetChanged();
				doShow(item);
			}
		});
		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				adapter.setnDelPosition(position);
				adapter.setHotIndex(position);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//do nothing
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check runs only once scrolling has stopped, so loading happens at most once
				// for each rest.
				if(scrollState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE)return;
				if(view.getAdapter()==null)return;
				//check if the "more" view is shown
				View lastV = view.getChildAt(view.getChildCount()-1);
				if(!"More".equals(lastV.getTag()))return;
				int lastTop = lastV.getTop();
				int listBottom = view.getBottom();
				// Loads more when the footer's top quarter is above the list's bottom edge. For
				// example, an 80 px footer at top 700 in a list ending at 730 gives 700 + 20 =
				// 720, which is below 730, so it loads.
				int triggerPoint = lastTop+(lastV.getHeight()/4);
				if(triggerPoint<listBottom){
					adapter.doGetMore();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		if(adapter==null){
			datas = CollectionApi.getDatas();
			Drawable drawBg = this.getResources().getDrawable(R.drawable.news_photo_bg);
			// Each thumbnail is 2 px smaller than the photo background drawable in both
			// directions, and every row's picture uses this size.
			int w = drawBg.getIntrinsicWidth()-2;
			int h = drawBg.getIntrinsicHeight()-2;
			adapter = new CollectionAdapter(datas,this,w,h);
			lvContent.setAdapter(adapter);
		}else{
			List<Object> newDatas = CollectionApi.getDatas();
			// Data rows shown, without the "More" footer that getCount adds.
			int count = adapter.mLength;
			// For example, with 10 rows shown, 25 items before and 27 now, delta is 2. So 12 rows
			// are shown, and a highlight on row 3 moves to row 5.
			int delta = newDatas.size()-adapter.getDatas().size();
			if(delta!=0){
				adapter.setDatas(newDatas);
				// Shows as many more or fewer rows as collections changed; added rows move the
				// highlight down, removed rows clear it.
				adapter.setCount(Math.max(0, count+delta));
				if(-1!=adapter.getHotIndex()){
					adapter.setHotIndex(delta>0 ? adapter.getHotIndex()+delta : -1);
				}
				datas = newDatas;
				adapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}
	
	protected void doShow(Object item){
		if(item instanceof Article){
			Intent intent = new Intent();
			intent.putExtra("data", (Serializable)item);
			intent.putExtra("from", "collect");
			main.startContentView(NewsContentView.class, intent);
		}else if(item instanceof Advertisement){
			Intent intent = new Intent();
			intent.setClass(main, AdvertisementActivity.class);
			intent.putExtra("data", (Serializable)item);
			intent.putExtra("from", "collect");
			main.startActivity(intent);
		}
	}
	
	protected void doDelete(View v){
		try{
			// The long press set the delete position. The item is removed through CollectionApi
			// first and only then from the shared list, so a TRException leaves the list and
			// highlight unchanged.
			CollectionApi.delCollection(adapter.getItem(adapter.getnDelPosition()));
			datas.remove(adapter.getnDelPosition());
			adapter.setnDelPosition(-1);
			adapter.setHotIndex(-1);
			adapter.notifyDataSetChanged();
		}catch(TRException ex){
			handleServerError(ex);
		}
	}
	
	protected static final int MSG_UPDATE = 100;
}
