/*
 * Changes the signed-in user's password. The old password and two copies of the new one are
 * validated on the calling thread, then EndUserApi.passwordUpdate runs on a worker thread. On
 * success the new password is stored in UserSession, the cached session is persisted and MSG_CLOSE
 * is sent; a TRException goes to handleServerError instead.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;

public class ModifyPasswordActivity extends TRActivity {
	protected EditText etPwd, etNewPwd1, etNewPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_modifypassword);
		initContent();
	}

	protected void initContent() {
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		ViewGroup vgMain = (ViewGroup) findViewById(R.id.main);

		// The fields are taken by child position 1, 3 and 5 inside R.id.main, so reordering that
		// layout breaks these casts.
		etPwd = (EditText) vgMain.getChildAt(1);
		etNewPwd1 = (EditText) vgMain.getChildAt(3);
		etNewPwd2 = (EditText) vgMain.getChildAt(5);

	}

	@SuppressWarnings("unused")
	protected void doConfirm(View v) {

		boolean hasError = false;
		etPwd.setError(null);
		etNewPwd1.setError(null);
		etNewPwd2.setError(null);

		final CharSequence v_required = getResources().getText(
				R.string.v_required);
		CharSequence v_pwd2 = getResources().getText(R.string.v_pwd2);

		// Unlike the login screen, passwords are not trimmed here.
		final String pwd = etPwd.getText().toString();
		final String pwd1 = etNewPwd1.getText().toString();
		String pwd2 = etNewPwd2.getText().toString();

		// The old password only needs content; the new one must also pass validatePwd.
		if ("".equals(pwd)) {
			etPwd.setError(v_required);
			hasError = true;
		}

		if ("".equals(pwd1)) {
			etNewPwd1.setError(v_required);
			hasError = true;
		} else {
			int err = EndUserApi.validatePwd(pwd1);
			if (err != 0) {
				etNewPwd1.setError(getResources().getText(err));
				hasError = true;
			}
		}

		if ("".equals(pwd2)) {
			etNewPwd2.setError(v_required);
			hasError = true;
		}

		// This check runs after the empty check, so its message replaces that one. For example,
		// new "abc123" with confirm "" shows the mismatch text, not the required text.
		if (!pwd1.equals(pwd2)) {
			etNewPwd2.setError(v_pwd2);
			hasError = true;
		}

		if (!hasError) {
			final ProgressDialog pd = doShowProgress(R.string.msg_loading);
			new Thread(new Runnable() {
				public void run() {
					doUpdate(pwd, pwd1);
					pd.dismiss();
				}
			}).start();
		}
	}

	protected void doUpdate(String pwd, String pwd1) {
		try {
			// passwordUpdate throws on failure, so the local password and cache are updated only
			// after the server accepts the change.
			EndUserApi.passwordUpdate(pwd, pwd1);
			UserSession userSession=mCache.session;
			UserSession.password=pwd1;
			mCache.setUser(mCache.session);
			handler.sendEmptyMessage(MSG_CLOSE);
		} catch (TRException e) {
			handleServerError(e);
		}

	}

}
