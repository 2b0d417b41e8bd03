/*
 * Shows the signed-in user's account page inside MainActivity: user id, formatted phone number, a
 * profile-incomplete notice, and counts of collections and unread messages. Network calls run on
 * plain threads and report back through handler messages, which onHandleMessage applies to the
 * views. initContent loads the user info. onResume refreshes the phone line and, when logged in,
 * the counts. The do* methods open the related screens or log out. The static isFirstTime flag
 * decides whether onResume reloads the user info.
 */
package com.bravodex.turboradio.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.CollectionApi;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.MsnApi;
import com.bravodex.turboradio.api.UserInfo;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.user.ForgotPasswordActivity;
import com.bravodex.turboradio.setting.user.UserInfoActivity;
import com.bravodex.turboradio.ticket.Orders;

import java.util.List;

public class UserIndexView extends MainContentView {
	public static String FUNCNAME = "USER";
	protected TextView tvUserid;
	protected boolean hasUserid = false;
	protected String userid;
	protected Button btnEdit;
	public UserInfo userinfo;
	/**
	 * Message codes posted to the handler by the worker threads and by doEdit; each is matched in
	 * onHandleMessage.
	 */
	static final int MSG_UPDATE = 10;
	static final int COLLECT_UPDATE = 11;
	static final int TO_USERINFO = 12;
	static final int Check_User = 13;
	static final int Error = 14;
	protected Icon icon;
	protected static final boolean TOP = true;
	protected static final int BACKGROUND = 0;
	public List<SettingMenu> menus;

	public UserIndexView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_index;
	}

	public static String NEEDSESSION = "1";

	@Override
	public boolean isShowLoginWarinig() {
		return false;
	}

	private TextView textCollects = null;
	private TextView textMessage = null;
	private TextView textOrders = null;
	private TextView textPhoneNumber = null;
	private ImageView imagePhone = null;
	/**
	 * Static, so every instance shares it: initContent and doLogout set it, and the end of
	 * onResume clears it.
	 */
	private static boolean isFirstTime = false;

	@Override
	protected void initContent() {
		// Marks the load as fresh so the onResume that follows does not run initContent a second
		// time.
		isFirstTime = true;
		doShowLoading(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					userinfo = EndUserApi.getUserInfo();
					// userinfo is written on the worker thread and read by the handler only after
					// Check_User arrives.
					handler.sendEmptyMessage(Check_User);
				} catch (TRException e) {
					// Error only ends the loading state; the exception itself goes to
					// handleServerError.
					handler.sendEmptyMessage(Error);
					handleServerError(e);
				}
			}
		}).start();

		icon = FuncIcons.getIcon(FUNCNAME);
		tvUserid = (TextView) findViewById(R.id.userid);
		((View) findViewById(R.id.setting_user_info)).setOnClickListener(this);
		((View) findViewById(R.id.bind_phone)).setOnClickListener(this);
		((View) findViewById(R.id.setting_show_collects))
				.setOnClickListener(this);
		((View) findViewById(R.id.setting_show_messages))
				.setOnClickListener(this);
		((View) findViewById(R.id.setting_show_orders)).setOnClickListener(this);
		((View) findViewById(R.id.setting_changePassword))
				.setOnClickListener(this);
		((View) findViewById(R.id.zhuxiao)).setOnClickListener(this);
		textCollects = (TextView) findViewById(R.id.setting_collects_num);
		textMessage = (TextView) findViewById(R.id.setting_messages_num);
		textPhoneNumber = (TextView) findViewById(R.id.phone_number);
		textOrders = (TextView) findViewById(R.id.setting_orders_num);
		imagePhone = (ImageView) findViewById(R.id.phone_image);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (COLLECT_UPDATE == msg.what) {
			textCollects.setText(String.valueOf(msg.arg1));
		} else if (MSG_UPDATE == msg.what) {
			textMessage.setText(String.valueOf(msg.arg1));
		} else if (Check_User == msg.what) {
			// Both Check_User and Error call doShowLoading(true), pairing with the
			// doShowLoading(false) made in initContent.
			doShowLoading(true);
			mCache.validataUser(userinfo);
			// Copies the fetched mobile into the session before initUser, which reads the phone
			// number from there.
			Global.session.mobile = userinfo.mobile;
			// Shows the not-complete notice when the cache judges the fetched user invalid, and
			// clears it otherwise.
			if (!mCache.getValidataUser()) {
				((TextView) findViewById(R.id.text_uncomplete))
						.setText(R.string.setting_not_complete);
			} else {
				((TextView) findViewById(R.id.text_uncomplete)).setText("");
			}
			initUser();
		} else if (TO_USERINFO == msg.what) {
			Intent intent = new Intent();
			intent.setClass(main, UserInfoActivity.class);
			intent.putExtra("userInfo", userinfo);
			main.startActivity(intent);
		} else if (Error == msg.what) {
			doShowLoading(true);
		}
		super.onHandleMessage(msg);
	}

	@Override
	protected void onResume() {
		initUser();
		// On later resumes the flag is false, so the user info is fetched again; the first resume
		// after initContent skips this.
		if (!isFirstTime)
			initContent();
		super.onResume();
		// 让onResme先显示，然后在更新初始化内容
		if (Global.hasLogin()) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// 收藏数量
					List<Object> list = CollectionApi.getDatas();
					// The collection count is sent before the unread call, so it still arrives if
					// that call fails.
					Message msg = new Message();
					msg.what = COLLECT_UPDATE;
					msg.arg1 = list.size();
					handler.sendMessage(msg);

					// 消息数量
					try {
						int unread = MsnApi.getCountUnread();
						Message msg2 = new Message();
						// The unread count also goes into the function icon's badge.
						icon.setCount(unread);
						msg2.what = MSG_UPDATE;
						msg2.arg1 = unread;
						handler.sendMessage(msg2);
					} catch (TRException e) {
					}
				}
			}).start();

		}
		isFirstTime = false;
	}

	protected void initUser() {
		tvUserid.setText(UserSession.userid);
		// Only an 11-character number is shown, split 3-4-4, so "12345678901" becomes
		// "123-4567-8901" with the tick image. Anything else clears the text and shows the fail
		// image.
		if (Global.session.mobile != null
				&& Global.session.mobile.length() == 11) {
			textPhoneNumber.setText(Global.session.mobile.substring(0, 3) + "-"
					+ Global.session.mobile.substring(3, 7) + "-"
					+ Global.session.mobile.substring(7));
			imagePhone.setImageResource(R.drawable.right);
		} else {
			textPhoneNumber.setText("");
			imagePhone.setImageResource(R.drawable.fail);
		}
	}

	protected void doEdit(View v) {
		// Routed through the handler, whose TO_USERINFO branch starts the profile screen with the
		// current userinfo as the "userInfo" extra.
		handler.sendEmptyMessage(TO_USERINFO);
	}

	protected void doMessages(View v) {
		main.startContentView(MsnListView.class, getIntent());
	}

	protected void doChangePassword(View v) {
		Intent intent = new Intent();
		intent.putExtra("icon", icon);
		intent.setClass(getContext(), ForgotPasswordActivity.class);
		main.startActivity(intent);
	}

	protected void doBindPhone(View v) {
		// Leaves the binding flow to MainActivity's handler, tagged with the user-center bind type
		// in arg1.
		Message message = main.getHandler().obtainMessage();
		message.arg1 = MainActivity.BIND_TYPE_USER_CENTER;
		message.what = MainActivity.MSG_GO_BIND_MOBILE;
		main.getHandler().sendMessage(message);
	}

	protected void doOrders(View v) {
		main.startContentView(Orders.class, getIntent());
	}

	protected void doCollects(View v) {
		main.startContentView(CollectListView.class, getIntent());
	}

	protected void doLogout(View v) {
		final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed server logout is reported, but the local session is still cleared
					// below.
					EndUserApi.logout();
				} catch (TRException e) {
					MainActivity.handleServerError(e);
				}
				// Set so the next onResume skips initContent.
				isFirstTime = true;
				UserSession.sessionId = "";
				Global.session.mobile = "";
				mCache.session.mobile = "";
				mCache.session.real_name = "";
				Global.session.real_name = "";
				// Saves the cleared session back into the cache.
				mCache.setUser(mCache.session);

				icon.setCount(0);
				doUpdateIcons();
				main.onLogout();
				// Restarts this page after main.onLogout, and only then dismisses the progress
				// dialog.
				main.startContentView(UserIndexView.class, getIntent());
				pd.dismiss();
			}
		}).start();
	}

}
