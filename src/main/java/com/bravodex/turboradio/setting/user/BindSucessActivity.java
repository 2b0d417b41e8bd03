/*
 * Shows the bind-success screen. The mobile number from the intent is stored in Global.session,
 * saved through TRCacheManager and shown formatted, and the finish button returns result 10001.
 */
package com.bravodex.turboradio.setting.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;

/**
 * 手机绑定成功
 * 
 */
public class BindSucessActivity extends TRActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_binding_mobile);
		(findViewById(R.id.btn_over)).setOnClickListener(this);
		TextView tvShowBindSucess = (TextView)findViewById(R.id.tv_show_bind_sucess);
		String mobile = getIntent().getStringExtra("mobile");
		Global.session.mobile =mobile;
		
		//重新更新用户信息
		TRCacheManager.manager.setUser(Global.session);
		// Needs at least 7 characters; e.g. 12345678901 becomes 123-4567-8901. The stored session
		// keeps the unformatted number.
		mobile = mobile.substring(0, 3)+"-"+mobile.substring(3, 7)+"-"+mobile.substring(7);
	    String showMoble = String.format(getResources().getString(R.string.user_notity_mobile_bind_sucess),mobile);
		tvShowBindSucess.setText(showMoble);
		
	}

	@Override
	public void onClick(View v) {
		
		this.setResult(10001);	
		this.finish();
		
	}

	/**
	 * The empty body swallows Back, so the finish button is the only way out.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
