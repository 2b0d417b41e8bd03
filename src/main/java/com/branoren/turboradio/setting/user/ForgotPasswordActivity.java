/*
 * First step of password recovery. doVerify checks the user id and mobile number locally, then
 * asks EndUserApi for a verification code on a worker thread with the forget flag "1". On success
 * the result travels through the handler as MSG_VERIFYCODE, and onHandleMessage reuses this
 * screen's intent to start ResetPasswordActivity with the code attached. The verify button stays
 * dimmed and unclickable until isUserIdHasContent and isMobileHasContent are both true.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.ValidationUtil;

public class ForgotPasswordActivity extends TRActivity {

	/**
	 * When a result for this request code arrives and the user is logged in, onActivityResult
	 * closes this screen. It has the same value as MSG_VERIFYCODE, but it is a request code, not a
	 * message type.
	 */
	static final int REQ_RESET = 10;

	EditText etUserid, etMobile;
	Button btnVerify, btnClearUsername, btnClearMobile;
	
	/**
	 * Message type posted from the worker thread when a code was issued; onHandleMessage handles
	 * it and passes every other type to the parent.
	 */
	static final int MSG_VERIFYCODE=10;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_forget_password);
		initContent();
	}

	protected void initContent() {
		findViewById(R.id.close).setOnClickListener(this);
		btnVerify = (Button) findViewById(R.id.verify);
		btnVerify.setOnClickListener(this);
		etUserid = (EditText) findViewById(R.id.userid);
		etMobile = (EditText) findViewById(R.id.register_mobile);
		
		btnClearUsername = (Button) findViewById(R.id.btn_clear_username);
		btnClearMobile = (Button) findViewById(R.id.btn_clear_mobile);
		btnClearUsername.setOnClickListener(this);
		btnClearMobile.setOnClickListener(this);
		TextView tvNotify = (TextView) findViewById(R.id.tv_show_notify);
		String strText = getResources().getString(R.string.user_notify_no_binding_mobile);
		SpannableStringBuilder style = new SpannableStringBuilder(strText);
		// Colours characters 33 to 48 of the notice string; the offsets are fixed, so setSpan
		// throws if that string becomes shorter than 49 characters.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_text_color_long)), 33, 49, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvNotify.setText(style);
		setEditTextInputListener(etUserid, btnClearUsername, TYPE_USER_ID, null);
		setEditTextInputListener(etMobile, btnClearMobile, TYPE_CONFIRM_MOBILE, null);
		// Starts at alpha 80 of 255 and unclickable; verifyBtnStatus restores full alpha once both
		// fields have content.
		btnVerify.getBackground().setAlpha(80);
		btnVerify.setClickable(false);
	}

	@Override
	protected void verifyBtnStatus() {
		// The alpha, clickability and redraw change only on a real state change, so repeated calls
		// with the same state do nothing here.
		if (isUserIdHasContent && isMobileHasContent) {
			if (!btnVerify.isClickable()) {
				btnVerify.getBackground().setAlpha(255);
				btnVerify.setClickable(true);
				btnVerify.invalidate();
			}
		} else {
			if (btnVerify.isClickable()) {
				btnVerify.getBackground().setAlpha(80);
				btnVerify.setClickable(false);
				btnVerify.invalidate();
			}
		}
		super.verifyBtnStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_clear_username:
			// Clearing the field also removes any error message shown on it.
			etUserid.setText(null);
			etUserid.setError(null);
			break;
		case R.id.btn_clear_mobile:
			etMobile.setText(null);
			etMobile.setError(null);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if(MSG_VERIFYCODE==msg.what){
			System.out.println("ForgetPasswordActivity.onHandleMessage----->");
			Intent intent=getIntent();
			// The VerifyCode travels in the message bundle under data and goes into the intent
			// under the same key.
			EndUserApi.VerifyCode vc=(EndUserApi.VerifyCode)msg.getData().getSerializable("data");
			intent.putExtra("data", vc);
			// getIntent() reuses the intent that opened this screen, so its extras also reach
			// ResetPasswordActivity; this screen is not finished and stays beneath it.
			intent.setClass(ForgotPasswordActivity.this , ResetPasswordActivity.class);
			startActivity(intent);
			
			System.out.println("this.getClass().getName():---->"+this.getClass().getName());
			activities.add(ForgotPasswordActivity.this);
			
			
			System.out.println("activities.size():---->"+activities.size());
			
		}else {
			super.onHandleMessage(msg);
		}
	}
	

	/**
	 * Checks in order: empty user id, validateUserid (a nonzero result is a string resource shown
	 * as the error), empty mobile, then mobile format. The first failure marks its field and
	 * stops, and the request thread starts only when every check passes.
	 */
	public void doVerify(View view) {
		code = null;
		etUserid.setError(null);
		final String username = etUserid.getText().toString().trim();
		final String mobile =etMobile.getText().toString().trim();
		
		if ("".equals(username)) {
			etUserid.setFocusable(true);
			etUserid.setError(getText(R.string.v_required));
			return;
		}
		
		int error = EndUserApi.validateUserid(username);
		if (error != 0) {
			etUserid.setFocusable(true);
			etUserid.setError(getText(error));
			return;
		}
		if("".equals(mobile)){
			etMobile.setFocusable(true);
			etMobile.setError(getResources().getText(R.string.hotel_mobile_no_null));
			return;
		}
		if (!ValidationUtil.isMobileNO(mobile)) {
			 etMobile.setFocusable(true);
			 etMobile.setError(getResources().getText(R.string.hotel_mobile_nocorrect));
		}else {
			// The dialog is dismissed in finally, so it closes whether the call succeeds, returns
			// a failed result or throws.
			final ProgressDialog pd = doShowProgress(R.string.msg_loading);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// userid, mobile, isforget param
						EndUserApi.VerifyCode vc = EndUserApi.getVerifyCode(username, mobile, "1");
						// A null result counts as failure and shows setting_verify_2; only a
						// successful result moves on to the reset screen.
						doShowInfo(vc != null && vc.isSuccess() ? R.string.setting_verify_1 : R.string.setting_verify_2);
						if(vc != null && vc.isSuccess()){
							Message msg=handler.obtainMessage(MSG_VERIFYCODE);
							msg.getData().putSerializable("data", vc);
							handler.sendMessage(msg);
						}
					} catch (final TRException e) {
						// The failure is recorded in isError and errorMsg before handleServerError
						// reports it.
						isError = true;
						errorMsg = e.getMessage();
						handleServerError(e);
					} finally {
						pd.dismiss();
					}
				}
			}).start();
		}
	}
	
	private boolean isError = false;
	private String errorMsg;
	@Override
	public void doClose(View view) {
		finish();
	}
	

	public void doReset(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code skips the check; the parent's handling runs in every case.
		if (REQ_RESET == requestCode) {
			if (Global.hasLogin()) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
