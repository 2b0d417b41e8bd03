/*
 * Lists the user's bound Weibo accounts and lets them bind a new one, tap a row to make it the
 * default, or long-press a row and delete it to unbind. Server calls run on worker threads.
 * Results come back either as MSG_UPDATE messages, with a replacement list or with none, or
 * through runOnUiThread. Binding goes through AuthorizeActivity: MSG_AUTH opens it, and
 * onActivityResult then fetches the authorized user and binds it if it is not already listed. The
 * adapter's list and its nDelPosition are shared by all these paths.
 */
package com.bravodex.turboradio.setting.weibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.EndUserWeibo;
import com.bravodex.turboradio.api.WeiboApi;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.weibo.basicModel.User;
import com.bravodex.turboradio.weibo.AuthorizeActivity;
import com.bravodex.turboradio.weibo.oauth.Weibo;

import java.util.ArrayList;
import java.util.List;

public class WeiboSettingActivity extends TRActivity
{
	/**
	 * Request code for AuthorizeActivity, matched again in onActivityResult.
	 */
	protected static final int RESULT_AUTH = 1;
	// 绑定微博
	protected final static int MSG_AUTH = 101;
	// 更新微博帐号列表
	protected final static int MSG_UPDATE = 100;
	
	protected final static int NEEDSESSION = 1;
	protected ListView lvAccount;

	protected WeiboAdapter adapter;

	/**
	 * Lets only one set-default request run at a time. The worker clears it when it ends, whether
	 * the server agreed, refused or failed.
	 */
	protected boolean isSetDefaultProcessing = false;

	Uri authUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// If finish was already requested during super.onCreate, no layout is built and nothing is
		// loaded.
		if (!isFinishing())
		{
			setContentView(R.layout.setting_webo);
			initContent();
		}
	}
	
	protected void initContent()
	{
		findViewById(R.id.add).setOnClickListener(this);
		
		lvAccount = (ListView)findViewById(R.id.list);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doSetDefault(position);
			}
		});
		
		/*长按显示删除按钮*/
		lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				doShowDelete(position);
				// Returning true consumes the long press, so no item click follows on release.
				return true;
			}
		});
		
		//异步加载微博帐号列表
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		// doUpdate catches its own exceptions, so the dialog is dismissed after both success and
		// failure.
		new Thread(new Runnable(){
			public void run() {
				doUpdate();
				pd.dismiss();
			} 
		}).start();
		
		adapter = new WeiboAdapter(new ArrayList<EndUserWeibo>(), new WeiboDelete());
		lvAccount.setAdapter(adapter);
	}
	
	protected void doUpdate()
	{
		try
		{
			List<EndUserWeibo> datas = EndUserApi.getWeiboList();
			// The list travels with the posted refresh, so the adapter takes it on the handler's
			// thread, where notifyDataSetChanged runs.
			handler.obtainMessage(MSG_UPDATE, datas).sendToTarget();
		}
		catch(Exception ex)
		{
			handleServerError(ex);
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) 
	{
		// A message with no list attached, as sent by doSetDefault, which edits the items in
		// place, only triggers a redraw.
		if(MSG_UPDATE == msg.what)
		{
			// A load or an unbind hands its list to the adapter here, on the main thread.
			if(msg.obj != null) adapter.setDatas((List<EndUserWeibo>)msg.obj);
			doUpdateUI();
		}
		else if(MSG_AUTH == msg.what)
		{
			doShowAuth();
		}
		else
			super.onHandleMessage(msg);
	}
	
	protected void doUpdateUI()
	{
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        if(requestCode == RESULT_AUTH && resultCode == AuthorizeActivity.RESULT_AUTHORIZED)
        {
        	// Binding starts only when AuthorizeActivity left a non-empty token; otherwise the
        	// result is passed on unchanged.
        	if (AuthorizeActivity.ACCESS_TOKEN_KEY_User != null
    				&& !AuthorizeActivity.ACCESS_TOKEN_KEY_User.equals(""))
    		{
        		// The account is read and bound off the main thread.
        		new Thread(new Runnable(){
        			public void run() {
        				doCountAdd();
        			}
        		}).start();
    		}
        }
        
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void doAddAccount(View v)
	{
		// Nothing happens before initContent has created the adapter. The worker only posts
		// MSG_AUTH, so the handler opens the authorization screen through doShowAuth.
		if(adapter != null)
		{
			final ProgressDialog pd = doShowProgress(R.string.msg_loading);
			new Thread(new Runnable(){
				public void run() {
					try
					{
						handler.sendEmptyMessage(MSG_AUTH);
					}
					catch(Exception ex)
					{
						handleServerError(ex);
					}
					pd.dismiss();
				} 
			}).start();
		}
	}
	
	protected void doShowAuth()
	{
		Intent intent = new Intent();
		intent.putExtra("weiboType", "user");
		intent.setClass(getApplicationContext(), AuthorizeActivity.class);
		// Started for a result, so onActivityResult receives RESULT_AUTH when it closes.
		startActivityForResult(intent, RESULT_AUTH);
	}
	
	protected void doCountAdd()
	{
		try
		{
			// Runs on a worker thread: it looks up the id of the account just authorized, then
			// fetches that account's profile and converts it to an entry.
			User user = WeiboApi.getShowUser(getApplicationContext(), Weibo.getUserInstance(), WeiboApi.getUserId(getApplicationContext(), Weibo.getUserInstance()));
			final EndUserWeibo weibo = EndUserWeibo.fromAccount(user);
			
			// Accounts are compared by weibo_user_id. A match shows msg_setting_weibo_dual, and
			// nothing is bound.
			boolean isNewAccount = true;
			for(EndUserWeibo w : adapter.getDatas())
			{
				if(w.weibo_user_id.equals(weibo.weibo_user_id))
				{
					isNewAccount = false;
					break;
				}
			}
			
			if(isNewAccount)
			{
				// The first bound account becomes the default; with an empty list, the new entry
				// is sent to the server with is_default "true".
				if(adapter.getDatas().size() == 0)
				{
					weibo.is_default = "true";
				}
				if(EndUserApi.bindWeibo(weibo))
				{
					// The entry is added on the main thread, the same thread that redraws the
					// list.
					runOnUiThread(new Runnable(){
						public void run() {
							adapter.getDatas().add(weibo);
							doUpdateUI();
						}
					});
				}
				else
				{
					// A false reply from bindWeibo is turned into an error so that the catch below
					// reports it.
					throw new TRException("false");
				}
			}
			else
			{
				doShowInfo(R.string.msg_setting_weibo_dual);
			}
		}
		catch(Exception ex)
		{
			handleServerError(ex);
		}
	}
	
	protected void doSetDefault(final int nNewDefault)
	{
		if(!isSetDefaultProcessing)
		{
			isSetDefaultProcessing = true;
			new Thread(new Runnable()
			{
				public void run() 
				{
					try
					{
						// The server is told first, and the local flags change only if it agrees.
						// Example: with three accounts and nNewDefault 1, the loop sets them to
						// "false", "true", "false".
						EndUserWeibo weibo = adapter.getDatas().get(nNewDefault);
						if(EndUserApi.setWeiboDefault(weibo))
						{
							// Any delete control left showing is hidden once the default changes.
							adapter.setnDelPosition(-1);
							int i = 0;
							for(EndUserWeibo w : adapter.getDatas())
							{
								w.is_default = nNewDefault == i++ ? "true" : "false";
							}
							mCache.WEIBO_DEFAULT = weibo;
							handler.sendEmptyMessage(MSG_UPDATE);
						}
					}
					catch(TRException tre)
					{
						handleServerError(tre);
					}
					isSetDefaultProcessing = false;
				}
			}).start();
		}
	}
	
	protected void doShowDelete(int nPosition)
	{
		adapter.setnDelPosition(nPosition);
		adapter.notifyDataSetChanged();
	}
	
	class WeiboDelete implements View.OnClickListener
	{
		public void onClick(View v) 
		{			
			final int pos = adapter.getnDelPosition();
			// A click counts only while a row is marked for deletion and that index is still in
			// the list; otherwise it is ignored.
			if(pos >= 0 && pos < adapter.getCount())
			{
				adapter.setnDelPosition(-1);
				// A click from something that is not a Button, such as the delete row's container,
				// only hides the control. Only the Button unbinds the account.
				if (!(v instanceof Button))
				{
					handler.sendEmptyMessage(MSG_UPDATE);
					return;
				}
				
				final ProgressDialog pd = doShowProgress(R.string.msg_loading);
				new Thread(new Runnable(){
					public void run() {
						
						// A copy loses the row, so the rows shown change only when the update is handled.
						List<EndUserWeibo> datas = new ArrayList<EndUserWeibo>(adapter.getDatas());
						// pos was read on the main thread before the mark was cleared, so the
						// worker still knows which row to unbind.
						EndUserWeibo weibo = datas.get(pos);
						try{
							if(EndUserApi.unbindWeibo(weibo))
							{
								datas.remove(pos);
								
								// If the removed account was the default and others remain, the
								// first remaining one becomes the default both locally and on the
								// server. If it was the last, no default is left.
								if("true".equals(weibo.is_default) && datas.size() > 0)
								{
									datas.get(0).is_default = "true";
									mCache.WEIBO_DEFAULT = datas.get(0);
									EndUserApi.setWeiboDefault(mCache.WEIBO_DEFAULT);
								}
								else if("true".equals(weibo.is_default))
								{
									mCache.WEIBO_DEFAULT = null;
								}
								handler.obtainMessage(MSG_UPDATE, datas).sendToTarget();
							}
						}
						catch(TRException tre)
						{
							handleServerError(tre);
						}
						pd.dismiss();
					} 
				}).start();
			}
		}
	}
}
