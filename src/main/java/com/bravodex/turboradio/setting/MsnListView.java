package com.bravodex.turboradio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Msn;
import com.bravodex.turboradio.api.MsnApi;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRAPIError;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged message list with pull-to-refresh, get-more paging and long-press delete. It also keeps
 * the unread count on the USER icon.
 */
public class MsnListView extends MainContentView {
	public static String NEEDSESSION = "1";
	public static final String NAME = "message";

	/**
	 * A page shorter than this means the server has no more messages, so the get-more footer is
	 * hidden.
	 */
	static final int PAGE_SIZE = 10;
	/** Icon, 显示未读消息数量 */
	protected Icon icon;
	/** 当前列表缓存 */
	protected List<Msn> tlist;
	/**更多按钮和数据列表*/
	protected AutoGetMoreListView lvContent;
	protected MsnAdapter tadapter;
	/** To execute message，更新主线程UI */
	protected static final int MSG_UPDATE = 100;
	/** To execute message，在后台线程中，发送异步消息 */
	protected static final int BACKGROUND = 1;
	/** Initiated activityForResult，点击查看详情后，返回更新消息红点显示 */
	public static final int REQ_ITEM = 100;

	/** 是否正在删除记录 */
	protected boolean isDelete;

	public MsnListView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_msn_list;
	}

	@Override
	protected void initContent() {
		icon = FuncIcons.getIcon("USER");
		// For display
		getIntent().putExtra("icon", icon);

		TextView title = (TextView) findViewById(R.id.listname);
		title.setText(R.string.setting_msn);

		lvContent = (AutoGetMoreListView) findViewById(R.id.list);
		lvContent.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The request runs off the main thread. UI changes go only through the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						doUpdate();
					}
				}).start();
			}
		});
		lvContent.setOnGetMoreListener(new OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// getMoreFinished runs only after doMore returns, so the footer stays busy for the
				// whole request.
				doMore();
				lvContent.getMoreFinished();
			}
		});
		lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indexes, so position 0 maps to -1.
				// Long-press arms this row for deletion and highlights it.
				tadapter.setnDelPosition(position - 1);
				tadapter.setHotIndex(position - 1);
				tadapter.notifyDataSetChanged();
				return true;
			}
		});
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A plain click disarms any pending delete. The hot index set here is the row
				// onContentResult later marks as read.
				tadapter.setnDelPosition(-1);
				tadapter.setHotIndex(position - 1);
				tadapter.notifyDataSetChanged();
				try {
					doshow(tadapter.getItem(position - 1));
				} catch (Exception ex) {
				}
			}
		});
		tlist = new ArrayList<Msn>();
		tadapter = new MsnAdapter(tlist, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete();
			}
		});
		lvContent.setAdapter(tadapter);

		lvContent.startRefresh();
	}

	/** 更多 */
	protected void doMore() {
		try {
			String maxid = "0";
			if (tlist.size() > 0) {
				// Requests messages strictly older than the last one loaded. For example, a last
				// id of 120 gives maxid 119. The first page uses "0", like doUpdate.
				maxid = "" + (Long.parseLong(tlist.get(tlist.size() - 1).id) - 1);
			}
			List<Msn> datas = MsnApi.getList("0", maxid, "" + PAGE_SIZE, "35");
			
			// For example, 7 results with a page size of 10 means this was the last page.
			lvContent.setHideGetMore(datas.size() < PAGE_SIZE);
			if (datas.size() > 0) {
				tlist.addAll(datas);
			}
			handler.sendEmptyMessage(MSG_UPDATE);
		} catch (TRException e) {
			handleServerError(e);
		}
	}

	/**
	 * Delete records
	 */
	protected void onDelete() {
		try {
			// -1, or an index outside the list, means no row is armed, and nothing is deleted.
			int n = tadapter.getnDelPosition();
			if (n >= 0 && n < tlist.size()) {
				Msn msn = tlist.get(n);
				// The server delete runs first. If it throws, the row is not removed locally.
				MsnApi.doDelete(msn.id);

				tlist.remove(msn);
				tadapter.setnDelPosition(-1);
				tadapter.setHotIndex(-1);
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		} catch (TRException e) {
			// Shows the generic server error text instead of the API's own error.
			handleServerError(new TRAPIError("", getResources().getText(
					R.string.msg_servererror).toString(), ""));
		}
	}

	/**
	 * Update
	 */
	protected void doUpdate() {
		try {
			// Replaces the list reference rather than changing it in place. doUpdateUI passes the
			// new list to the adapter.
			tlist = MsnApi.getList("0", "0", "" + PAGE_SIZE, "35");
			lvContent.setHideGetMore(tlist.size() < PAGE_SIZE);
			handler.sendEmptyMessage(MSG_UPDATE);
			lvContent.refreshFinished(true);
		} catch (TRException e) {
			lvContent.refreshFinished(false);
			handleServerError(e);
		}
	}

	/**
	 * Main thread to pass back to the message when the receipt
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		/** Callback message, update the view */
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		}
		super.onHandleMessage(msg);
	}

	/**
	 * Update UI
	 */
	protected void doUpdateUI() {
		tadapter.setTlist(tlist);
		tadapter.notifyDataSetChanged();
		doUpdateCount();
	}

	/**
	 * Data display icon
	 */
	@Override
	protected void onResume() {
		super.onResume();
		doUpdateCount();
	}

	/**
	 * Data display icon
	 */
	protected void doUpdateCount() {
		// Counts only the pages loaded so far. A null list gives 0.
		int n = 0;
		if (tlist != null) {
			for (Msn msn : tlist) {
				if (!msn.isRead()) {
					n++;
				}
			}
		}

		icon.setCount(n);
		doUpdateIcons();
	}

	protected void doshow(Object item) {
		Msn msn = (Msn) item;
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("data", msn);
		intent.putExtras(b);

		main.startContentViewForResult(MsnContentView.class, intent, REQ_ITEM);
	}

	/**
	 * Master object after view returns, updated
	 */
	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		// Marks the clicked row read locally instead of reloading the list. The row is found
		// through the hot index set on click.
		if (REQ_ITEM == requestCode && -1 == resultCode) {
			tlist.get(tadapter.getHotIndex()).isread = "1";
			handler.sendEmptyMessage(MSG_UPDATE);
		}
		super.onContentResult(requestCode, resultCode, data);
	}
}
