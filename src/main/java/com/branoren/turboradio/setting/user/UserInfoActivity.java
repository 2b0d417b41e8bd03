/*
 * Shows and edits the user's profile. init builds ten UserInfoItem rows, in a fixed order, from
 * the UserInfo in the "userInfo" extra. Each row is wrapped in a UserInfoItemLayout: the first
 * five go into the default section and the rest into the "more" section. doConfirm copies each
 * layout's text back into the row at the same index, validates every row, writes the first eight
 * rows into userinfo and updates the cached session name. It then sends the update on a worker
 * thread and posts MSG_CLOSE when that succeeds. listdata and items must stay in the same order,
 * because both are read by index.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.UserInfo;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.setting.UserInfoItemLayout;
import com.branoren.turboradio.setting.weibo.WeiboSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息-显示
 * 
 */
public class UserInfoActivity extends TRActivity {
	protected static final int MSG_UPDATE = 10;
	/**
	 * Request code used by doEditor1 to doEditor3.
	 */
	protected static final int REQ_EDITOR = 1;
	protected ListView lvContent;

	protected List<UserInfoItem> listdata;

	protected UserInfo userinfo;
	
	private String TAG = "UserInfoActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.isFinishing())
			return;// 不加此句，finish()后也会执行此后的语句
		setContentView(R.layout.setting_userinfo);
		initContent();
	}

	LinearLayout defaultInfo = null;
	LinearLayout moreInfo = null;
	
	protected void initContent() {
		// The gender labels are loaded once into static fields: index 0 is male and index 1 is
		// female. UserInfoEdit2Activity needs them to map its checkbox.
		if(UserInfoItem.MALE == null || UserInfoItem.FEMALE == null){
			String[] genders = getResources().getStringArray(R.array.userinfo_gender);
			UserInfoItem.MALE = genders[0];
			UserInfoItem.FEMALE = genders[1];
		}
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);

		defaultInfo = (LinearLayout) findViewById(R.id.linear_default_info);
		moreInfo = (LinearLayout) findViewById(R.id.linear_more_info);
		
		// init must run after defaultInfo and moreInfo are found, because it clears and fills
		// them.
		init((UserInfo) this.getIntent().getSerializableExtra("userInfo"));
	}

	@Override
	protected void onHandleMessage(Message msg) {
		int what = msg.what;
		super.onHandleMessage(msg);
	}

	/**
	 * doEditor1 to doEditor3 each pass the row under "data" to their editor and expect an answer
	 * under REQ_EDITOR.
	 */
	protected void doEditor1(final UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit1Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEditor2(final UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit2Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}

	protected void doEditor3(final UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoEdit3Activity.class);
		intent.putExtra("data", item);
		startActivityForResult(intent, REQ_EDITOR);
	}
	
	/**
	 * The Weibo and password screens are started without waiting for a result.
	 */
	protected void doEditor4(final UserInfoItem item) {
		Intent intent = new Intent();
		intent.setClass(this, WeiboSettingActivity.class);
		intent.putExtra("data", item);
		startActivity(intent);
	}
	
	protected void doEditor5(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyPasswordActivity.class);
		startActivity(intent);
	}
	
	protected void doEditor6(final UserInfoItem item) {
			Intent intent = new Intent();
			intent.setClass(this, UserAddressActivity.class);
			intent.putExtra("data", item);
			startActivity(intent);
	}
	
	protected void init(UserInfo user) {
		mCache.validataUser(user);
		
		// i gives the rows ids 0 to 9 in the order they are added.
		int i = 0;
		listdata = new ArrayList<UserInfoItem>();
		// The fifth argument is the editor code. Text rows pass TYPE_CLASS_TEXT, which is 1, while
		// gender, birthday, Weibo and address pass 2, 3, 4 and 6.
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_1,
				getText(R.string.setting_userinfo1).toString(),
				user.real_name, InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT, true));
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_2,
				getText(R.string.setting_userinfo2).toString(),user.nick_name , InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT, true));
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_3,
				getText(R.string.setting_userinfo3).toString(), user.sex,
				2, InputType.TYPE_NULL, true));
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_5,
				getText(R.string.setting_userinfo5).toString(), user.birthday,
				3, InputType.TYPE_NULL, true));
		// The ID number must be 17 digits followed by one digit or letter, 18 characters in all.
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_8,
				getText(R.string.setting_userinfo8).toString(), user.id_num, InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT, true, "^\\d{17}[\\da-zA-Z]$"));	
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_4,
				getText(R.string.setting_userinfo4).toString(), user.email,
				InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true,
				"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"));
		// The QQ field accepts digits only, so "12a" fails validation.
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_9,
				getText(R.string.setting_userinfo9).toString(), user.qq,
				InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, true, "^\\d+$"));
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_10,
				getText(R.string.setting_userinfo10).toString(), user.msn,
				InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true,
				"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"));
		// 微博
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_11,
				getText(R.string.setting_userinfo11).toString(), "",
				4, InputType.TYPE_NULL, true));
		//我的收货地址入口
		listdata.add(new UserInfoItem(i++, R.drawable.setting_personal_info_12,
						getText(R.string.setting_userinfo12).toString(), "",
						6, InputType.TYPE_NULL, true));

		// Clearing both sections first means a repeated init replaces the rows instead of adding
		// copies.
		defaultInfo.removeAllViews();
		moreInfo.removeAllViews();
		items = new ArrayList<UserInfoItemLayout>();
		UserInfoItemLayout view;
		// This loop assumes listdata holds at least five rows. The fifth row (j == 4) hides its
		// divider because it ends the default section.
		for (int j = 0; j < 5; j++) {//加载默认5项内容
			view = new UserInfoItemLayout(this, listdata.get(j),findViewById(R.id.clear_layout));
			defaultInfo.addView(view);
			items.add(view);
			if( j == 4){
				view.hiddenLine();
			}
		}
		
		// Rows from index 5 onward go to the "more" section, and only the last of them hides its
		// divider.
		for (int j = 5; j < listdata.size(); j++) {//加载更多部分内容
			view = new UserInfoItemLayout(this, listdata.get(j));
			if( j == listdata.size() - 1){
				view.hiddenLine();
			}
			moreInfo.addView(view);
			items.add(view);
			final UserInfoItem item = listdata.get(j);
			// Click handlers are attached only to the Weibo and address rows, which are picked out
			// by their icon id.
			if(listdata.get(j).imgId == R.drawable.setting_personal_info_11){//微薄
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doEditor4(item);
						// Focus is cleared from both sections after the other screen is launched.
						clearEditTextFoucs();
					}
				});
			}else if(listdata.get(j).imgId == R.drawable.setting_personal_info_12){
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
	 * Holds one layout per row, in the same order as listdata.
	 */
	private List<UserInfoItemLayout> items = null;
	
	private void clearEditTextFoucs(){
		
		if(defaultInfo != null && defaultInfo.findFocus() != null){
			defaultInfo.findFocus().clearFocus();
		}
		
		if(moreInfo != null && moreInfo.findFocus() != null){
			moreInfo.findFocus().clearFocus();
		}
		
		
	}

	protected void doConfirm(View v) {
		// The text typed into the layouts is pulled into listdata first, so validation checks what
		// is on screen.
		translateViewInfotoListData();
		//检查填写
		for (final UserInfoItem item : listdata) {
			String msg = item.validate();
			if (null != msg) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		if (null == userinfo) {
			userinfo = new UserInfo();
		}
		// These indexes depend on the order used in init. Rows 8 and 9 (Weibo and address) are not
		// copied.
		userinfo.real_name = listdata.get(0).value;
		userinfo.nick_name = listdata.get(1).value;
		userinfo.sex = listdata.get(2).value;
		userinfo.birthday = listdata.get(3).value;
		userinfo.id_num = listdata.get(4).value;
		userinfo.email = listdata.get(5).value;
		userinfo.qq = listdata.get(6).value;
		userinfo.msn = listdata.get(7).value;
		mCache.validataUser(userinfo);
		// The cached session name is updated before the server call, whatever that call returns.
		Global.session.real_name = userinfo.real_name;
		//更新缓存与服务器数据
		TRCacheManager.manager.setUserRealName(Global.session);
		// On the worker thread, success posts MSG_CLOSE and a TRException goes to
		// handleServerError. The dialog is dismissed on both paths.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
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
	
	private void translateViewInfotoListData(){

		// A null value from a layout leaves that row unchanged; any other value is trimmed, so "
		// Tom " becomes "Tom".
		for(int i=0;i<items.size();i++){
			String item_value = items.get(i).getValue();
			if(item_value != null) listdata.get(i).value = item_value.trim();
		}
	}
	
}
