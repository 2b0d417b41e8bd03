/*
 * Shows the channel's post timeline in a list with pull-to-refresh and automatic get-more. At
 * start, a cached list under FUNCNAME is shown at once through MSG_UPDATE; without one, a refresh
 * starts. doUpdate and doMore call the API on new threads with listenerFor(0) or listenerFor(1); a
 * response returns as MSG_UPDATE with that type in arg1, and doUpdateUI parses it, prepends (0) or
 * appends (1) the posts, and stores the adapter's whole list back in the cache. Failures end the
 * matching indicator and go to handleServerError. Tapping a row opens WeiboContentView.
 */
package com.bravodex.turboradio.weibo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.WeiboApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.common.weibo.basicModel.User;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboItem;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.weibo.oauth.AsyncWeiboRunner;
import com.bravodex.turboradio.weibo.oauth.Weibo;
import com.bravodex.turboradio.weibo.oauth.WeiboException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表
 */
public class WeiboListView extends MainContentView implements AsyncWeiboRunner.RequestListener{
    protected static final boolean TOP = true;
    protected static final int BACKGROUND = 1;
	protected static final String FUNCNAME = "WBHD";
    public final int MSG_UPDATE = 100;
	protected boolean isWeiboTail;
	protected AutoGetMoreListView lvContent;
	protected WeiboListAdapter adapter;
	/**
	 * Batch waiting to be merged into the adapter: filled by parseDate or the cache, and set to
	 * null once merged.
	 */
	protected List<WeiboItem> datas;
	// 0: 刷新, 1: 获取更多; set from arg1 in doUpdateUI, each request carries its own in its listener
	private int msg_update_type = 0;
	
	public WeiboListView(MainActivity main, Intent data) {
		super(main, data);
	}
	
	@Override
    protected void initContent() {
		lvContent = new AutoGetMoreListView(getContext());
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(R.drawable.transparent));
		lvContent.setSelector(android.R.color.transparent);
		lvContent.setOnRefreshListener(new OnRefreshListener() {
			@Override public void onRefresh() {
				doUpdate();
			}
		});
		lvContent.setOnGetMoreListener(new OnGetMoreListener() {
			@Override public void onGetMore() {
				doMore();
			}
		});
		setContentView(lvContent);
		adapter = new WeiboListAdapter(Global.channel.weibo_nickname,getContext());
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 0 maps to no item, so the index is shifted down by one and taps
				// outside the adapter's range are ignored.
				int pos = position - 1;
				if(pos < 0 || pos > adapter.getCount()-1){
					return;
				}
				WeiboItem item = (WeiboItem) adapter.getItem(pos);
				doShowDetail(item);
			}
		});
		isWeiboTail = false;
		if(mCache.LOADED_CATEGORIES.containsKey(FUNCNAME)){
		    try {
                // If the cached list can't be read, an empty list is shown; the message carries
                // arg1 0 and no obj, so doUpdateUI merges datas without parsing.
                datas = (ArrayList) mCache.getMemList(FUNCNAME, WeiboItem.class);
            } catch (TRException e) {
                datas = new ArrayList<WeiboItem>();
            }
			handler.sendMessage(handler.obtainMessage(MSG_UPDATE, 0, 0));
		}else{
		    lvContent.startRefresh();
		}
		// Get-more is hidden while the cache reports no more for FUNCNAME.
		doUpdateGetMore();
    }
	
	@Override protected void onHandleMessage(Message message) {
        switch (message.what) {
            case MSG_UPDATE:
                doUpdateUI(message);
                break;
        }
        super.onHandleMessage(message);
    }
	
	/**
	 * 下载更多的逻辑
	 */
	protected void doUpdateGetMore(){
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(FUNCNAME));
	}
	

	/**解析数据答应**/
    private void parseDate(String responseText){
    	// Every parse starts a new batch; a status that fails to map is skipped, while bad JSON or
    	// a missing "statuses" array leaves the batch empty and ends the indicator as failed.
    	datas = new ArrayList<WeiboItem>();
		try {
			JSONArray jsonArray = new JSONObject(responseText).getJSONArray("statuses");
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
				    WeiboItem item = new WeiboItem();
    				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), item);
	    			User user = new User();//发送者
	    			JSONUtil.JSONToObject(jsonArray.getJSONObject(i).getJSONObject("user"), user);
	    			item.user = user;
	    			
	    			if(jsonArray.getJSONObject(i).has("retweeted_status")){//转发内容
		    			WeiboItem subitem = new WeiboItem();
	    				JSONUtil.JSONToObject(jsonArray.getJSONObject(i).getJSONObject("retweeted_status"), subitem);
	    				item.retweeted_status = subitem;
	    			}
	    			datas.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Stores "1" for a non-empty batch and "-1" for an empty one; init only checks that
			// the key exists.
			mCache.LOADED_CATEGORIES.put(FUNCNAME, datas.size()>0?"1":"-1");
            // The indicator ended is chosen by msg_update_type, which doUpdateUI sets before
            // calling parseDate.
            if(msg_update_type == 0){
            	lvContent.refreshFinished(true);
            }else{
        		lvContent.getMoreFinished();
            }	
		} catch (Exception e) {
			e.printStackTrace();
			if (msg_update_type == 0) lvContent.refreshFinished(false); else lvContent.getMoreFinished();
		} 
    }
	
	/**更新列表**/
    protected void doUpdateUI(Message message) {
		// Type 0 swaps the transparent divider for list_line.
		if(0 == message.arg1){
			lvContent.setDivider(getResources().getDrawable(R.drawable.list_line));
		}
		// Must be set before parseDate, which reads it to pick the indicator.
		msg_update_type = message.arg1;
		if(message.obj != null) parseDate(message.obj.toString());
    	try {
			//list
			if(datas != null){
                // Type 1 (get more) appends; any other type prepends, so refreshed posts land at
                // the top.
                adapter.setDatas(datas, 1 == message.arg1 ? true : false); //append or pend
			}
			// Cleared so a later message without a body does not merge the same batch again.
			datas = null; //reset
			//set adapter
			if(lvContent.getAdapter() == null){
				lvContent.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			doUpdateGetMore();
            //cache
            mCache.setMemList(FUNCNAME, adapter.getDatas());
		} catch (TRException e) {
			e.printStackTrace();
		}
	}	

    /**重新请求**/
    protected void doUpdate(){
        new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// getMaxId is null when the list is empty; the result arrives through a type-0
					// listener.
					WeiboApi.getWeiboListAfter(main.getApplicationContext(), Weibo.getRadioInstance(), listenerFor(0), adapter.getMaxId());
				}catch(Exception e){
					lvContent.refreshFinished(false);
					e.printStackTrace();
					handleServerError(e);
				}
			}
        }).start();
    }
    
    /**获取更多**/
    protected void doMore(){
        new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Asks for posts before the last item's id; the result arrives through a
					// type-1 listener.
					WeiboApi.getWeiboListBefore(main.getApplicationContext(), Weibo.getRadioInstance(), listenerFor(1), adapter.getLastID());
				} catch (Exception e) {
					lvContent.getMoreFinished();
					handleServerError(e);
				}
			}
        }).start();
    }
	
    /**详细内容**/
	protected void doShowDetail(WeiboItem item){
		Intent intent = new Intent();
		// The "data" key matches the extra WeiboContentView reads.
		intent.putExtra("data", item);
		main.startContentView(WeiboContentView.class, intent);
	}

	long lastid = -1;
	int page = 1;
	/**
	 * Direct callbacks on this view are treated as the type of the last handled MSG_UPDATE, not
	 * that of any particular request.
	 */
	@Override
	public void onComplete(String responseText) {
		listenerFor(msg_update_type).onComplete(responseText);
	}

	@Override
	public void onIOException(IOException e) {
		listenerFor(msg_update_type).onIOException(e);
	}

	@Override
	public void onError(WeiboException e) {
		// String.valueOf turns a null message into "null", so the log call always gets a string.
		Log.e("TAG", String.valueOf(e.getMessage()));
		listenerFor(msg_update_type).onError(e);
	}

	/** Listener for one request, so its result and errors keep that request's type. */
	private AsyncWeiboRunner.RequestListener listenerFor(final int type) {
		return new AsyncWeiboRunner.RequestListener() {
			@Override public void onComplete(String responseText) {
				// The result goes to the handler rather than the list, so parsing and list updates
				// happen in onHandleMessage.
				Message msg = new Message();
				msg.what = MSG_UPDATE;
				msg.arg1 = type;
				msg.obj = responseText;
				handler.sendMessage(msg);
			}
			@Override public void onIOException(IOException e) {
				requestFailed(type, e);
			}
			@Override public void onError(WeiboException e) {
				requestFailed(type, e);
			}
		};
	}

	/** Ends the failed request's indicator on the list's thread and reports the error. */
	private void requestFailed(final int type, Exception e) {
		// Ending the indicator is posted to the list's queue; handleServerError runs at once on
		// the calling thread.
		lvContent.post(new Runnable() {
			@Override public void run() {
				if (type == 0) lvContent.refreshFinished(false); else lvContent.getMoreFinished();
			}
		});
		handleServerError(e);
	}

}
