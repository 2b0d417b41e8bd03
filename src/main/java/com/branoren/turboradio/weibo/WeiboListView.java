/*
 * Weibo timeline screen: a pull-to-refresh list that loads newer posts on refresh and older ones
 * when scrolled to the bottom; tapping a row opens WeiboContentView. Each request runs on a new
 * thread through WeiboApi and gets a listener from listenerFor that carries its type, 0 for
 * refresh and 1 for more. Results reach the handler as MSG_UPDATE with that type in arg1. There
 * doUpdateUI parses the JSON into datas, merges it into the adapter at the front or the end, and
 * stores the whole list in the memory cache under FUNCNAME. On start, a cached list is shown at
 * once instead of starting a refresh.
 */
package com.branoren.turboradio.weibo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.WeiboApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.common.weibo.basicModel.User;
import com.branoren.turboradio.common.weibo.basicModel.WeiboItem;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.weibo.oauth.AsyncWeiboRunner;
import com.branoren.turboradio.weibo.oauth.Weibo;
import com.branoren.turboradio.weibo.oauth.WeiboException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboListView extends MainContentView implements AsyncWeiboRunner.RequestListener{
	protected static final String FUNCNAME = "WBHD";// 分类名称
	/**
	 * Type of a load-more result; doUpdateUI appends the batch when arg1 equals it.
	 */
	protected static final int BACKGROUND = 1;// 当前类后台执行的新的，这是标识常量
	protected static final boolean TOP = true;// 是否更新最上面的微博，false的话更新最下面的
	protected List<WeiboItem> datas;// 列表数据
	protected AutoGetMoreListView lvContent;// 微博列表
	protected WeiboListAdapter adapter;// 列表适配器
	protected boolean isWeiboTail;// 微博服务器是否去尽头了
	public final int MSG_UPDATE = 100;
	/**
	 * Type of the result being handled, set from arg1 in doUpdateUI and read in parseDate; each
	 * request carries its own type in its listener.
	 */
	private int msg_update_type = 0;
	long lastid = -1l;//上一页的最后ID
	int page = 1;
	
	/** 构造函数 **/
	public WeiboListView(MainActivity main,Intent intent) {
		super(main,intent);
	}
	
	/** 初始化视图 **/
	@Override
	protected void initContent() {
		lvContent = new AutoGetMoreListView(getContext());
		lvContent.setFadingEdgeLength(0);//设置快速滚动时不要渐变
		lvContent.setId(R.id.list);// 把id设置为列表id
		lvContent.setCacheColorHint(Color.TRANSPARENT);//把拖动时的背景色变为透明
		lvContent.setDivider(getResources().getDrawable(R.drawable.transparent));// 设置透明的，上面有线用来占位这里就不需要了
		lvContent.setSelector(android.R.color.transparent);//设置被按中时是透明的
		lvContent.setOnRefreshListener(new OnRefreshListener() {//拖动更新处理
			public void onRefresh() {
				doUpdate();
			}
		});
		lvContent.setOnGetMoreListener(new OnGetMoreListener() {//获取更多处理
			public void onGetMore() {
				doMore();
			}
		});
		
		setContentView(lvContent);

		
		//设置适配器
		adapter = new WeiboListAdapter(Global.channel.weibo_nickname,getContext());
		lvContent.setAdapter(adapter);
		//绑定项目点击事件
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of adapter positions, so they are shifted back; e.g.
				// row 1 shows item 0, while row 0 and rows past the last item are ignored.
				position--;
				if (position >= 0 && position <= adapter.getCount() - 1) {
					WeiboItem item = (WeiboItem) adapter.getItem(position);
					doShowDetail(item);
				}
			}
		});
		//下列载入微博列表
		isWeiboTail = false;
		// Cached path: the list goes into datas, and an arg1-0 message without JSON merges it at
		// the front as a refresh would. A cache read error leaves an empty list.
		if(mCache.LOADED_CATEGORIES.containsKey(FUNCNAME)){
			try {
				datas = (ArrayList<WeiboItem>) mCache.getMemList(FUNCNAME,WeiboItem.class);
			} catch (TRException e1) {
				datas = new ArrayList<WeiboItem>();
			}
			handler.sendMessage(handler.obtainMessage(MSG_UPDATE, 0, 0));
		}else{
			lvContent.startRefresh();
		}
		doUpdateGetMore();
	}
	
	/**消息处理**/
	@Override
	protected void onHandleMessage(Message msg){
		switch(msg.what){
		case MSG_UPDATE:
			doUpdateUI(msg);
			break;
		}
		super.onHandleMessage(msg);
	}
	
	/** 是否有更多的内容标志 **/
	protected void doUpdateGetMore() {
		//如果是微博尽头了就把更多都隐藏，防止不必要的请求导致服务器资源的浪费
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(FUNCNAME));
	}
		
	private void parseDate(String result){
		// Replaces datas with a fresh list. A post that fails to convert is logged and skipped; a
		// failure on the outer object or its statuses array ends the pending refresh as failed, or
		// ends the get-more.
		datas = new ArrayList<WeiboItem>();
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray array = obj.getJSONArray("statuses");
			for (int i = 0; i < array.length(); i++) {
				try {
					WeiboItem data = new WeiboItem();
					JSONUtil.JSONToObject(array.getJSONObject(i), data);
					User user = new User();
					JSONUtil.JSONToObject(array.getJSONObject(i).getJSONObject("user"), user);
					data.user = user;
					if(array.getJSONObject(i).has("retweeted_status")){
						WeiboItem retweeted_status = new WeiboItem();
						JSONUtil.JSONToObject(array.getJSONObject(i).getJSONObject("retweeted_status"), retweeted_status);
						data.retweeted_status = retweeted_status;
					}
					datas.add(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Marks the category as loaded, with "-1" when the batch was empty, then ends the
			// indicator that matches msg_update_type.
			mCache.LOADED_CATEGORIES.put(FUNCNAME, datas.size() > 0 ? "1" : "-1");// 把这个标识设置一下吧，如果存在代表下载过了，不需要再下载了的
			//如果是更新最新消息，则更新完成
			if (msg_update_type == 0) //刷新
				lvContent.refreshFinished(true);
			else //更多
				lvContent.getMoreFinished();
		} catch (Exception e) {
			e.printStackTrace();
			if (msg_update_type == 0) lvContent.refreshFinished(false); else lvContent.getMoreFinished();
		}
	}
	
	/** 当前类数据更新完成之后UI跟新，该方法在消息处理中被调用 **/
	protected void doUpdateUI(Message msg) {
		// A refresh result (arg1 0) switches the list from the transparent divider to list_line.
		if(msg.arg1 == 0) lvContent.setDivider(getResources().getDrawable(R.drawable.list_line));// 刷新得到的数据就要有分隔线了
		// Set before parseDate, which reads it to pick which indicator to end.
		msg_update_type = msg.arg1;
		if(msg.obj != null) parseDate(msg.obj.toString());
		try {
			if(datas!=null){
				// Type 1 appends older posts at the end; type 0 inserts newer ones before the
				// current first item.
				adapter.setDatas(datas,(BACKGROUND == msg.arg1));// 加载更多时追加到末尾，否则插入到最前面
			}
			// Cleared so that a later message without JSON does not merge the same batch twice.
			datas = null;
			if (lvContent.getAdapter() == null) {
				lvContent.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			doUpdateGetMore();// 看看还有没有更多
			// The whole adapter list is written back to the memory cache, not just this batch.
			mCache.setMemList(FUNCNAME, adapter.getDatas());
		} catch (TRException e) {
			e.printStackTrace();
		}
	}
	
	/** 更新最新的列表内容，下拉刷新时的回调方法，在新线程中请求 **/
	protected void doUpdate() {
		new Thread(new Runnable(){
			public void run(){
				try{
					// Asks for posts newer than the adapter's first id; the result arrives on the
					// type-0 listener.
					WeiboApi.getWeiboListAfter(main.getApplicationContext(), Weibo.getRadioInstance(), listenerFor(0), adapter.getMaxId());
				}catch(Exception e){
					lvContent.refreshFinished(false);
					e.printStackTrace();
					handleServerError(e);
				}
			}
		}).start();
		
	}

	/** 更新之前的历史列表内容，上拉到底部时的回调方法，在新线程中请求 **/
	protected void doMore() {
		new Thread(new Runnable(){
			public void run(){
				try{
					// Asks for posts older than the adapter's last id; the result arrives on the
					// type-1 listener.
					WeiboApi.getWeiboListBefore(main.getApplicationContext(), Weibo.getRadioInstance(), listenerFor(1), adapter.getLastID());
				}catch(Exception e){
					lvContent.getMoreFinished();
					handleServerError(e);
				}
			}
		}).start();
	}

	/** 点击之后出现列表详情 **/
	protected void doShowDetail(WeiboItem item) {
		Intent intent = new Intent();
		intent.putExtra("data",item);
		main.startContentView(WeiboContentView.class, intent);
	}

	
	public void onComplete(String result) {
		// Forwards to a listener built from msg_update_type, the type of the last message handled
		// by doUpdateUI.
		listenerFor(msg_update_type).onComplete(result);
	}

	public void onIOException(IOException e) {
		listenerFor(msg_update_type).onIOException(e);
	}

	public void onError(WeiboException e) {
		Log.e("TAG", String.valueOf(e.getMessage()));
		listenerFor(msg_update_type).onError(e);
	}

	/** Listener for one request, so its result and errors keep that request's type. */
	private AsyncWeiboRunner.RequestListener listenerFor(final int type) {
		// Each listener captures its own type, so its result message and any error end the
		// matching indicator even when a refresh and a get-more overlap.
		return new AsyncWeiboRunner.RequestListener() {
			public void onComplete(String result) {
				Message msg = new Message();
				msg.what = MSG_UPDATE;
				msg.arg1 = type;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			public void onIOException(IOException e) {
				requestFailed(type, e);
			}
			public void onError(WeiboException e) {
				requestFailed(type, e);
			}
		};
	}

	/** Ends the failed request's indicator on the list's thread and reports the error. */
	private void requestFailed(final int type, Exception e) {
		// The indicator change is posted to the list view so it runs on the UI thread; the error
		// is reported directly from the caller's thread.
		lvContent.post(new Runnable() {
			public void run() {
				if (type == 0) lvContent.refreshFinished(false); else lvContent.getMoreFinished();
			}
		});
		handleServerError(e);
	}
}
