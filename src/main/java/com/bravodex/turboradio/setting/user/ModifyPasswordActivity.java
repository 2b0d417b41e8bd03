/*
 * Changes the signed-in user's password. doConfirm checks the current, new and confirmation
 * fields, then a worker thread calls passwordUpdate, stores the new password, saves the session
 * through the cache and posts MSG_CLOSE. A server error leaves the screen open.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;

public class ModifyPasswordActivity extends TRActivity {
	protected EditText etPwd, etNewPwd1, etNewPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_modifypassword);

		this.initContent();
	}

	protected void initContent() {
		this.findViewById(R.id.close).setOnClickListener(this);
		this.findViewById(R.id.confirm).setOnClickListener(this);

		ViewGroup vgMain = (ViewGroup) this.findViewById(R.id.main);
		// The fields are taken by child position 1, 3 and 5 of R.id.main, so the layout must keep
		// EditTexts at exactly those indexes.
		etPwd = (EditText) vgMain.getChildAt(1);
		etNewPwd1 = (EditText) vgMain.getChildAt(3);
		etNewPwd2 = (EditText) vgMain.getChildAt(5);
	}

	protected void doConfirm(View v) {
		boolean hasError = false;
		int err;
		etPwd.setError(null);
		etNewPwd1.setError(null);
		etNewPwd2.setError(null);

		CharSequence v_required = this.getResources().getText(
				R.string.v_required);
		CharSequence v_pwd2 = this.getResources().getText(R.string.v_pwd2);

		final String pwd = etPwd.getText().toString();
		final String pwd1 = etNewPwd1.getText().toString();
		String pwd2 = etNewPwd2.getText().toString();

		// The current password is only checked for emptiness, not passed to validatePwd.
		if ("".equals(pwd)) {
			etPwd.setError(v_required);
			hasError = true;
		}

		if ("".equals(pwd1)) {
			etNewPwd1.setError(v_required);
			hasError = true;
		} else {
			err = EndUserApi.validatePwd(pwd1);
			if (err != 0) {
				etNewPwd1.setError(this.getResources().getText(err));
				hasError = true;
			}
		}

		if ("".equals(pwd2)) {
			etNewPwd2.setError(v_required);
			hasError = true;
		}

		// This runs even when the confirmation is empty, so new "abc" with confirm "" shows
		// v_pwd2, which replaces the v_required set just above.
		if (!pwd1.equals(pwd2)) {
			etNewPwd2.setError(v_pwd2);
			hasError = true;
		}

		// Values are not trimmed here, so spaces count as part of the password, unlike
		// LoginActivity.
		if (!hasError) {

			final ProgressDialog pd = this.doShowProgress(R.string.msg_loading);

			new Thread(new Runnable() {
				@Override
				public void run() {
					doUpdate(pwd, pwd1);
					pd.dismiss();
				}
			}).start();
		}
	}

	protected void doUpdate(String pwd, String pwd1) {
		try {
			EndUserApi.passwordUpdate(pwd, pwd1);
			UserSession session = mCache.session;
			UserSession.password = pwd1;
			mCache.setUser(mCache.session);
			// MSG_CLOSE is sent only after both the update and the cache save complete without
			// TRException.
			handler.sendEmptyMessage(MSG_CLOSE);
		} catch (TRException e) {
			handleServerError(e);
		}
	}

}
