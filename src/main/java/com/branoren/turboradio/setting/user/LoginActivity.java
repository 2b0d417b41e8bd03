/*
 * Drives the sign-in screen: user id and password fields, a login button that stays dimmed until
 * both fields have content, and two linked options for saving the password and logging in
 * automatically. initContent reads the static UserSession right after calling
 * TRCacheManager.manager.getUser(), and uses it to prefill the fields and set the checkmarks. A
 * login tap validates the input on the calling thread, then runs EndUserApi.login on a worker
 * thread. On success the UserSession fields and cache are updated, and a MSG_LOGIN message reaches
 * onHandleMessage, which returns RESULT_OK and closes the screen. Signup and password recovery are
 * opened for a result, and this screen closes after them if a login is in place.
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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;

public class LoginActivity extends TRActivity {
	/**
	 * The what code of the Message posted by doLogin(String, String); arg1 is 1 on success and 0
	 * when login returns no session.
	 */
	protected static final int MSG_LOGIN = 100;
	/**
	 * Request codes for the recovery and signup screens; onActivityResult treats both the same
	 * way.
	 */
	static final int REQ_FORGETPWD = 10;
	static final int REQ_REGISTER = 11;
	Button btnClearUsername, btnLogin, btnRegister, btnClearPassword;
	ImageView ibAutoLogin,ibSavePWD;
	EditText etUserid, etPWD;
	/**
	 * These are local choices from the two check rows; they are copied into UserSession only after
	 * a successful login.
	 */
	private boolean isAutoLogin = false;
	private boolean isSavePWD = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login);
		initContent();
	}

	protected void initContent() {
		findViewById(R.id.close).setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.reg);
		btnRegister.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(this);
		// The button starts dimmed (alpha 80 of 255) and unclickable; verifyBtnStatus restores it
		// once both fields have content.
		btnLogin.getBackground().setAlpha(80);
		btnLogin.setClickable(false);
		findViewById(R.id.forgotpwd).setOnClickListener(this);
		btnClearUsername = (Button) findViewById(R.id.btn_clear_username);
		btnClearPassword = (Button) findViewById(R.id.btn_clear_password);
		btnClearUsername.setOnClickListener(this);
		btnClearPassword.setOnClickListener(this);
		etUserid = (EditText) findViewById(R.id.userid);
		etPWD = (EditText) findViewById(R.id.password);
		setEditTextInputListener(etPWD, btnClearPassword, TYPE_PASSWORD, null);
		setEditTextInputListener(etUserid, btnClearUsername, TYPE_USER_ID, null);

		ibAutoLogin = (ImageView) findViewById(R.id.ib_checkBox_login);
		ibSavePWD = (ImageView) findViewById(R.id.ib_checkBox_password);
		findViewById(R.id.ll_auto_login).setOnClickListener(this);
		findViewById(R.id.ll_save_pwd).setOnClickListener(this);
		// This is called before UserSession is read below, so the static fields reflect the cached
		// user.
		TRCacheManager.manager.getUser();

		// The fields are prefilled when either option was on; with both off they stay empty.
		if(UserSession.isAutoLogin || UserSession.isSavePwd){
			etPWD.setText(UserSession.password);
			etUserid.setText(UserSession.userid);
		}
		ibSavePWD.setImageDrawable(getResources().getDrawable(
				UserSession.isSavePwd ? R.drawable.check : R.drawable.uncheck));
		ibAutoLogin
				.setImageDrawable(getResources().getDrawable(
						UserSession.isAutoLogin ? R.drawable.check
								: R.drawable.uncheck));
		isAutoLogin = UserSession.isAutoLogin;
		isSavePWD = UserSession.isSavePwd;

	}

	/**
	 * Toggles save-password and keeps the rule that auto-login is on only while save-password is
	 * on. For example, with both on, a tap turns both off.
	 */
	public void doSavePWD() {
		System.out.println("doSavePWD");
		isSavePWD = !isSavePWD;
		ibSavePWD.setImageDrawable(getResources().getDrawable(isSavePWD ? R.drawable.check :  R.drawable.uncheck));
		if (!isSavePWD){
			isAutoLogin = isSavePWD;
			ibAutoLogin.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
		}

	}

	/**
	 * Toggles auto-login. Turning it on also forces save-password on; turning it off leaves
	 * save-password as it was.
	 */
	public void doAutoLogin() {
		System.out.println("doAutoLogin");
		isAutoLogin = !isAutoLogin;
		ibAutoLogin.setImageDrawable(getResources().getDrawable(isAutoLogin ? R.drawable.check : R.drawable.uncheck));
		if (isAutoLogin) {
			ibSavePWD .setImageDrawable(getResources().getDrawable(R.drawable.check));
			isSavePWD  = true;
		}

	}

	/**
	 * Reacts to the content flags kept by TRActivity. Alpha and clickability change only when the
	 * state actually changes, so repeated keystrokes don't re-invalidate the button.
	 */
	@Override
	protected void verifyBtnStatus() {
		System.out.println("isUserIdHasContent:" + isUserIdHasContent
				+ "::isPasswordHasContent:" + isPasswordHasContent);
		if (isUserIdHasContent && isPasswordHasContent) {
			if (!btnLogin.isClickable()) {
				btnLogin.getBackground().setAlpha(255);
				btnLogin.setClickable(true);
				btnLogin.invalidate();
			}
		} else {
			if (btnLogin.isClickable()) {
				btnLogin.getBackground().setAlpha(80);
				btnLogin.setClickable(false);
				btnLogin.invalidate();
			}
		}
		super.verifyBtnStatus();
	}
	@SuppressWarnings("unused")
	protected void doRegister(View v) {
		Intent intent = getIntent();
		intent.setClass(this, SignupActivity.class);
		startActivityForResult(intent, REQ_REGISTER);
	}

	@Override
	public void onClick(View v) {
		// The clear buttons empty the field and drop any validation error. Other views, such as
		// close, login, register and forgot password, go to TRActivity.onClick.
		switch (v.getId()) {
		case R.id.btn_clear_username:
			etUserid.setText(null);
			etUserid.setError(null);
			break;
		case R.id.btn_clear_password:
			etPWD.setText(null);
			etPWD.setError(null);
			break;

		case R.id.ll_save_pwd:
			doSavePWD();
			break;
		case R.id.ll_auto_login:
			doAutoLogin();
			break;
		default:
			super.onClick(v);
			break;
		}
	}


	@SuppressWarnings("unused")
	protected void doForgotPWD(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ForgotPasswordActivity.class);
		startActivityForResult(intent, REQ_FORGETPWD);
	}

	/**
	 * 登录：校验输入，通过后在子线程中提交登录请求
	 * 
	 * @param v
	 */
	protected void doLogin(View v) {
		// The dialog is shown before validation, so every path below must dismiss it: directly on
		// error, or in the worker thread after the request.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		
		etUserid.setError(null);
		etPWD.setError(null);
		
		// Both inputs are trimmed; for example " bob " is sent as "bob".
		final String userid = etUserid.getText().toString().trim();
		final String pwd = etPWD.getText().toString().trim();

		boolean hasError = false;
		
		// Both fields are checked even if the first one fails, so both errors can show at once. A
		// validator result of 0 means valid; any other value is a string resource id shown as the
		// error.
		if ("".equals(userid)) {
			etUserid.setError(getText(R.string.v_required));
			hasError = true;
		} else {
			int error = EndUserApi.validateUserid(userid);
			if (error != 0) {
				etUserid.setError(getText(error));
				hasError = true;
			}
		}
		
		if ("".equals(pwd)) {
			etPWD.setError(getResources().getString(R.string.setting_login_pwd));
			hasError = true;
		} else {
			int error = EndUserApi.validatePwd(pwd);
			if (error != 0) {
				etPWD.setError(getText(error));
				hasError = true;
			}
		}

		if (hasError) {
			pd.dismiss();
		} else {
			// The request runs off the calling thread; userid and pwd are final copies, so later
			// edits don't change what is sent.
			new Thread(new Runnable() {
				public void run() {
					doLogin(userid, pwd);
					pd.dismiss();
				}
			}).start();
		}

	}

	/**
	 * Runs on the worker thread. A TRException goes to handleServerError and no message is sent,
	 * so the screen stays open.
	 */
	protected void doLogin(String userid, String pwd) {
		try {
			Message msg = new Message();
			msg.what = MSG_LOGIN;

			final UserSession session = EndUserApi.login(userid, pwd);
			// A null session gives arg1 0, which doShowResult ignores, so the screen stays open.
			if (session == null) {
				msg.arg1 = 0;
			} else {
				UserSession.userid = userid;
				// With either option on, the credentials and flags are stored; otherwise both
				// flags are off and the password is cleared. For example, with both off and userid
				// "bob", isSavePwd becomes false, password becomes "", and userid is set back to
				// "bob" by the assignment below.
				if(isSavePWD||isAutoLogin){
					UserSession.isAutoLogin=isAutoLogin;
					UserSession.isSavePwd=isSavePWD?true:false;
					UserSession.password=pwd;
					UserSession.userid=userid;
				}else{
					UserSession.isAutoLogin=false;
					UserSession.isSavePwd=false;
					UserSession.password="";
					UserSession.userid="";
				}
				UserSession.userid = userid;
				
				
				// The returned session is kept in the cache and persisted through setUser.
				mCache.session=session;
				mCache.setUser(session);
				
				msg.arg1 = 1;

				doShowInfo(R.string.msg_login_ok);

			}
			handler.sendMessage(msg);

		} catch (TRException e) {
			handleServerError(e);
		}

	}
	@Override
	protected void onHandleMessage(Message msg) {
		// Only MSG_LOGIN is handled here; every message still goes on to TRActivity.
		if (msg.what == MSG_LOGIN) {
			doShowResult(msg);
		}
		super.onHandleMessage(msg);
	}

	protected void doShowResult(Message msg) {
		// An arg1 of 1 means success: the caller gets RESULT_OK, with this screen's incoming
		// extras copied back.
		if (1 == msg.arg1) {

			Intent result = new Intent();
			result.putExtras(getIntent());
			setResult(RESULT_OK, result);
			finish();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("LoginActivity.onActiviyResult"
				+ "---------------->" + "Global.hasLogin():"
				+ Global.hasLogin());

		// Returning from signup or password recovery with a login in place closes this screen too,
		// whatever the request or result code.
		if (Global.hasLogin()) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause() {
		// This only logs, and only when the screen was launched with the isComeCancellation extra
		// set; no other state changes.
		if(getIntent()
				.getBooleanExtra("isComeCancellation", false)){
			System.out.println("LoginActivity.onPause:--->");
		}
		super.onPause();
	}
	
}
