/*
 * Lists the subcategories of one news icon as image banners; tapping one opens NewsListView with
 * the icon and that subcategory in the intent. The list is cached under the icon's name.
 * Pull-to-refresh runs doUpdate on a new thread, which fetches the list, stores it in the cache
 * and the datas field, then posts MSG_UPDATE. doUpdateUI then applies the list on the handler and
 * clears datas. The get-more footer is always hidden.
 */
package com.branoren.turboradio.news;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.branoren.turboradio.api.ArticleApi;
import com.branoren.turboradio.api.ArticleSubcategory;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class NewsSubcategoriesListView extends MainContentView {
	public NewsSubcategoriesListView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	protected void onResume() {
		super.onResume();

		// Only when Global.DEVICEID starts with "4", the last tapped row is selected again,
		// undoing the -1 offset from the click handler.
		if (Global.DEVICEID != null
				&& Global.DEVICEID.substring(0, 1).equals("4"))
			lvList.setSelection(selectedPosition + 1);
	}

	protected static final int MSG_UPDATE = 100;
	protected static final boolean TOP = true;
	protected AutoGetMoreListView lvList;
	protected Icon icon;
	SubCategoriesAdapter adapter;

	int selectedPosition = -1;

	protected void initContent() {
		icon = (Icon) getIntent().getSerializableExtra("icon");
		// Swaps the icon from the intent for the one FuncIcons holds under the same name.
		icon = FuncIcons.getIcon(icon.name);

		lvList = new AutoGetMoreListView(main);
		lvList.setHideGetMore(true);
		lvList.setFadingEdgeLength(0);
		lvList.setCacheColorHint(0);
		lvList.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		setContentView(lvList);

		List<ArticleSubcategory> datas;
		try {
			// Cached subcategories are used only once the icon is marked loaded; a TRException
			// gives an empty list.
			if (mCache.LOADED_CATEGORIES.containsKey(icon.name)) {
				datas = mCache.getMemList(icon.name, ArticleSubcategory.class);
			} else
				datas = new ArrayList<ArticleSubcategory>();
		} catch (TRException e) {
			datas = new ArrayList<ArticleSubcategory>();
		}

		adapter = new SubCategoriesAdapter(datas);

		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indexes; taps outside 0 to getCount()-1
				// are ignored.
				selectedPosition = position - 1;

				if (selectedPosition < 0
						|| selectedPosition > adapter.getCount() - 1)
					return;

				ArticleSubcategory subcategory = adapter.getDatas().get(
						position - 1);
				doShowContent(subcategory);
			}
		});

		lvList.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new Thread(new Runnable() {
					public void run() {
						doUpdate();
					}
				}).start();
			}
		});
		// Refresh starts on its own only on a first visit, before anything is cached for this
		// icon.
		if (!mCache.LOADED_CATEGORIES.containsKey(icon.name))
			lvList.startRefresh();
	}

	/**
	 * Result of the last fetch, set by the worker thread and cleared by doUpdateUI; separate from
	 * the local list in initContent.
	 */
	List<ArticleSubcategory> datas;


	/**
	 * Runs on the refresh worker thread. On TRException datas is not assigned, so it keeps the
	 * null left by the last doUpdateUI and refreshFinished reports a failure.
	 */
	protected void doUpdate() {
		try {
			// 解析数据
			datas = ArticleApi.getSubcategroies(icon.category);
			
			mCache.setMemList(icon.name, datas);
			// The loaded marker is written only the first time; later refreshes just replace the
			// cached list.
			if (!mCache.LOADED_CATEGORIES.containsKey(icon.name)) {
				mCache.LOADED_CATEGORIES.put(icon.name, "1");
			}
		} catch (TRException e) {
			handleServerError(e);
		}

		// Sent whether or not the fetch worked, so the refresh indicator always finishes.
		handler.sendEmptyMessage(MSG_UPDATE);
	}

	protected void doShowContent(ArticleSubcategory subcategory) {
		Intent intent = new Intent();
		intent.putExtra("icon", icon);
		intent.putExtra("subcategory", subcategory);
		main.startContentView(NewsListView.class, intent);
	}

	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		}
		super.onHandleMessage(msg);
	}

	protected void doUpdateUI() {
		// Runs on the handler. A null datas leaves the adapter's current list in place.
		if (datas != null) {
			adapter.setDatas(datas);
			adapter.notifyDataSetChanged();
		}
		lvList.refreshFinished(datas != null);
		datas = null;
	}
}
