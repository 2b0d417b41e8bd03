/*
 * Runs account registration: user id, password and confirmation fields, an agreement check that
 * starts checked, and a register button that stays dimmed until all three fields have content.
 * doRegister validates on the calling thread and does nothing further while the agreement is
 * unchecked. Otherwise it calls EndUserApi.register on a worker thread. A returned session is
 * stored with an empty mobile in both the cache and Global.session; then MSG_GO_BIND_MOBILE is
 * sent and the screen finishes.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.setting.about.AboutUs;

public class SignupActivity extends TRActivity {
	Button btnRegister, btnClearUsername, btnClearPassword,
			btnClearConfirmPassword;
	EditText etUserid, etPwd, etPwd2;
	ImageButton ibCheck;
	TextView tvGoRead;
	/**
	 * Mirrors the agreement image; doRegister sends the request only while this is true.
	 */
	private boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_register);
		initContent();
	}

	protected void initContent() {
		findViewById(R.id.close).setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(this);
		btnRegister.getBackground().setAlpha(80);
		btnRegister.setClickable(false);
		etUserid = (EditText) findViewById(R.id.userid);
		etPwd = (EditText) findViewById(R.id.password);
		etPwd2 = (EditText) findViewById(R.id.password2);

		tvGoRead = (TextView) findViewById(R.id.tv_go_read);
		ibCheck = (ImageButton) findViewById(R.id.ib_checkBox);
		// Starts checked, matching isCheck as set below.
		ibCheck.setImageDrawable(getResources().getDrawable(R.drawable.check));
		isCheck = true;
		btnClearUsername = (Button) findViewById(R.id.btn_clear_username);
		btnClearPassword = (Button) findViewById(R.id.btn_clear_password);
		btnClearConfirmPassword = (Button) findViewById(R.id.btn_clear_confirm_password);
		
		btnClearUsername.setOnClickListener(this);
		btnClearPassword.setOnClickListener(this);
		btnClearConfirmPassword.setOnClickListener(this);
		tvGoRead.setOnClickListener(this);
		ibCheck.setOnClickListener(this);
		
		// Adds the underline flag on top of the existing paint flags, so the link keeps its other
		// styling.
		tvGoRead.getPaint().setFlags(tvGoRead.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// Passing btnRegister lets TRActivity's listener tie field content to this button;
		// verifyBtnStatus reads the three flags it maintains.
		setEditTextInputListener(etUserid, btnClearUsername, TYPE_USER_ID, btnRegister);
		setEditTextInputListener(etPwd, btnClearPassword, TYPE_PASSWORD, btnRegister);
		setEditTextInputListener(etPwd2, btnClearConfirmPassword, TYPE_CONFIRM_PASSWORD, btnRegister);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_clear_username:
			etUserid.setText(null);
			etUserid.setError(null);
			// The content flag is reset directly along with the text.
			isUserIdHasContent = false;
			break;
		case R.id.btn_clear_password:
			etPwd.setText(null);
			etPwd.setError(null);
			isPasswordHasContent = false;
			break;
		case R.id.btn_clear_confirm_password:
			etPwd2.setText(null);
			etPwd2.setError(null);
			isConfirmHasContent = false;
			break;
		case R.id.ib_checkBox:
			if(isCheck){
				ibCheck.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
				isCheck = false;
			}else {
				ibCheck.setImageDrawable(getResources().getDrawable(R.drawable.check));
				isCheck = true;
			}
			break;

		case R.id.tv_go_read:
			// Reuses this screen's intent, so its extras go to AboutUs along with INDEX 4.
			intent = getIntent();
			intent.setClass(this, AboutUs.class);
			intent.putExtra(AboutUs.INDEX, 4);
			startActivity(intent);
			break;

		default:
			super.onClick(v);
			break;
		}

	}

	@SuppressWarnings("unused")
	protected void doRegister(View view) {
		
		etUserid.setError(null);
		etPwd.setError(null);
		etPwd2.setError(null);

		// Only the user id is trimmed; the passwords are compared and sent as typed.
		final String userid = etUserid.getText().toString().trim();
		final String password = etPwd.getText().toString();
		String password2 = etPwd2.getText().toString();
		boolean hasError = false;

		// Each failing field calls requestFocus, so focus ends on the last one. For example, an
		// empty user id plus mismatched passwords leaves focus on the confirmation field. An
		// invalid id always shows v_userid rather than the validator's code.
		if ("".equals(userid)) {
			etUserid.setError(getText(R.string.v_required));
			etUserid.requestFocus();
			hasError = true;
		} else {
			int error = EndUserApi.validateUserid(userid);
			if (error != 0) {
				etUserid.setError(getText(R.string.v_userid));
				etUserid.requestFocus();
				hasError = true;
			}
		}
		if ("".equals(password)) {
			etPwd.setError(getText(R.string.v_required));
			etPwd.requestFocus();
			hasError = true;
		} else {
			int err = EndUserApi.validatePwd(password);
			if (err != 0) {
				hasError = true;
				etPwd.setError(getResources().getText(err));
				etPwd.requestFocus();
			}
		}

		if ("".equals(password2)) {
			etPwd2.setError(getText(R.string.v_required));
			etPwd2.requestFocus();
			hasError = true;
		}

		// This runs after the empty check, so a mismatch message replaces the required one.
		if (!password.equals(password2)) {
			etPwd2.setError(getText(R.string.v_pwd2));
			etPwd2.requestFocus();
			hasError = true;
		}

		if (!hasError) {

			// If all fields are valid but the agreement is unchecked, only a notice is shown and
			// no request is made.
			if(!isCheck){
				this.doShowInfo(R.string.user_notity_read_article);
			}else{
				final ProgressDialog pd = doShowProgress(R.string.msg_loading);
				new Thread(new Runnable() {// 启动子线程请求数据

							public void run() {
								try {
									UserSession session = EndUserApi.register(
											userid, password);

									// If register returns null, nothing is stored, but the bind
									// message and finish below still run.
									if (session != null) {
										// A cache session is created if none exists, before its
										// mobile is cleared.
										if(mCache.session==null){
											mCache.session= new UserSession();
										}
										
										UserSession.userid=userid;
										UserSession.password=password;
										UserSession.sessionId =UserSession.sessionId;
										mCache.session.mobile="";
										Global.session.mobile = "";
										mCache.setUser(session);
									}

									// Reached on any result that doesn't throw; a TRException
									// skips this and finish, leaving the screen open.
									handler.sendEmptyMessage(MSG_GO_BIND_MOBILE);
									
									finish();
								} catch (TRException e) {
									handleServerError(e);
								}
								pd.dismiss();
							}
						}).start();
			}
		}
	}

	@Override
	protected void verifyBtnStatus() {
		// Unlike the login screen, alpha and clickability are reset on every call, not only when
		// the state changes.
		if (isConfirmHasContent && isPasswordHasContent && isUserIdHasContent) {
			btnRegister.getBackground().setAlpha(255);
			btnRegister.setClickable(true);
		} else {
			btnRegister.getBackground().setAlpha(80);
			btnRegister.setClickable(false);
		}
		super.verifyBtnStatus();
	}
}
