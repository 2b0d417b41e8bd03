/*
 * Collects a feedback message, limits its weighted length, and posts it to the server. The
 * InputFilter rejects any edit that would leave a negative remainder. The TextWatcher shows the
 * units left and enables posting only once at least ten units are used. Posting runs
 * SystemApi.feekback on an AsyncTask behind a progress dialog and closes the screen when the
 * server answers "true". Server errors come back as a confirm dialog through
 * internalHandleServerError.
 */
package com.bravodex.turboradio.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SystemApi;
import com.bravodex.turboradio.api.SystemFeekback;
import com.bravodex.turboradio.common.BaseActivity;
import com.bravodex.turboradio.common.TRException;

public class SystemFeekbackActivity extends BaseActivity implements
		InputFilter {
	private static final String TAG = SystemFeekbackActivity.class
			.getSimpleName();
	private EditText content;
	private TextView textNum;
	private static final int ERROR = 1;
	protected String at = "";
	private Button cancel;
	private Button post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feekback);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cancel = (Button) findViewById(R.id.cancel);
		post = (Button) findViewById(R.id.post);
		content = (EditText) findViewById(R.id.content);
		textNum = (TextView) findViewById(R.id.text_num);
		TextView title = (TextView) findViewById(R.id.feekback_title);
		TextPaint titlePaint = title.getPaint();
		titlePaint.setFakeBoldText(true);
		// Starts the counter at the full allowance; afterTextChanged overwrites it with the
		// computed remainder on every edit.
		textNum.setText(String.valueOf(MAX_LENGTH));
		// The remainder stays above 140 until ten units are used, so an empty box (150) starts
		// with the button disabled and dimmed.
		if (getTextAvaliable(content.getText().toString()) > 140) {
			post.setEnabled(false);
			post.getBackground().setAlpha(150);
		}

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedback();
			}
		});
		// Registering this activity as the only filter makes filter() veto each keystroke or paste
		// that would exceed MAX_LENGTH.
		content.setFilters(new InputFilter[] { this });
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (getTextAvaliable(content.getText().toString()) > 140) {
					post.setEnabled(false);
					post.getBackground().setAlpha(150);
				} else {
					post.setEnabled(true);
					post.getBackground().setAlpha(255);
				}
				// Shows units left, not units used; for example, 12 ASCII letters leave 150 - 6 =
				// 144.
				textNum.setText(""
						+ getTextAvaliable(content.getText().toString()));
			}
		});

		content.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void feedback() {
		final ProgressDialog pd = ProgressDialog.show(this, null,
				getString(R.string.msg_loading));

		new AsyncTask<String, Void, SystemFeekback>() {

			@Override
			protected SystemFeekback doInBackground(String... params) {
				// Stays null when the call throws, so onPostExecute shows no toast and the screen
				// stays open.
				SystemFeekback feekback = null;
				try {
					feekback = SystemApi.feekback(new String[] { "content" },
							new String[] { params[0] });
				} catch (TRException e) {
					BaseActivity.handleServerError(e);
				}
				return feekback;
			}

			protected void onPreExecute() {
				pd.show();
				super.onPreExecute();
			}

			protected void onPostExecute(SystemFeekback result) {
				// Dismissed before the result is checked, so it closes on success, failure and
				// error alike.
				pd.dismiss();
				if (result != null) {
					// Success is the string "true"; any other value shows the failure toast and
					// keeps the text for another try.
					if (result.result.equals("true")) {
						Toast.makeText(SystemFeekbackActivity.this,
								R.string.setting_feedback_success, 0).show();
						finish();
					} else {
						Toast.makeText(SystemFeekbackActivity.this,
								R.string.setting_feedback_fail, 0).show();
					}
					super.onPostExecute(result);
				}
			}
		}.execute(content.getText().toString());
	}

	/**
	 * 获取还可以输入的字数
	 */
	protected int getTextAvaliable(String msg) {
		// Adds the GBK byte lengths of the prefix at and the trimmed message, where ASCII takes
		// one byte and a Chinese character two, then halves the sum with integer division. So "a"
		// alone costs 0 units, while "ab你" (4 bytes) costs 2 and returns 148. Surrounding spaces
		// are free, and an encoding exception leaves the counts at zero.
		int atByte = 0;
		int msgByte = 0;
		try {
			atByte = at.getBytes("GBK").length;
			msgByte = msg.trim().getBytes("GBK").length;
		} catch (Exception e) {
		}
		return MAX_LENGTH - (atByte + msgByte) / 2;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Rebuilds the text as it would be after the edit (dest before dstart, then the inserted
		// source, then dest after dend). Returns "" to drop the input if that leaves a negative
		// remainder, or null to accept it unchanged.
		return getTextAvaliable(dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length()).toString()) < 0 ? ""
				: null;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Allowance in units of two GBK bytes.
	 */
	static final int MAX_LENGTH = 150;

	@Override
	protected void internalHandleServerError(Message msg) {
		// The failed call's exception arrives serialized under "exception" and is passed to
		// onServerErrorConfirm once the user confirms.
		final Exception ex = (Exception) msg.getData()
				.getSerializable("exception");
		new AlertDialog.Builder(getCurrent())
				.setMessage("服务器连接失败,请检查网络后重试!")
				.setTitle("提示")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								onServerErrorConfirm(ex);
							}
						}).create().show();
	}
}
