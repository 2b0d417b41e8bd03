/*
 * Builds an editable profile form from the UserInfo in the "userInfo" extra and saves it to the
 * server. init turns the user into ten UserInfoItem entries, puts five in each section, and keeps
 * one layout per item in items, in listdata order. doConfirm copies the typed values back by index
 * and validates every item. It then fills a UserInfo from the first eight items, updates the
 * session's real name and sends the update on a background thread. On success the screen closes.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.UserInfo;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.setting.UserInfoItemLayout;
import com.bravodex.turboradio.setting.weibo.WeiboSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends TRActivity {
	private String TAG = "UserInfoActivity";
	protected ListView lvContent;
	protected List<UserInfoItem> listdata;
	protected UserInfo userinfo;

	LinearLayout defaultInfo = null;
	LinearLayout moreInfo = null;

	private List<UserInfoItemLayout> items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips building the view when the base onCreate has already started finishing this
		// activity.
		if (!this.isFinishing()) {
			setContentView(R.layout.setting_userinfo);
			initContent();
		}
	}

	protected void initContent() {
		// The gender labels are static on UserInfoItem and are loaded once from resources;
		// UserInfoEdit2Activity reads them, so this must run before that editor opens.
		if (UserInfoItem.MALE == null || UserInfoItem.FEMALE == null) {
			String[] genders = this.getResources().getStringArray(
					R.array.userinfo_gender);
			UserInfoItem.MALE = genders[0];
			UserInfoItem.FEMALE = genders[1];
		}
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		defaultInfo = (LinearLayout) findViewById(R.id.linear_default_info);
		moreInfo = (LinearLayout) findViewById(R.id.linear_more_info);
		UserInfo userinfo=(UserInfo) getIntent().getSerializableExtra("userInfo");
		
		init(userinfo);
	}

	protected static final int MSG_UPDATE = 10;
	protected static final int REQ_EDITOR = 1;

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
		}
		super.onHandleMessage(msg);
	}

	/**
	 * doEditor1 to doEditor3 start their editor for a REQ_EDITOR result; doEditor4 to doEditor6
	 * start theirs without asking for one.
	 */
	protected void doEditor1(UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit1Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEditor2(UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit2Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEditor3(UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit3Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEditor4(UserInfoItem item) {
		Intent intent=new Intent();
		intent.setClass(this, WeiboSettingActivity.class);
		intent.putExtra("data", item);
		startActivity(intent);
	}
	
	protected void doEditor5(UserInfoItem item){
		Intent intent=new Intent();
		intent.setClass(this, ModifyPasswordActivity.class);
		intent.putExtra("data", item);
		startActivity(intent);
	}
	
	protected void doEditor6(UserInfoItem item){
		Intent intent=new Intent();
		intent.setClass(this, UserAddressActivity .class);
		intent.putExtra("data", item);
		startActivity(intent);
	}

	protected void init(UserInfo user) {
		mCache.validataUser(user);
		listdata = new ArrayList<UserInfoItem>();
		int id = 0;
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_1, getText(R.string.setting_userinfo1).toString(), user.real_name,
				1, 1, true));
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_2, getText(R.string.setting_userinfo2).toString(), user.nick_name,
				1, 1, true));
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_3, getText(R.string.setting_userinfo3).toString(), user.sex,
				2, 0, true));
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_5, getText(R.string.setting_userinfo5).toString(), user.birthday,
				3, 0, true));
		// The ID number pattern needs exactly 18 characters: 17 digits, then one digit or letter.
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_8, getText(R.string.setting_userinfo8).toString(), user.id_num,
				1, 1, true,"^\\d{17}[\\da-zA-Z]$"));
		// Every item is built with isCanEmpty true, so validate rejects only a non-empty value
		// that fails its pattern; for example, email "a@b" fails because the pattern needs a dot
		// part after the domain.
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_4, getText(R.string.setting_userinfo4).toString(), user.email,
				1, 32, true, "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"));
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_9, getText(R.string.setting_userinfo9).toString(), user.qq,
				1, 2, true, "^\\d+$"));
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_10, getText(R.string.setting_userinfo10).toString(), user.msn,
				1, 32, true, "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"));
		// The last two items carry empty values and open other screens instead of holding a
		// profile field.
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_11, getText(R.string.setting_userinfo11).toString(), "",
				4, 0, true));
		listdata.add(new UserInfoItem(id++,
				R.drawable.setting_personal_info_12, getText(R.string.setting_userinfo12).toString(), "",
				6, 0, true));
		defaultInfo.removeAllViews();
		moreInfo.removeAllViews();
		items = new ArrayList<UserInfoItemLayout>();
		// Items 0 to 4 go into the default section, each given the clear_layout view; index 4
		// hides its divider as the last row there.
		for (int i = 0; i < 5; i++) {
			UserInfoItemLayout view = new UserInfoItemLayout(this, listdata.get(i),findViewById(R.id.clear_layout));
			defaultInfo.addView(view);
			items.add(view);
			if(i==4){
				view.hiddenLine();
			}
		}
		// Items 5 to 9 go into the more section, and the last one hides its divider. Views are
		// added to items in listdata order, which translateViewInfotoListData depends on.
		for (int i = 5; i < listdata.size(); i++) {

			UserInfoItemLayout view = new UserInfoItemLayout(this, listdata
					.get(i));
			if(i==listdata.size()-1){
				view.hiddenLine();
			}
			moreInfo.addView(view);
			items.add(view);
			final UserInfoItem item = listdata.get(i);
			// Rows are matched by icon id: setting_personal_info_11 opens WeiboSettingActivity and
			// setting_personal_info_12 opens UserAddressActivity. Other rows in this section get
			// no click handler here.
			if (listdata.get(i).imgId == R.drawable.setting_personal_info_11) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doEditor4(item);
						clearEditTextFoucs();
					}
				});
			}else if(listdata.get(i).imgId == R.drawable.setting_personal_info_12){
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doEditor6(item);
						clearEditTextFoucs();
					}
				});
			}
		}
	}

	/**
	 * Clears focus from whichever field in either section holds it, so no inline edit stays
	 * focused while another screen opens.
	 */
	private void clearEditTextFoucs() {
		if(defaultInfo!=null && defaultInfo.findFocus()!=null){
			defaultInfo.findFocus().clearFocus();
		}
		if(moreInfo!=null && moreInfo.findFocus()!=null){
			moreInfo.findFocus().clearFocus();
		}
	}

	protected void doConfirm(View v) {
		translateViewInfotoListData();

		// Stops at the first failing item and shows its message, so nothing is saved or sent.
		for (UserInfoItem item : listdata) {
			String msg = item.validate();
			if (msg != null) {
				Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}

		if (userinfo == null) {
			userinfo = new UserInfo();
		}

		// Only indices 0 to 7 map to UserInfo fields; the two link rows are not copied.
		userinfo.real_name = listdata.get(0).value;
		userinfo.nick_name = listdata.get(1).value;
		userinfo.sex = listdata.get(2).value;
		userinfo.birthday = listdata.get(3).value;
		userinfo.id_num = listdata.get(4).value;
		userinfo.email = listdata.get(5).value;
		userinfo.qq = listdata.get(6).value;
		userinfo.msn = listdata.get(7).value;

		mCache.validataUser(userinfo);
		// The session and cache get the new real name before the server call, so they change even
		// if the update later fails.
		Global.session.real_name = userinfo.real_name;
		TRCacheManager.manager.setUserRealName(Global.session);
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		// On success MSG_CLOSE is posted to close the screen. A TRException goes to
		// handleServerError instead. The progress dialog is dismissed in both cases.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EndUserApi.doUpdate(userinfo);
					handler.sendEmptyMessage(MSG_CLOSE);
				} catch (TRException e) {
					handleServerError(e);
				}
				pd.dismiss();
			}
		}).start();

	}

	/**
	 * 把视图上的数据更新到list<userinfoItem>
	 */
	private void translateViewInfotoListData() {
		for (int i = 0; i < items.size(); i++) {
			String value = items.get(i).getValue();
			// A null view value leaves the item's old value in place; other values are trimmed
			// before validation.
			if (value != null) {
				listdata.get(i).value = value.trim();
			}
		}
	}

}
