/*
 * Edits one text value of the UserInfoItem in the "data" extra, using the item's inputType for the
 * field. Confirm stores the text in the item and validates it. A failure shows the message as the
 * field error and keeps the screen open; a pass returns RESULT_OK with the incoming intent. Close
 * and back return RESULT_CANCELED.
 */
package com.bravodex.turboradio.setting.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.TRActivity;

public class UserInfoEdit1Activity extends TRActivity {
	protected EditText etValue;
	protected UserInfoItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_editor1);
		initView();
	}

	protected void initView() {
		item = (UserInfoItem) getIntent().getSerializableExtra("data");
		TextView tvName = (TextView) findViewById(R.id.name);
		etValue = (EditText) findViewById(R.id.editor);
		etValue.setInputType(item.inputType);
		tvName.setText(item.name);
		etValue.setText(item.value);

		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		return false;
	}

	@Override
	public void doClose(View v) {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	protected void doConfirm(View v) {
		etValue.setError(null);
		item.value = etValue.getText().toString();
		String msg = item.validate();
		if (msg != null) {
			etValue.setError(msg);
		} else {
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
}
