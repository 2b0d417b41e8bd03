/*
 * Picks a date for a UserInfoItem with a DatePicker, reading and writing the value as yyyy-MM-dd
 * through UserInfoItem.sdf. Confirm formats the picked date into the item and returns RESULT_OK;
 * close returns RESULT_CANCELED.
 */
package com.bravodex.turboradio.setting.user;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;

import java.util.Date;

public class UserInfoEdit3Activity extends TRActivity {
	protected DatePicker etValue;
	protected UserInfoItem item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_editor3);
		initView();
	}
	protected void initView(){
		this.getWindow().getAttributes().width=Global.SIZE.x;
		item=(UserInfoItem) getIntent().getSerializableExtra("data");
		TextView tvName=(TextView) findViewById(R.id.name);
		tvName.setText(item.name);
		etValue=(DatePicker) findViewById(R.id.editor);
		try {
			// A value that fails to parse, null included, is ignored, and the picker keeps its own
			// starting date.
			Date d=UserInfoItem.sdf.parse(item.value);
			etValue.updateDate(d.getYear()+1900, d.getMonth(), d.getDate());
		} catch (Exception e) {
		}
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}
	@Override
	public void doClose(View v) {
		setResult(RESULT_CANCELED,getIntent());
		finish();
	}
	protected void doConfirm(View v){
		// This Date constructor counts years from 1900 and months from 0, as DatePicker does for
		// months; for example, 2020, month 4, day 9 gives "2020-05-09".
		item.value=UserInfoItem.sdf.format(new Date(etValue.getYear()-1900,etValue.getMonth(),etValue.getDayOfMonth()));
		setResult(RESULT_OK,getIntent());
		finish();
	}
}
