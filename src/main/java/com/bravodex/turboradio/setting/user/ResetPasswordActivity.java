/*
 * Finishes a password reset started elsewhere. It reads an EndUserApi.VerifyCode from the "data"
 * extra, takes the code and the new password twice, and validates them. A worker thread then calls
 * passwordReset with the extra's mobile, logs in with the new password, updates Global.session,
 * posts MSG_CLOSE and saves the password through TRCacheManager. Every handled message calls
 * clearActivities before the base handling.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;

public class ResetPasswordActivity extends TRActivity {
	EditText etPwd, etPwd2 , etVerifyCode;
	Button btnClearVerify, btnClearPassword, btnClearConfirmPassword;
	EndUserApi.VerifyCode verifyCode;

	ResetPWD data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_reset_password);

		initContent();
	}

	protected void initContent() {
		// The "data" extra is required: without it verifyCode is null and the next line throws
		// NullPointerException.
		verifyCode = (EndUserApi.VerifyCode) getIntent().getSerializableExtra("data");
		data = new ResetPWD();
		data.verifyCode = verifyCode.verifycode;
		data.userid = verifyCode.userid;
		btnClearVerify = (Button) this.findViewById(R.id.btn_clear_verify);
		btnClearPassword = (Button) this.findViewById(R.id.btn_clear_new_password);
		btnClearConfirmPassword = (Button) this.findViewById(R.id.btn_clear_password_confirm);
		
		btnClearVerify.setOnClickListener(this);
		btnClearPassword.setOnClickListener(this);
		btnClearConfirmPassword.setOnClickListener(this);
		this.findViewById(R.id.close).setOnClickListener(this);
		
		etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		etPwd = (EditText) findViewById(R.id.setting_reset_password);
		etPwd2 = (EditText) findViewById(R.id.setting_reset_password2);
		
		this.setEditTextInputListener(etVerifyCode, btnClearVerify, 8, null);
		this.setEditTextInputListener(etPwd, btnClearPassword, 8, null);
		this.setEditTextInputListener(etPwd2, btnClearConfirmPassword, 8, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_verify:
			etVerifyCode.setText(null);
			break;
		case R.id.btn_clear_new_password:
			etPwd.setText(null);
			break;
		case R.id.btn_clear_password_confirm:
			etPwd2.setText(null);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected void onHandleMessage(android.os.Message msg) {
		// Runs for every message, MSG_CLOSE or any other, before the base class handles it.
		this.clearActivities();
		super.onHandleMessage(msg);
	}

	public void onbtnConformClick(View view) throws TRException {

		final String password = etPwd.getText().toString().trim();
		final String password2 = etPwd2.getText().toString().trim();
		final String verify = etVerifyCode.getText().toString().trim();

		int err = 0;
		boolean hasError = false;

		etPwd.setError(null);
		etPwd2.setError(null);
		
		// The else-if chain reports only the first failure among code, emptiness and validity.
		// Example: empty code and empty password show only the code error, and the two empty
		// passwords match, so no mismatch error is set.
		if("".equals(verify)){
			etVerifyCode.setError(getResources().getText(R.string.v_required));
			hasError= true;
			}else if("".equals(password)){
			etPwd.setError(this.getResources().getText(R.string.v_required));
			hasError= true;
			}else{
			err = EndUserApi.validatePwd(password);
			if(err !=  0){
				etPwd.setError(this.getResources().getText(err));
				hasError= true;
			}
		}
		
		// The mismatch check is separate from the chain, so it can add an error to the
		// confirmation field alongside the one above.
		if (!password.equals(password2)) {
			etPwd2.setError(this.getResources().getText(R.string.v_pwd2));
			hasError = true;
		}
		if(!hasError){
			final ProgressDialog pd = this.doShowProgress(R.string.msg_loading);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// If passwordReset throws, the login, session update, close and cache save
						// below are all skipped.
						EndUserApi.passwordReset(data.userid, password,
								etVerifyCode.getText().toString().trim(), verifyCode.mobile);
						// The return value is not used; only userid and password in Global.session
						// are updated next.
						EndUserApi.login(data.userid, password);
						Global.session.userid = data.userid;
						Global.session.password = password;
						Global.session.sessionId = Global.session.sessionId;
						handler.sendEmptyMessage(MSG_CLOSE);
						TRCacheManager.manager.setUserPassword(Global.session);
					} catch (TRException e) {
						handleServerError(e);
					}
					// Reached on both the success and the error path, so the dialog always closes.
					pd.dismiss();
				}
			}).start();
		}
	}
}
