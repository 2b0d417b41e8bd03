/*
 * Runs the forgot-password step. The user enters a user ID and a mobile number, and the verify
 * button turns on only while both fields have content. doVerify validates them and asks EndUserApi
 * for a verification code on a worker thread. A successful reply reaches the UI thread as
 * MSG_VERIFYCODE, whose handler reuses this activity's intent to open ResetPasswordActivity with
 * the returned VerifyCode. Server errors go to BaseActivity.handleServerError.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.common.BaseActivity;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.ValidationUtil;

/**
 * 忘记密码界面
 * 
 */
public class ForgotPasswordActivity extends TRActivity {

	/**
	 * Both constants are 10 but are used apart: one is a Message what value, the other a request
	 * code.
	 */
	static final int MSG_VERIFYCODE = 10;
	static final int REQ_RESET = 10;

	EditText etUserid, etMobile;
	Button btnVerify, btnClearUsername, btnClearMobile;

	private String code;

	private String errorMsg;

	private boolean isError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_forget_password);

		initContent();
	}

	protected void initContent() {
		this.findViewById(R.id.close).setOnClickListener(this);
		(btnVerify = (Button) findViewById(R.id.verify)).setOnClickListener(this);
		etUserid = (EditText) findViewById(R.id.userid);
		etMobile = (EditText) findViewById(R.id.register_mobile);
		btnClearUsername = (Button) findViewById(R.id.btn_clear_username);
		btnClearMobile = (Button) findViewById(R.id.btn_clear_mobile);
		btnClearUsername.setOnClickListener(this);
		btnClearMobile.setOnClickListener(this);

		TextView tvNotify = (TextView) findViewById(R.id.tv_show_notify);
		String strText = getResources().getString(R.string.user_notify_no_binding_mobile);
		SpannableStringBuilder style = new SpannableStringBuilder(strText);
		// Colours the characters from offset 33 up to 49 of the resource string; the string must
		// be at least 49 characters long or setSpan throws.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_text_color_long)), 33, 49, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvNotify.setText(style);

		setEditTextInputListener(etUserid, btnClearUsername, TYPE_USER_ID, null);
		setEditTextInputListener(etMobile, btnClearMobile, TYPE_CONFIRM_MOBILE, null);
		// Starts dimmed (alpha 80 of 255) and unclickable; verifyBtnStatus turns it on once both
		// fields have content.
		btnVerify.getBackground().setAlpha(80);
		btnVerify.setClickable(false);

	}

	protected void verifyBtnStatus() {
		// The content flags are inherited; the button is only touched when its state actually has
		// to change, avoiding needless invalidate calls.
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

	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the field and its error mark; any other click goes to the base class.
		case R.id.btn_clear_username:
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
		if (MSG_VERIFYCODE == msg.what) {
			System.out.println("ForgetPasswordActivity.onHandleMessage----->");
			Intent intent = getIntent();
			// Passing the same intent keeps the extras this screen was started with and adds the
			// VerifyCode under data.
			EndUserApi.VerifyCode vc = (EndUserApi.VerifyCode) msg.getData().getSerializable("data");
			intent.putExtra("data", vc);
			intent.setClass(this, ResetPasswordActivity.class);
			this.startActivity(intent);
			System.out.println("this.getClass().getName():---->" + this.getClass().getName());
			// Registers this screen in the inherited activities list; it is not finished here.
			activities.add(this);
			System.out.println("activities.size():---->" + activities.size());

		} else {
			super.onHandleMessage(msg);
		}
	}

	public void doVerify(View view) {
		code = null;
		etUserid.setError(null);
		final String username = etUserid.getText().toString().trim();
		final String mobile = etMobile.getText().toString().trim();
		// Checks stop at the first failure in this order: empty user ID, validateUserid (a nonzero
		// result is a string resource used as the error), empty mobile, then
		// ValidationUtil.isMobileNO.
		if ("".equals(username)) {
			etUserid.setFocusable(true);
			etUserid.setError(getText(R.string.v_required));
		} else {
			int error = EndUserApi.validateUserid(username);
			if (error != 0) {
				etUserid.setFocusable(true);
				etUserid.setError(getText(error));
			} else if ("".equals(mobile)) {
				etMobile.setFocusable(true);
				etMobile.setError(getResources().getText(R.string.hotel_mobile_no_null));
			} else if (!ValidationUtil.isMobileNO(mobile)) {
				etMobile.setFocusable(true);
				etMobile.setError(getResources().getText(R.string.hotel_mobile_nocorrect));
			} else {
				// The dialog is dismissed in finally, so it closes after success, after a null or
				// failed reply, and after any exception.
				final ProgressDialog pd = doShowProgress(R.string.msg_loading);
				new Thread(new Runnable() {
					public void run() {
						try {
							EndUserApi.VerifyCode vc = EndUserApi.getVerifyCode(username, mobile, "1");
							// A message is shown in both cases, but only a successful code moves
							// on to the reset screen.
							doShowInfo(vc != null && vc.isSuccess() ? R.string.setting_verify_1 : R.string.setting_verify_2);
							if (vc != null && vc.isSuccess()) {
								Message msg = handler.obtainMessage(MSG_VERIFYCODE);
								msg.getData().putSerializable("data", vc);
								handler.sendMessage(msg);
							}
						} catch (TRException e) {
							// The error state is kept on the activity before the shared
							// server-error handling runs.
							isError = true;
							errorMsg = e.getMessage();
							BaseActivity.handleServerError(e);
						} finally {
							pd.dismiss();
						}
					}
				}).start();
			}
		}
	}

	public void doClose(View view) {
		finish();
	}

	public void doReset(View view) {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen only for REQ_RESET and only when a user is logged in; the base class
		// still receives the result.
		if (REQ_RESET == requestCode && Global.hasLogin()) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
