/*
 * Picks a gender for a UserInfoItem with one checkbox: checked stands for UserInfoItem.MALE and
 * unchecked for FEMALE. Those static labels must already be loaded, as UserInfoActivity does,
 * before initView reads MALE. Confirm writes the chosen label into the item and returns RESULT_OK;
 * close returns RESULT_CANCELED.
 */
package com.bravodex.turboradio.setting.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRActivity;

public class UserInfoEdit2Activity extends TRActivity {
	protected CheckBox etValue;
	protected UserInfoItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_editor2);
		initView();
	}

	protected void initView() {
		this.getWindow().getAttributes().width = Global.SIZE.x;
		item = (UserInfoItem) getIntent().getSerializableExtra("data");
		TextView tvName = (TextView) findViewById(R.id.name);
		etValue = (CheckBox) findViewById(R.id.editor);
		tvName.setText(item.name);
		// Any value other than the male label, including null, starts unchecked.
		etValue.setChecked(UserInfoItem.MALE.equals(item.value));
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void doClose(View v) {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	protected void doConfirm(View v) {
		item.value = etValue.isChecked() ? UserInfoItem.MALE
				: UserInfoItem.FEMALE;
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
