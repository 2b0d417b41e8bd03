/*
 * Collects a mobile number to bind to the signed-in user and requests a verification code for it.
 * A click on next checks the number locally, shows a progress dialog and starts a thread whose run
 * asks EndUserApi for a code. On success, run posts MSG_VERIFYCODE, and onHandleMessage opens
 * InputVerify with the number and cancels the dialog. On failure or a TRException, run cancels the
 * dialog itself. The pd field is shared by the click, the thread and the handler.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.TurboRadioApplication;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;
import com.bravodex.turboradio.common.ValidationUtil;

public class UserBinderMobile extends TRActivity implements Runnable {

	EditText etInputMobile;

	Button btnNext;

	Button btnClearMobile;

	Button btnOver;

	protected TRCacheManager mCache;

	ProgressDialog pd;

	/**
	 * Passed to EndUserApi.getVerifyCode as its third argument.
	 */
	protected static final String REGESTER_GET_VERIFY_TYPE = "0";

	private final int MSG_VERIFYCODE = 11;

	private String mobile;

	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fills the static cache manager from the application when nothing has set it yet, so
		// mCache reads the same shared instance as other screens.
		if (TRCacheManager.manager == null){
			TurboRadioApplication app = ((TurboRadioApplication) getApplicationContext());
			TRCacheManager.manager = app.getCache();
		}
		
		mCache = TRCacheManager.manager;
		setContentView(R.layout.setting_input_mobile);

		etInputMobile = (EditText) findViewById(R.id.et_user_input_mobile);

		btnNext = (Button) findViewById(R.id.btn_user_next);
		btnNext.setOnClickListener(this);

		btnClearMobile = (Button) findViewById(R.id.btn_clear_mobile);
		btnClearMobile.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title_bind_mobile);

		// The literal "null" is checked as well as null and empty, so a stored "null" string still
		// counts as no bound number and the layout's title is kept.
		if (!"null".equals(Global.session.mobile)
				&& Global.session.mobile != null
				&& !"".equals(Global.session.mobile)) {
			tvTitle.setText(this.getResources().getString(
					R.string.user_title_change_mobile));

		}

		// The bindType extra picks which of the two finish buttons is made visible and wired; the
		// other is left as the layout has it.
		if (getIntent().getIntExtra("bindType", 0) == BIND_TYPE_USER_CENTER){
			btnOver = (Button) findViewById(R.id.btn_over_return);
		} else {
			btnOver = (Button) findViewById(R.id.btn_over);
		}
		btnOver.setVisibility(View.VISIBLE);
		btnOver.setOnClickListener(this);

		setEditTextInputListener(etInputMobile, btnClearMobile, 8, null);
		ImageView iv = (ImageView) findViewById(R.id.iv_arrow);
		// ImageView.setAlpha takes 0 to 255, so 80 draws the arrow mostly transparent.
		iv.setAlpha(80);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_mobile:
			etInputMobile.setText(null);
			break;
		case R.id.btn_user_next:

			// Clears any earlier error before the two checks, so only the current failure shows.
			etInputMobile.setError(null);
			mobile = etInputMobile.getText().toString().trim();
			if ("".equals(mobile)) {
				etInputMobile.setError(getResources().getText(
						R.string.hotel_mobile_no_null));
			} else if (!ValidationUtil.isMobileNO(mobile)) {
				etInputMobile.setError(getResources().getText(
						R.string.hotel_mobile_nocorrect));
			} else {
				// Kept in a field because run and onHandleMessage cancel it on their own paths.
				pd = doShowProgress(R.string.msg_loading);
				Thread thread = new Thread(this);
				thread.start();
			}
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_VERIFYCODE == msg.what) {
			// Reuses the incoming intent, so extras such as bindType travel on to InputVerify
			// along with the new mobile extra.
			Intent intent = getIntent();
			intent.putExtra("mobile", mobile);
			intent.setClass(this, InputVerify.class);
			startActivity(intent);
			activities.add(this);

			pd.cancel();
		} else {
			super.onHandleMessage(msg);
		}
	}

	public void run() {
		try {
			UserSession us = mCache.session;
			// Reads the number again from the field, trimmed as in onClick.
			EndUserApi.VerifyCode vc = EndUserApi.getVerifyCode(us.userid, etInputMobile
					.getText().toString().trim(), REGESTER_GET_VERIFY_TYPE);
			doShowInfo(vc != null && vc.isSuccess() ? R.string.setting_verify_1
					: R.string.setting_verify_2);

			if (vc != null && vc.isSuccess()) {
				Message msg = handler.obtainMessage(MSG_VERIFYCODE);
				msg.getData().putSerializable("data", vc);
				handler.sendMessage(msg);
			} else {
				pd.cancel();
			}
		} catch (TRException e) {
			e.printStackTrace();
			pd.cancel();
			handleServerError(e);
		}

	}

}
