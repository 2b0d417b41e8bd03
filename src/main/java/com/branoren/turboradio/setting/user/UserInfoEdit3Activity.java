/*
 * Edits the birthday of the UserInfoItem received under "data" with a DatePicker. Values are read
 * and written as yyyy-MM-dd through the shared UserInfoItem.sdf. The window is widened to
 * Global.SIZE.x. Confirm stores the picked date and finishes with RESULT_OK, and close finishes
 * with RESULT_CANCELED.
 */
package com.branoren.turboradio.setting.user;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;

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

	protected void initView() {
		getWindow().getAttributes().width = Global.SIZE.x;
		
		final UserInfoItem extendItem = (UserInfoItem) this.getIntent()
				.getSerializableExtra("data");
		item = extendItem;
		TextView tvName = (TextView) findViewById(R.id.name);
		tvName.setText(extendItem.name);
		etValue = (DatePicker) findViewById(R.id.editor);
		try {
			Date d = UserInfoItem.sdf.parse(extendItem.value);
			// Date's getYear counts from 1900, and both Date and DatePicker count months from 0,
			// so "1990-05-20" becomes updateDate(1990, 4, 20).
			etValue.updateDate(d.getYear() + 1900, d.getMonth(), d.getDate());
		} catch (Exception e) {
			// 日期为空或格式不符时保留默认日期
		}
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void doClose(View v) {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	protected void doConfirm(View v) {
		// This reverses the mapping above: picking 1990, month 4, day 20 builds Date(90, 4, 20),
		// which is formatted as "1990-05-20".
		item.value = UserInfoItem.sdf.format(new Date(etValue.getYear() - 1900,
				etValue.getMonth(), etValue.getDayOfMonth()));
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
