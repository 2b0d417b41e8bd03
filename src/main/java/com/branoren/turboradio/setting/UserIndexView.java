/*
 * Runs the user-centre screen. It loads the user's profile, shows the user id and a masked phone
 * number, and shows counts of collections and unread messages, with entries for editing, binding a
 * phone, password, orders and logout. initContent fetches user info on a worker thread and posts
 * Check_User or Error. onHandleMessage then validates the user through mCache, copies the mobile
 * into Global.session and redraws via initUser. onResume redraws and, when logged in, fetches both
 * counts on another thread, which deliver them as COLLECT_UPDATE and MSG_UPDATE messages. The
 * static isFirstTime flag decides whether onResume reloads the profile.
 */
package com.branoren.turboradio.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.MsnApi;
import com.branoren.turboradio.api.UserInfo;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.user.ForgotPasswordActivity;
import com.branoren.turboradio.setting.user.UserInfoActivity;
import com.branoren.turboradio.ticket.Orders;

import java.util.List;

public class UserIndexView extends MainContentView {

	/**
	 * Message codes posted to handler and dispatched in onHandleMessage; worker threads post the
	 * count and user-check codes, and doEdit posts TO_USERINFO.
	 */
	static final int MSG_UPDATE = 10;
	static final int COLLECT_UPDATE = 11;
	static final int TO_USERINFO = 12;
	static final int Check_User = 13;
	static final int Error = 14;

	protected static final boolean TOP = true;
	protected static final int BACKGROUND = 0;
	/**
	 * Key used with FuncIcons.getIcon to find this screen's icon, whose count is set to the
	 * unread-message total.
	 */
	public static String FUNCNAME = "USER";
	public static String NEEDSESSION = "1";
	protected String userid;
	protected boolean hasUserid = false;
	public UserInfo userinfo;
	protected Icon icon;
	public List<SettingMenu> menus;
	private TextView textCollects = null;
	private TextView textMessage = null;
	private TextView textOrders = null;
	private TextView textPhoneNumber = null;
	private ImageView imagePhone = null;
	protected Button btnEdit;
	protected TextView tvUserid;
	/**
	 * Static, so shared by every instance. initContent sets it, the end of onResume clears it, and
	 * doLogout sets it again. An onResume right after initContent skips the reload, and later ones
	 * reload.
	 */
	private static boolean isFirstTime = false;

	public UserIndexView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_index;
	}

	@Override
	public boolean isShowLoginWarinig() {
		return false;
	}

	protected void initContent() {
		isFirstTime = true;
		// The load is bracketed by doShowLoading(false) here and doShowLoading(true) when
		// Check_User or Error arrives.
		doShowLoading(false);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					userinfo = EndUserApi.getUserInfo();
					// userinfo is assigned before the message is posted, so the handler reads the
					// fresh value.
					handler.sendEmptyMessage(Check_User);
				} catch (TRException e) {
					// Error is posted before handleServerError so the loading state is closed as
					// well as the error reported.
					handler.sendEmptyMessage(Error);
					handleServerError(e);
				}
			}
		}).start();

		icon = FuncIcons.getIcon(FUNCNAME);

		this.tvUserid = (TextView) findViewById(R.id.userid);

		findViewById(R.id.setting_user_info).setOnClickListener(this);
		findViewById(R.id.bind_phone).setOnClickListener(this);
		findViewById(R.id.setting_show_collects).setOnClickListener(this);
		findViewById(R.id.setting_show_messages).setOnClickListener(this);
		findViewById(R.id.setting_show_orders).setOnClickListener(this);
		findViewById(R.id.setting_changePassword).setOnClickListener(this);
		findViewById(R.id.zhuxiao).setOnClickListener(this);

		textCollects = (TextView) findViewById(R.id.setting_collects_num);
		textMessage = (TextView) findViewById(R.id.setting_messages_num);
		textPhoneNumber = (TextView) findViewById(R.id.phone_number);
		textOrders = (TextView) findViewById(R.id.setting_orders_num);
		imagePhone = (ImageView) findViewById(R.id.phone_image);
	}

	protected void onHandleMessage(Message msg) {
		if (COLLECT_UPDATE == msg.what) {
			textCollects.setText(String.valueOf(msg.arg1));
		} else if (MSG_UPDATE == msg.what) {
			textMessage.setText(String.valueOf(msg.arg1));
		} else if (Check_User == msg.what) {
			doShowLoading(true);
			// validataUser must run before getValidataUser, whose result picks the "not complete"
			// note or clears it.
			this.mCache.validataUser(userinfo);

			// Copied before initUser so the phone row reflects the just-loaded mobile.
			Global.session.mobile = userinfo.mobile;

			if (!this.mCache.getValidataUser()) {
				TextView textComplete = (TextView) findViewById(R.id.text_uncomplete);
				textComplete.setText(R.string.setting_not_complete);
			} else {
				TextView textComplete = (TextView) findViewById(R.id.text_uncomplete);
				textComplete.setText("");
			}
			initUser();

		} else if (TO_USERINFO == msg.what) {
			Intent intent = new Intent();
			intent.setClass(main, UserInfoActivity.class);
			// Carries userinfo as last loaded; the edit activity receives whatever that field
			// holds at the time.
			intent.putExtra("userInfo", userinfo);
			main.startActivity(intent);
		} else if (Error == msg.what) {
			doShowLoading(true);
		}
		super.onHandleMessage(msg);
	}

	@Override
	protected void onResume() {

		// Redraws from the current session first, then reloads the profile only when no
		// initContent just ran.
		this.initUser();
		if (!isFirstTime) {
			this.initContent();
		}
		super.onResume();
		if (Global.hasLogin()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The collection count is the list size, sent in arg1; this call is outside
					// the try.
					List<Object> list = CollectionApi.getDatas();
					Message msg = new Message();
					msg.what = COLLECT_UPDATE;
					msg.arg1 = list.size();
					handler.sendMessage(msg);
					// A failed unread-count fetch is swallowed: the collection count is already
					// posted, and the icon and message label keep their old values.
					try {
						int count = MsnApi.getCountUnread();
						Message msg2 = new Message();
						icon.setCount(count);
						msg2.what = MSG_UPDATE;
						msg2.arg1 = count;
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
		// Only an exactly 11-character mobile is shown, split 3-4-4: "12345678901" becomes
		// "123-4567-8901" with the success image; anything else clears the text and shows the fail
		// image.
		if (Global.session.mobile != null
				&& Global.session.mobile.length() == 11) {
			textPhoneNumber
					.setText(Global.session.mobile.substring(0, 3)
							+ "-"
							+ Global.session.mobile.substring(3, 7)
							+ "-"
							+ Global.session.mobile.substring(7));
			imagePhone.setImageResource(R.drawable.right);
		} else {
			textPhoneNumber.setText("");
			imagePhone.setImageResource(R.drawable.fail);
		}

	}

	protected void doEdit(View v) {
		// Goes through the handler, so UserInfoActivity is started by onHandleMessage.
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
		// Asks MainActivity's handler to open the bind-mobile flow, tagged as coming from the user
		// centre.
		Message message = UserIndexView.main.getHandler().obtainMessage();
		message.arg1 = MainActivity.BIND_TYPE_USER_CENTER;
		message.what = MainActivity.MSG_GO_BIND_MOBILE;
		UserIndexView.main.getHandler().sendMessage(message);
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
			public void run() {
				try {
					// A logout failure is reported, but the local session is still cleared below.
					EndUserApi.logout();
				} catch (TRException e) {
					MainActivity.handleServerError(e);
				}
				// Set so the next onResume does not reload the profile.
				isFirstTime = true;

				UserSession.sessionId = "";
				Global.session.mobile = "";
				mCache.session.mobile = "";
				mCache.session.real_name = "";
				Global.session.real_name = "";
				// Saves the cleared mobile and real name into the cache's user record.
				mCache.setUser(mCache.session);
				icon.setCount(0);
				doUpdateIcons();
				main.onLogout();

				// Reopens this screen so it is rebuilt for the logged-out state before the
				// progress dialog closes.
				main.startContentView(UserIndexView.class, getIntent());
				pd.dismiss();
			};
		}).start();
	}
}
