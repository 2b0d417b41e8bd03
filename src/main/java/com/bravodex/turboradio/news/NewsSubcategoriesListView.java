/*
 * Lists the subcategories of one news icon as banner rows and opens a NewsListView for the tapped
 * one. Rows are cached under the icon name; cached rows show at once, and a refresh starts only
 * when the icon has not been loaded. Pull-to-refresh runs doUpdate on a new thread, which stores
 * the fetch in the datas field and posts MSG_UPDATE so doUpdateUI applies it on the handler's
 * thread.
 */
package com.bravodex.turboradio.news;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.bravodex.turboradio.api.ArticleApi;
import com.bravodex.turboradio.api.ArticleSubcategory;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class NewsSubcategoriesListView extends MainContentView {
	protected static final int MSG_UPDATE = 100;
	protected static final boolean TOP = true;
	protected AutoGetMoreListView lvList;
	SubCategoriesAdapter adapter;
	List<ArticleSubcategory> datas;
	protected Icon icon;
 
	  int selectedPosition = -1;//当前选中的Item的坐标
	public NewsSubcategoriesListView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	protected void onResume() {
		super.onResume();
		// Restores the last tapped row only when DEVICEID starts with "4", adding back the one-row
		// offset.
		if(Global.DEVICEID != null&&Global.DEVICEID.substring(0, 1).equals("4")){
		lvList.setSelection(selectedPosition + 1);
		}
	}

	@Override
	protected void initContent() {
		icon = (Icon)getIntent().getSerializableExtra("icon");
		// Only the name is read from the extra; the icon used is what FuncIcons.getIcon returns
		// for it.
		icon = FuncIcons.getIcon(icon.name);
		lvList = new AutoGetMoreListView(main);
		// Subcategories arrive in a single fetch, so the get-more footer stays hidden.
		lvList.setHideGetMore(true);
		lvList.setFadingEdgeLength(0);
		lvList.setCacheColorHint(0);
		lvList.setDivider(getResources().getDrawable(android.R.color.transparent));
		setContentView(lvList);

		// This local list only seeds the adapter; the datas field is the hand-off from doUpdate.
		List<ArticleSubcategory> datas;
		try{
			if(mCache.LOADED_CATEGORIES.containsKey(icon.name)){
				datas = mCache.getMemList(icon.name, ArticleSubcategory.class);
			}else{
				datas = new ArrayList<ArticleSubcategory>();
			}
		} catch (TRException e1) {
			datas = new ArrayList<ArticleSubcategory>();			
		}
		adapter = new SubCategoriesAdapter(datas);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                                    int position, long id) {  
            	// Positions run one ahead of adapter indexes; position 0 gives -1 and is ignored.
            	selectedPosition = position-1;
                if(selectedPosition>=0 && selectedPosition<=adapter.getCount()-1){
                	ArticleSubcategory subcategory = adapter.getDatas().get(position -1); 
					doShowContent(subcategory);
                           
                }
            }  
        }); 		
        lvList.setOnRefreshListener(new OnRefreshListener() {            
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {					
					@Override
					public void run() {
						doUpdate();
					}
				}).start();				
			}
        });	
        if (!mCache.LOADED_CATEGORIES.containsKey(icon.name))
        	lvList.startRefresh();
	}
	
	protected void doUpdate() {
		try {
			datas = ArticleApi.getSubcategroies(icon.category);
			// The cache is written, and the icon marked loaded the first time, on the worker
			// thread before the UI sees the rows.
			mCache.setMemList(icon.name, datas);		
			if(!mCache.LOADED_CATEGORIES.containsKey(icon.name)) {
				mCache.LOADED_CATEGORIES.put(icon.name, "1"); 
			}
		} catch (TRException e) {
			handleServerError(e);
		}
		// Posted whether or not the fetch worked, so the refresh state always ends.
		handler.sendEmptyMessage(MSG_UPDATE);
	}

	protected void doShowContent(ArticleSubcategory subcategory) {
		Intent intent = new Intent();
		intent.putExtra("icon", icon);
		intent.putExtra("subcategory", subcategory);
		// The subcategory extra makes NewsListView fetch and cache that subcategory instead of the
		// whole icon.
		main.startContentView(NewsListView.class, intent);
	}
	
	protected void onHandleMessage(Message msg){
		if(MSG_UPDATE == msg.what)
			doUpdateUI();
		super.onHandleMessage(msg);
	}
	
	protected void doUpdateUI(){
		// Each UI step clears datas, so after a failed fetch it is null, the old rows stay and
		// refreshFinished gets false.
		if(datas != null){
			adapter.setDatas(datas);
			adapter.notifyDataSetChanged();
		}
		lvList.refreshFinished(datas != null);
		datas = null;
	}
}
