/*
 * Lists the user's bound weibo accounts and lets the user add one, set the default or remove one.
 * Server calls run on worker threads, and results reach the main thread through handler messages.
 * MSG_UPDATE refreshes the list, replacing it when a list is attached; MSG_AUTH opens the
 * authorization screen. Adding runs from the add button through MSG_AUTH to AuthorizeActivity,
 * then onActivityResult and doCountAdd, which binds the account. A tap sets the default, and a
 * long tap reveals a row's delete controls, which WeiboDelete handles.
 */
package com.branoren.turboradio.setting.weibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.EndUserWeibo;
import com.branoren.turboradio.api.WeiboApi;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.weibo.basicModel.User;
import com.branoren.turboradio.weibo.AuthorizeActivity;
import com.branoren.turboradio.weibo.oauth.Weibo;

import java.util.ArrayList;
import java.util.List;

public class WeiboSettingActivity extends TRActivity {

	protected static final int NEEDSESSION = 1;
	/**
	 * Request code passed to startActivityForResult in doShowAuth and matched in onActivityResult.
	 */
	protected static final int RESULT_AUTH = 1;
	/**
	 * Message codes handled in onHandleMessage: MSG_UPDATE redraws the list, MSG_AUTH opens
	 * authorization.
	 */
	protected static final int MSG_UPDATE = 100;
	protected static final int MSG_AUTH = 101;
	protected ListView lvAccount; 
	protected WeiboAdapter adapter;
	/**
	 * Guards doSetDefault so only one default change runs at a time; taps while one is in flight
	 * are ignored.
	 */
	protected boolean isSetDefaultProcessing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup is skipped when the activity is already finishing after the base onCreate.
		if (!isFinishing()) {
			setContentView(R.layout.setting_webo);
			initContent();
		}
	}
	
	protected void initContent() {
		findViewById(R.id.add).setOnClickListener(this);
		
		lvAccount = (ListView) findViewById(R.id.list);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				doSetDefault(position);	
			}
		});
		
		lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				doShowDelete(position);
				// Returning true consumes the long tap so it is not also delivered as an item
				// click.
				return true;
			}
		});
		
		// The dialog is dismissed by the loading thread whether or not the load succeeds, because
		// doUpdate catches its own errors.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading); 
		new Thread(new Runnable() {
			@Override
			public void run() {
				doUpdate();
				pd.dismiss();
			}
		}).start();
		// doUpdate posts the server list with MSG_UPDATE, and the handler puts it in place of this
		// empty list.
		adapter = new WeiboAdapter(new ArrayList<EndUserWeibo>(), new WeiboDelete());
		lvAccount.setAdapter(adapter);
	}
	
	
	protected void doUpdate() {
		try {
			List<EndUserWeibo>  datas = EndUserApi.getWeiboList();
			// The list is passed through the handler so the adapter is only changed on the main
			// thread.
			handler.obtainMessage(MSG_UPDATE, datas).sendToTarget();
		}catch (Exception e) {
			handleServerError(e);
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			// A load or an unbind hands its list to the adapter here, on the main thread.
			if (msg.obj != null) adapter.setDatas((List<EndUserWeibo>) msg.obj);
			doUpdateUI();
		} else if (MSG_AUTH == msg.what) {
			doShowAuth();
		}else 
			super.onHandleMessage(msg);
	}
	
	
	protected void doUpdateUI() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Binding starts only for this request code, an authorized result and a non-empty user
		// token.
		if (requestCode == RESULT_AUTH && resultCode == AuthorizeActivity.RESULT_AUTHORIZED) {
            if (AuthorizeActivity.ACCESS_TOKEN_KEY_User != null && !AuthorizeActivity.ACCESS_TOKEN_KEY_User.equals(""))
                // The account is read and bound off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doCountAdd();
                    }
                }).start();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	Uri authUri;
	/**
	 * Posts MSG_AUTH from a worker thread so the main-thread handler opens the authorization
	 * screen; nothing happens before the adapter exists.
	 */
	protected void doAddAccount(View v) {
		if (null != adapter) {
			final ProgressDialog pd = doShowProgress(R.string.msg_loading);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(MSG_AUTH);
					} catch (Exception e) {
						WeiboSettingActivity.handleServerError(e);
					}
					pd.dismiss();
				}
			}).start();
		}
	}
	
	protected void doShowAuth() {
		Intent intent = new Intent();
        intent.putExtra("weiboType", "user");
		intent.setClass(getApplicationContext(), AuthorizeActivity.class);
		startActivityForResult(intent, RESULT_AUTH);
	}

	protected void doCountAdd() {
		try {
			// 重新保存新用户下的微博账号信息
	        User user = WeiboApi.getShowUser(getApplicationContext(), Weibo.getUserInstance(),
	        								  	WeiboApi.getUserId(getApplicationContext(), Weibo.getUserInstance()));
			final EndUserWeibo weibo = EndUserWeibo.fromAccount(user);
			
			// The new account is compared by weibo_user_id with those listed; e.g. with ids "a"
			// and "b" listed, a new "b" is not bound and a duplicate notice is shown.
			boolean isNewAccount = true;
			for (EndUserWeibo w : adapter.getDatas()) {
				if (w.weibo_user_id.equals(weibo.weibo_user_id)) {
					isNewAccount = false;
					break;
				}
			}
			if (isNewAccount) {
				// The first account bound to an empty list becomes the default.
				if (adapter.getDatas().size() == 0)
					weibo.is_default = "true";
				// A refusal is turned into an exception so it goes through handleServerError like
				// any other failure.
				if (!EndUserApi.bindWeibo(weibo)) throw new TRException("false");
				// The account is appended on the main thread, and only after the server accepted
				// the bind.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.getDatas().add(weibo);
						doUpdateUI();
					}
				});
			}else {
				doShowInfo(R.string.msg_setting_weibo_dual);
			}
		} catch (Exception e) {
			handleServerError(e);
		}
	}
 
	protected void doSetDefault(final int position) {
		if (!isSetDefaultProcessing) {
			isSetDefaultProcessing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Once the server accepts, the tapped row becomes "true" and every other
						// row "false"; tapping position 2 of 4 gives false, false, true, false.
						// The delete controls are hidden and the cached default replaced before
						// MSG_UPDATE redraws.
						EndUserWeibo weibo = adapter.getDatas().get(position);
						if (EndUserApi.setWeiboDefault(weibo)) {
							adapter.setnDelPosition(-1);
							int i = 0; for(EndUserWeibo w : adapter.getDatas()) 
								w.is_default = (position == i++ ? "true" : "false");
							mCache.WEIBO_DEFAULT = weibo;
							handler.sendEmptyMessage(MSG_UPDATE);
						}
					} catch (TRException e) {
						WeiboSettingActivity.handleServerError(e);
					}
					// Cleared after success or a TRException so the next tap can start a new
					// change.
					isSetDefaultProcessing = false;
				}
			}).start();
		}
	}
	
	protected void doShowDelete(int position) {
		// Only one row shows its delete controls at a time; a new long tap moves them to that row.
		adapter.setnDelPosition(position);
		adapter.notifyDataSetChanged();
	}
	
	class WeiboDelete implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The position is read before being cleared, so the click acts on the row whose
			// controls were showing.
			final int pos = adapter.getnDelPosition();
			if (pos >=0 && pos < adapter.getCount()) {
				adapter.setnDelPosition(-1);
				// A click from a view that is not a Button only hides the controls; a Button click
				// unbinds the account at pos.
				if (!(v instanceof  Button)) {
					handler.sendEmptyMessage(MSG_UPDATE);
				}else {
					final ProgressDialog pd = doShowProgress(R.string.msg_loading);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// A copy loses the row, so the rows shown change only when the update is handled.
							List<EndUserWeibo> datas = new ArrayList<EndUserWeibo>(adapter.getDatas());
							EndUserWeibo weibo = datas.get(pos);
							try {
								// When the server refuses, no update is posted and the list keeps
								// the row, though its controls stay hidden.
								if (EndUserApi.unbindWeibo(weibo)) {
									datas.remove(pos);
									// When the removed account was the default and others remain,
									// the first remaining one is promoted, both locally and on the
									// server. When it was the last, no default is left.
									if ("true".equals(weibo.is_default) && datas.size() > 0) {
										datas.get(0).is_default = "true";
										mCache.WEIBO_DEFAULT = datas.get(0);
										EndUserApi.setWeiboDefault(mCache.WEIBO_DEFAULT);
									}else if ("true".equals(weibo.is_default)) {
										mCache.WEIBO_DEFAULT = null;
									}
									
									handler.obtainMessage(MSG_UPDATE, datas).sendToTarget();
								}
							} catch (TRException e) {
								WeiboSettingActivity.handleServerError(e);
							}
							pd.dismiss();
						}
					}).start();
				}
			}
		}
		
	}

}
