/*
 * Edits gender for the UserInfoItem received under "data", using a checkbox that means MALE when
 * checked. The window is widened to Global.SIZE.x. Confirm stores MALE or FEMALE and finishes with
 * RESULT_OK, and close finishes with RESULT_CANCELED.
 */
package com.branoren.turboradio.setting.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;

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
		getWindow().getAttributes().width = Global.SIZE.x;
		
		item = (UserInfoItem) this.getIntent()
				.getSerializableExtra("data");
		TextView tvName = (TextView) findViewById(R.id.name);
		etValue = (CheckBox) findViewById(R.id.editor);
		tvName.setText(item.name);
		// The box starts checked only when the value equals MALE, so a null or any other value
		// starts unchecked. MALE must already be set, as UserInfoActivity does.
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
		// The value is always one of the two labels loaded by UserInfoActivity.
		item.value = etValue.isChecked() ? UserInfoItem.MALE : UserInfoItem.FEMALE;
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
