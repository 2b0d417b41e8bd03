/*
 * Runs the registration form: user id, password, confirmation, an agreement checkbox that starts
 * ticked, and an underlined link that opens AboutUs at index 4. The Register button stays dimmed
 * until all three inherited content flags are true. doRegister validates every field and requires
 * the tick, then registers on a worker thread. A non-null session is copied into mCache and saved;
 * in either case MSG_GO_BIND_MOBILE is posted and the screen finishes.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;
import com.bravodex.turboradio.setting.about.AboutUs;

public class SignupActivity extends TRActivity {
	EditText etUserid, etPwd, etPwd2;
	Button btnRegister, btnClearUsername, btnClearPassword,
			btnClearConfirmPassword;
	ImageButton ibCheck;
	TextView tvGoRead;
	
	private boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_register);

		initContent();
	}

	protected void initContent() {

		this.findViewById(R.id.close).setOnClickListener(this);

		btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(this);

		btnRegister.getBackground().setAlpha(80);
		btnRegister.setClickable(false);
		
		etUserid = (EditText) findViewById(R.id.userid);
		etPwd = (EditText) findViewById(R.id.password);
		etPwd2 = (EditText) findViewById(R.id.password2);
		tvGoRead = (TextView) findViewById(R.id.tv_go_read);
		ibCheck = (ImageButton)findViewById(R.id.ib_checkBox);
		
		// The agreement starts ticked, so registration proceeds unless the user unticks it.
		ibCheck.setImageDrawable(getResources()
				.getDrawable(R.drawable.check));
		isCheck = true;
		
		btnClearUsername = (Button) findViewById(R.id.btn_clear_username);
		btnClearPassword = (Button) findViewById(R.id.btn_clear_password);
		btnClearConfirmPassword = (Button) findViewById(R.id.btn_clear_confirm_password);

		btnClearUsername.setOnClickListener(this);
		btnClearPassword.setOnClickListener(this);
		btnClearConfirmPassword.setOnClickListener(this);
		tvGoRead.setOnClickListener(this);
		ibCheck.setOnClickListener(this);

		tvGoRead.getPaint().setFlags(tvGoRead.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线

		this.setEditTextInputListener(etUserid, btnClearUsername,
				TYPE_USER_ID, btnRegister);
		this.setEditTextInputListener(etPwd, btnClearPassword, TYPE_PASSWORD,
				btnRegister);
		this.setEditTextInputListener(etPwd2, btnClearConfirmPassword,
				TYPE_CONFIRM_PASSWORD, btnRegister);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_username:
			etUserid.setText(null);
			etUserid.setError(null);
			// Each clear button resets its content flag directly as well as the text and error.
			isUserIdHasContent = false ;
			break;
		case R.id.btn_clear_password:
			etPwd.setText(null);
			etPwd.setError(null);
			isPasswordHasContent = false ;
			break;
		case R.id.btn_clear_confirm_password:
			etPwd2.setText(null);
			etPwd2.setError(null);	
			isConfirmHasContent = false ;
			break;
		case R.id.ib_checkBox:
			if(isCheck){
				ibCheck.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
				isCheck = false;
			}else{
				ibCheck.setImageDrawable(getResources().getDrawable(R.drawable.check));
				isCheck = true;
			}
			break;
		case R.id.tv_go_read:
			// Reuses the launching intent, so its extras go along to AboutUs together with the
			// index.
			Intent intent = getIntent();
			intent.setClass(SignupActivity.this, AboutUs.class);
			intent.putExtra(AboutUs.INDEX, 4);
			startActivity(intent);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	protected void doRegister(View view) {
		etUserid.setError(null);
		etPwd.setError(null);
		etPwd2.setError(null);
		
		final String userid = etUserid.getText().toString().trim();
		// The user id is trimmed but both passwords are taken as typed.
		final String password = etPwd.getText().toString();
		String password2 = etPwd2.getText().toString();

		int error = 0;
		boolean hasError = false;

		// Every check runs and each failure requests focus, so focus ends on the last failing
		// field. Example: empty user id plus a mismatch leaves focus on etPwd2.
		if ("".equals(userid)) {
			etUserid.setError(getText(R.string.v_required));
			etUserid.requestFocus();
			hasError = true;
		}else{
			error = EndUserApi.validateUserid(userid);
			if (error != 0) {
				// Shows the fixed v_userid text, not the resource id that validateUserid returned.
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
			error = EndUserApi.validatePwd(password);
			if (error != 0) {
				hasError = true;
				etPwd.setError(this.getResources().getText(error));
				etPwd.requestFocus();
			}
		}

		if ("".equals(password2)) {
			etPwd2.setError(getText(R.string.v_required));
			etPwd2.requestFocus();
			hasError = true;
		}

		if (!password.equals(password2)) {
			etPwd2.setError(getText(R.string.v_pwd2));
			etPwd2.requestFocus();
			hasError = true;
		}
		
		if(!hasError){
			// With the agreement unticked, an info message is shown and nothing is sent.
			if(!isCheck){
				doShowInfo(R.string.user_notity_read_article);
			}else{
				final ProgressDialog pd = this.doShowProgress(R.string.msg_loading);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							UserSession session = EndUserApi.register(userid, password);
							// A null session skips caching, but the bind-mobile message and finish
							// below still run.
							if (session != null) {
								// The fields are written on mCache.session, creating it if absent,
								// while setUser receives the session returned by register.
								if (mCache.session == null) {
									mCache.session = new UserSession();
								}
								mCache.session.userid = userid;
								mCache.session.password = password;
								mCache.session.sessionId = Global.session.sessionId;
								mCache.session.mobile = "";
								Global.session.mobile = "";
								mCache.setUser(session);
							}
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

	/**
	 * Unlike LoginActivity, this sets the alpha and clickability on every call, without checking
	 * for a change of state.
	 */
	protected void verifyBtnStatus() {
		if (isConfirmHasContent && isPasswordHasContent && isUserIdHasContent) {
			btnRegister.getBackground().setAlpha(255);
			btnRegister.setClickable(true);
		} else {
			btnRegister.getBackground().setAlpha(80);
			btnRegister.setClickable(false);
		}
		super.verifyBtnStatus();
	};

}
