/*
 * Shows the user's saved collections, articles and advertisements, in a paged list backed by
 * CollectionAdapter. The first onResume loads CollectionApi.getDatas into a new adapter, and later
 * resumes reconcile size changes; onResume relies on lvContent having been set by initContent. A
 * tap opens the item, a long press marks a row for deletion, and doDelete removes it. Stopping the
 * scroll with the "More" footer mostly in view grows the page.
 */
package com.bravodex.turboradio.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.api.CollectionApi;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.news.NewsContentView;
import com.bravodex.turboradio.template.AdvertisementActivity;

import java.io.Serializable;
import java.util.List;

public class CollectListView extends MainContentView {
	public static String NEEDSESSION = "1";
	
	protected Icon icon;
	protected ListView lvContent;
	protected CollectionAdapter adapter;
	/**
	 * Same list object the adapter holds, so doDelete's remove is seen by the adapter without a
	 * setDatas call.
	 */
	protected List datas;
	
	protected static final int MSG_UPDATE = 100;
	
	public CollectListView(MainActivity context, Intent intent) 
	{
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_list;
	}

	@Override
	protected void initContent() {
		TextView tvTitle = (TextView)findViewById(R.id.listname);
		tvTitle.setText(R.string.collection_title);
		lvContent = (ListView)findViewById(R.id.list_about);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Object item = datas.get(position);
				// A plain tap clears any pending delete mark and makes the tapped row the
				// highlight before opening it.
				adapter.setHotIndex(position);
				adapter.setnDelPosition(-1);
				adapter.notifyDataSetChanged();
				doShow(item);
			}			
		});
		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Long press marks the row for deletion and highlights it; returning true consumes
				// the event.
				adapter.setnDelPosition(position);
				adapter.setHotIndex(position);
				adapter.notifyDataSetChanged();
				
				return true;
			}
			
		});
		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Once scrolling stops, load more if the last visible child is the "More" footer
				// and the point a quarter down it lies above the list's bottom edge. For example,
				// footer top 900 and height 80 give a trigger of 920; it loads with a bottom of
				// 1000 but not with 910.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					if (view.getAdapter() != null) 
					{
						View lastV = view.getChildAt(view.getChildCount() - 1);
						if("More".equals(lastV.getTag()))
						{
							int top = lastV.getTop();
							int bottom = view.getBottom();
							int triggerPoint = top + lastV.getHeight() / 4;
							if (triggerPoint < bottom) 
							{
								adapter.doGetMore();
							}
						}
					}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}
	
	@Override
	protected void onResume() 
	{		
		if (adapter == null)
		{
			// Thumbnails are 2 px smaller than the photo background drawable in each direction,
			// e.g. a 100×80 background gives 98×78.
			datas = CollectionApi.getDatas();
			Drawable drawBg = getResources().getDrawable(R.drawable.news_photo_bg);
	    	final int w = drawBg.getIntrinsicWidth();
	    	final int h = drawBg.getIntrinsicHeight();
			adapter = new CollectionAdapter(datas, this, w - 2, h - 2);
			lvContent.setAdapter(adapter);
		}
		else 
		{
			List<Object> newDatas = CollectionApi.getDatas();
			// Data rows shown, without the "More" footer that getCount adds.
			int count=adapter.mLength;
			int delta = newDatas.size() - adapter.getDatas().size();
			// Later resumes act only when the list size changed. The shown length changes by as
			// many rows as collections changed; added rows move the highlight down, which keeps it
			// on the same item when entries were added at the top, and removed rows clear it.
			if(delta != 0)
			{
				adapter.setDatas(newDatas);
				// Math.max keeps the shown length from going negative: count 10 with delta -3
				// gives 7, and count 2 with delta -5 gives 0.
				adapter.setCount(Math.max(0, count+delta));
				if(-1 != adapter.getHotIndex())
				{
					adapter.setHotIndex(delta > 0 ? adapter.getHotIndex()+delta : -1);
				}
				datas = newDatas;
				adapter.notifyDataSetChanged();
			}		
		}
		super.onResume();
	}
	
	protected void doShow(Object item)
	{
		// Both kinds pass the item as Serializable under "data" with "from" set to "collect"; any
		// other item type is ignored.
		if(item instanceof Article)
		{
			Intent intent = new Intent();
			intent.putExtra("data", (Serializable)item);
			intent.putExtra("from", "collect");
			main.startContentView(NewsContentView.class, intent);
		}
		else if(item instanceof Advertisement)
		{
			Intent intent = new Intent();
			intent.setClass(main, AdvertisementActivity.class);
			intent.putExtra("data", (Serializable) item);
			intent.putExtra("from", "collect");
			main.startActivity(intent);
		}
		
	}
	
	protected void doDelete(View v)
	{
		try
		{
			// Works on the row marked by long press; nDelPosition must not be -1 here, since it
			// indexes both the adapter and datas. The server call runs first. If it throws
			// TRException, the local list and both marks are left as they were and the error goes
			// to handleServerError.
			CollectionApi.delCollection(adapter.getItem(adapter.getnDelPosition()));
			datas.remove(adapter.getnDelPosition());
			adapter.setnDelPosition(-1);
			adapter.setHotIndex(-1);
			adapter.notifyDataSetChanged();
		}
		catch(TRException ex)
		{
			handleServerError(ex);
		}
	}

}
