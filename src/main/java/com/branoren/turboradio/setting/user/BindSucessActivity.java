/*
 * Confirms a finished mobile binding: it takes the number from the mobile extra, stores it on the
 * global session, saves that session through the cache manager and shows the number grouped in a
 * formatted message. The done button returns result code 10001 and finishes; the back key is
 * overridden to do nothing.
 */
package com.branoren.turboradio.setting.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;

public class BindSucessActivity extends TRActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_binding_mobile);
		findViewById(R.id.btn_over).setOnClickListener(this);
		TextView tvShowBindSucess = (TextView) findViewById(R.id.tv_show_bind_sucess);
		String mobile = getIntent().getStringExtra("mobile");
		Global.session.mobile = mobile;
		TRCacheManager.manager.setUser(Global.session);
		// Needs at least 7 characters; for example 13800001111 is shown as 138-0000-1111.
		mobile = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7);
		tvShowBindSucess.setText(String.format(getResources().getString(R.string.user_notity_mobile_bind_sucess), mobile));
	}

	@Override
	public void onClick(View v) {
		setResult(10001);
		finish();
	}

	@Override
	public void onBackPressed() {
	}

}
