/*
 * Collects a mobile number to bind or change and checks it locally. It then requests a
 * verification code on a worker thread. onClick stores the trimmed number in mobile, opens the
 * progress dialog pd and starts the thread. run asks EndUserApi for a code and, on success, posts
 * MSG_VERIFYCODE. onHandleMessage then opens InputVerify on the UI thread, reusing this screen's
 * intent with the number added. The title switches to change-mobile wording when the session
 * already has a mobile.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.TurboRadioApplication;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.common.ValidationUtil;

public class UserBinderMobile extends TRActivity implements Runnable {
	ProgressDialog pd;
	private String mobile;
	TextView tvTitle;
	Button btnOver,btnClearMobile,btnNext;
	EditText etInputMobile;
	protected TRCacheManager mCache;
	protected static final String REGESTER_GET_VERIFY_TYPE = "0";

	private final int MSG_VERIFYCODE = 11;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared cache manager is static and is filled from the application object on first
		// use, so later screens reuse the same instance.
		if (TRCacheManager.manager == null) {
			TurboRadioApplication app = (TurboRadioApplication) getApplicationContext();
			TRCacheManager.manager = app.getCache();
		}
		mCache = TRCacheManager.manager;
		setContentView(R.layout.setting_input_mobile);

		etInputMobile = (EditText) findViewById(R.id.et_user_input_mobile);

		btnNext = (Button) findViewById(R.id.btn_user_next);
		btnNext.setOnClickListener(this);
		
		btnClearMobile =  (Button) findViewById(R.id.btn_clear_mobile);
		btnClearMobile.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title_bind_mobile);
		// A session mobile counts as absent when it is null, empty or the literal text "null".
		if(!"null".equals(Global.session.mobile)&&Global.session.mobile!=null
				&&!"".equals(Global.session.mobile)){
			tvTitle.setText(getResources().getString(R.string.user_title_change_mobile));
		}
		
		//bindType = 5 时使用返回按钮
		int mode = getIntent().getIntExtra("bindType", 0);
		// Either button is made visible and wired to onClick. Its id falls through to the default
		// branch, which hands it to super.onClick.
		if(mode == BIND_TYPE_USER_CENTER){
			btnOver = (Button) findViewById(R.id.btn_over_return);
		}else{
		    btnOver = (Button) findViewById(R.id.btn_over);
		}
		
		btnOver.setVisibility(View.VISIBLE);
		btnOver.setOnClickListener(this);
		
		setEditTextInputListener(etInputMobile, btnClearMobile,8,null);
		ImageView iv = (ImageView) findViewById(R.id.iv_arrow);
		iv.setAlpha(80);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_user_next:
				etInputMobile.setError(null);
					// The number goes into a field because onHandleMessage reads it later, after
					// the worker thread finishes.
					mobile = etInputMobile.getText().toString().trim();
					if ("".equals(mobile)) {
						etInputMobile.setError(getResources().getText(
								R.string.hotel_mobile_no_null));
						break;
					}
					if (!ValidationUtil.isMobileNO(mobile)) {
						etInputMobile.setError(getResources().getText(
								R.string.hotel_mobile_nocorrect));
						break;
					}
	
					// pd must be set before the thread starts, because run cancels it on every
					// failure path.
					pd = doShowProgress(R.string.msg_loading);
					Thread thread = new Thread(this);
					thread.start();
				
				break;
			case R.id.btn_clear_mobile:
				
				etInputMobile.setText(null);
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_VERIFYCODE == msg.what) {
			// Reusing the launching intent carries its extras, such as bindType, on to InputVerify
			// along with the mobile.
			Intent intent = getIntent();
			intent.putExtra("mobile", mobile);		
			intent.setClass(this, InputVerify.class);
			startActivity(intent);
			activities.add(this);
			// On success the dialog closes only here, after the next screen is started.
			pd.cancel();
		} else {
			super.onHandleMessage(msg);
		}
	}


	@Override
	public void run() {
		try {
			UserSession us = mCache.session;
			// REGESTER_GET_VERIFY_TYPE ("0") is sent as the code type, with the session user id
			// and the number re-read from the field.
			EndUserApi.VerifyCode vc = EndUserApi.getVerifyCode(
					UserSession.userid,etInputMobile.getText().toString()
						.trim(), REGESTER_GET_VERIFY_TYPE);
			// The info message is shown for both outcomes before the branch below decides what to
			// do next.
			doShowInfo(vc != null && vc.isSuccess() ? R.string.setting_verify_1
					: R.string.setting_verify_2);
			// 显示验证码输入界面
			if (vc != null && vc.isSuccess()) {
				Message msg = handler.obtainMessage(MSG_VERIFYCODE);
				// The VerifyCode travels in the message data bundle under "data".
				msg.getData().putSerializable("data", vc);
				handler.sendMessage(msg);
			} else {
				pd.cancel();
			}
		} catch (TRException e) {
			e.printStackTrace();
			// The dialog is cancelled before handleServerError runs, so a server error never
			// leaves it on screen.
			pd.cancel();
			handleServerError(e);
		}
	}

}
