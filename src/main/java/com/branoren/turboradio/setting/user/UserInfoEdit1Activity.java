/*
 * Edits one text value of the UserInfoItem received under "data". It shows the item's name and
 * value and applies the item's inputType to the field. Confirm validates the entry and, if it
 * passes, finishes with RESULT_OK and the launching intent. Close and the back key finish with
 * RESULT_CANCELED.
 */
package com.branoren.turboradio.setting.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.TRActivity;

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
		item = (UserInfoItem) this.getIntent()
				.getSerializableExtra("data");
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is handled here so it also reports RESULT_CANCELED with the launching
			// intent.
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
		// The new text is written into the item before validate runs, because validate reads
		// item.value.
		item.value = etValue.getText().toString();
		String msg = item.validate();
		if (null != msg) {
			// A failed check shows the message on the field and keeps the screen open.
			etValue.setError(msg);
		} else {
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
}
