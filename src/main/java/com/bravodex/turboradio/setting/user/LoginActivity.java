/*
 * Runs the sign-in screen. It restores saved credentials and the two checkbox states from
 * Global.session, and keeps the Login button dimmed until both fields have content. Login first
 * validates the fields locally, then signs in on a worker thread. On success it writes the
 * checkbox choices into Global.session, stores the returned session in the cache and posts
 * MSG_LOGIN, whose handler finishes with RESULT_OK. The register and forgot-password screens are
 * opened for result, and returning from any of them closes this screen if Global.hasLogin() is
 * then true.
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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;

public class LoginActivity extends TRActivity {
	EditText etUserid;
	EditText etPWD;
	Button btnLogin, btnClearUsername, btnClearPassword;
	Button btnRegister;
	ImageView ibAutoLogin, ibSavePWD;
	/**
	 * Working copies of the two checkboxes, seeded from Global.session in initContent. They are
	 * written back only after a successful login, so toggling and then leaving the screen changes
	 * nothing stored.
	 */
	private boolean isAutoLogin = false, isSavePWD = false;
	/**
	 * Request codes for startActivityForResult; onActivityResult does not look at them and decides
	 * only from Global.hasLogin().
	 */
	final static int REQ_FORGETPWD = 10, REQ_REGISTER = 11;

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
		// The button starts at alpha 80 of 255 and unclickable; verifyBtnStatus enables it once
		// both inputs report content.
		btnLogin.getBackground().setAlpha(80);
		btnLogin.setClickable(false);

		findViewById(R.id.forgotpwd).setOnClickListener(this);
		btnClearUsername = (Button) findViewById(R.id.btn_clear_username);
		btnClearPassword = (Button) findViewById(R.id.btn_clear_password);

		btnClearUsername.setOnClickListener(this);
		btnClearPassword.setOnClickListener(this);

		etUserid = (EditText) findViewById(R.id.userid);
		etPWD = (EditText) findViewById(R.id.password);

		this.setEditTextInputListener(etPWD, btnClearPassword,
				TYPE_PASSWORD, null);
		this.setEditTextInputListener(etUserid, btnClearUsername,
				TYPE_USER_ID, null);

		ibAutoLogin = (ImageView) this.findViewById(R.id.ib_checkBox_login);
		ibSavePWD = (ImageView) this.findViewById(R.id.ib_checkBox_password);

		this.findViewById(R.id.ll_auto_login).setOnClickListener(this);
		this.findViewById(R.id.ll_save_pwd).setOnClickListener(this);

		// The return value is unused; the call comes before the Global.session fields below are
		// read.
		TRCacheManager.manager.getUser();

		// Either flag is enough to prefill both fields, so save-password on with auto-login off
		// still fills the password.
		if (Global.session.isAutoLogin || Global.session.isSavePwd) {
			etPWD.setText(Global.session.password);
			etUserid.setText(Global.session.userid);
		}

		ibSavePWD
				.setImageDrawable(getResources().getDrawable(
						Global.session.isSavePwd ? R.drawable.check
								: R.drawable.uncheck));

		ibAutoLogin
				.setImageDrawable(getResources().getDrawable(
						Global.session.isAutoLogin ? R.drawable.check
								: R.drawable.uncheck));
		isAutoLogin = Global.session.isAutoLogin;
		isSavePWD = Global.session.isSavePwd;
	}

	public void doSavePWD() {
		System.out.println("doSavePWD");
		isSavePWD = !isSavePWD;
		ibSavePWD.setImageDrawable(getResources().getDrawable(
				isSavePWD ? R.drawable.check : R.drawable.uncheck));
		// Turning save-password off also forces auto-login off; isSavePWD is false here, so the
		// assignment stores false.
		if (!isSavePWD) {
			isAutoLogin = isSavePWD;
			ibAutoLogin.setImageDrawable(getResources().getDrawable(
					R.drawable.uncheck));
		}
	}

	public void doAutoLogin() {
		System.out.println("doAutoLogin");
		isAutoLogin = !isAutoLogin;
		ibAutoLogin.setImageDrawable(getResources().getDrawable(
				isAutoLogin ? R.drawable.check : R.drawable.uncheck));
		// Turning auto-login on forces save-password on, but turning it off leaves save-password
		// alone. Example: both off, tap auto gives both on, tap auto again gives auto off and save
		// on.
		if (isAutoLogin) {
			ibSavePWD.setImageDrawable(getResources().getDrawable(
					R.drawable.check));
			isSavePWD = true;
		}
	}

	/**
	 * Uses the inherited content flags and acts only on a change of state, checked through
	 * isClickable, so repeated calls do not reset the alpha or redraw.
	 */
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

	protected static final int MSG_LOGIN = 100;

	protected void doRegister(View v) {
		// Reuses the launching intent, so its extras travel on to the signup screen.
		Intent intent = getIntent();
		intent.setClass(LoginActivity.this, SignupActivity.class);
		startActivityForResult(intent, REQ_REGISTER);
	}

	@Override
	public void onClick(View v) {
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

	protected void doForgotPWD(View view) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ForgotPasswordActivity.class);
		startActivityForResult(intent, REQ_FORGETPWD);
	}

	protected void doLogin(View v) {
		// The progress dialog appears before validation; it is dismissed at once on a validation
		// error, otherwise by the worker thread once the login ends.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		etUserid.setError(null);
		etPWD.setError(null);
		final String userid = etUserid.getText().toString().trim();
		final String pwd = etPWD.getText().toString().trim();

		int error;
		boolean hasError = false;

		// Both fields are checked independently, so both errors can show at once. A non-zero
		// return from the validators is used as a string resource id.
		if ("".equals(userid)) {
			etUserid.setError(getText(R.string.v_required));
			hasError = true;
		} else {
			error = EndUserApi.validateUserid(userid);
			if (error != 0) {
				etUserid.setError(getText(error));
				hasError = true;
			}
		}

		if ("".equals(pwd)) {
			// An empty password shows the setting_login_pwd text rather than v_required.
			etPWD.setError(getResources()
					.getString(R.string.setting_login_pwd));
			hasError = true;
		} else {
			error = EndUserApi.validatePwd(pwd);
			if (error != 0) {
				etPWD.setError(getText(error));
				hasError = true;
			}
		}

		if (hasError) {
			pd.dismiss();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// pd.dismiss runs after this returns, including when a TRException was handled
					// inside.
					doLogin(userid, pwd);
					pd.dismiss();
				}
			}).start();
		}
	}

	/**
	 * arg1 is 0 for a null session and 1 for success. On TRException no message is sent, so the
	 * screen stays open.
	 */
	protected void doLogin(String userid, String pwd) {
		try {
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			UserSession session = EndUserApi.login(userid, pwd);

			if (session == null) {
				msg.arg1 = 0;
			} else {
				Global.session.userid = userid;
				// Password and flags are kept only if a box is ticked; otherwise they are blanked.
				// Because userid is set again below, it always ends as the signed-in id, e.g. both
				// boxes off gives the password "" and the userid "bob".
				if (isSavePWD || isAutoLogin) {
					Global.session.isAutoLogin = isAutoLogin;
					Global.session.isSavePwd = isSavePWD ? true : false;
					Global.session.password = pwd;
					Global.session.userid = userid;
				} else {
					Global.session.isAutoLogin = false;
					Global.session.isSavePwd = false;
					Global.session.password = "";
					Global.session.userid = "";
				}
				Global.session.userid = userid;

				// The returned session goes both into mCache.session and through setUser.
				mCache.session = session;
				mCache.setUser(session);
				msg.arg1 = 1;
				doShowInfo(R.string.msg_login_ok);
			}
			// Hands the result from the worker thread to onHandleMessage through the handler.
			handler.sendMessage(msg);
		} catch (TRException e) {
			handleServerError(e);
		}
	}

	protected void onHandleMessage(android.os.Message msg) {
		if (msg.what == MSG_LOGIN) {
			this.doShowResult(msg);
		}
		super.onHandleMessage(msg);
	};

	protected void doShowResult(Message msg) {
		// Only success closes the screen; arg1 0 leaves the form open and shows nothing from here.
		if (1 == msg.arg1) {
			Intent result = new Intent();
			// Copies the extras of the launching intent into the result returned to the caller.
			result.putExtras(this.getIntent());
			setResult(RESULT_OK, result);
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out
				.println("LoginActivity.onActiviyResult---------------->Global.hasLogin():"
						+ Global.hasLogin());
		if (Global.hasLogin()) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		if (this.getIntent().getBooleanExtra("isComeCancellation", false)) {
			System.out.println("LoginActivity.onPause:--->");
		}
		super.onPause();
	}
}
