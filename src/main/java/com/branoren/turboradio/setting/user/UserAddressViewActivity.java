/*
 * Shows one address received in the "data" extra and refreshes its views from it. The edit button
 * opens UserAddressContentActivity with that address. When the editor answers RESULT_OK, the
 * returned address replaces the shown one and the same result is passed on to this screen's
 * caller.
 */
package com.branoren.turboradio.setting.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.common.TRActivity;

public class UserAddressViewActivity extends TRActivity{
	protected static final int REQ_EDIT = 1;
	UserAddress address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_useraddress_view);
		initContent();
	}
	protected void initContent() {
		// doUpdate reads fields of this object straight away, so the extra must hold an address.
		this.address=(UserAddress) getIntent().getSerializableExtra("data");
		
		findViewById(R.id.edit).setOnClickListener(this);
		doUpdate();
	}
	protected void doUpdate(){
		((TextView)findViewById(R.id.name)).setText(address.name);
		String phone = address.mobile;
		// The phone line uses mobile when it is set, falls back to phone when it is not, and joins
		// both when both exist, so mobile "A" and phone "B" show as "A,B".
		if("".equals(phone)||phone==null){
			phone=address.phone;
		}else if(!"".equals(address.phone)&&address.phone!=null){
			phone += ","+address.phone;
		}
		((TextView)findViewById(R.id.mobile)).setText(phone);
		((TextView)findViewById(R.id.address)).setText(address.state+address.city+address.district+address.address);
		((TextView)findViewById(R.id.zip)).setText(address.zip);
	}
	/**
	 * Sends the current address under the same "data" key, and the reply arrives in
	 * onActivityResult under REQ_EDIT.
	 */
	protected void doEdit(View v){
		Intent intent = new Intent();
		intent.setClass(this, UserAddressContentActivity.class);
		intent.putExtra("data", address);
		startActivityForResult(intent, REQ_EDIT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(REQ_EDIT==requestCode&&RESULT_OK==resultCode){
			this.address = (UserAddress) data.getSerializableExtra("data");
			doUpdate();
			// The incoming intent is passed on unchanged so the caller also receives the edited
			// address.
			setResult(RESULT_OK, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
