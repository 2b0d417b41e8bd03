/*
 * Shows one saved address passed in the "data" extra and lets the user edit it. The edit view
 * opens UserAddressContentActivity with the same address. When that screen returns RESULT_OK, the
 * returned address replaces the held one and doUpdate redraws the fields. The same result intent
 * is then passed back to this screen's caller.
 */
package com.bravodex.turboradio.setting.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.common.TRActivity;

public class UserAddressViewActivity extends TRActivity{
	protected static final int REQ_EDIT=1;
	UserAddress address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_useraddress_view);
		initContent();
	}
	protected void initContent(){
		address=(UserAddress) getIntent().getSerializableExtra("data");
		findViewById(R.id.edit).setOnClickListener(this);
		doUpdate();
	}

	protected void doUpdate() {
		((TextView)findViewById(R.id.name)).setText(address.name);
		// Shows the mobile alone, or the phone alone when the mobile is null or empty, or both
		// joined by a comma; for example, mobile "A" and phone "B" give "A,B".
		String phone=address.mobile;
		if("".equals(phone) || phone==null){
			phone=address.phone;
		}else{
			if(!"".equals(address.phone) && address.phone!=null){
				phone+=","+address.phone;
			}
		}
		
		((TextView)findViewById(R.id.mobile)).setText(phone );
		((TextView)findViewById(R.id.address)).setText(address.state+address.city+address.district+address.address);
		((TextView)findViewById(R.id.zip)).setText(address.zip);
	}
	
	
	protected void doEdit(View v) {
		Intent intent=new Intent();
		intent.setClass(this,UserAddressContentActivity.class);
		intent.putExtra("data", address);
		startActivityForResult(intent, REQ_EDIT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(REQ_EDIT==requestCode && RESULT_OK==resultCode){
			address=(UserAddress) data.getSerializableExtra("data");
			doUpdate();
			// Forwards the edited address so the caller can refresh as well.
			setResult(RESULT_OK, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
