/*
 * Shows a feedback form, measures its text in GBK bytes halved, and posts the text to the server
 * in the background, closing the screen when the server accepts it. onCreate wires the buttons and
 * installs the activity itself as the input filter. It also adds a text watcher that updates the
 * remaining-count label and switches the post button on or off. The filter and the watcher both
 * measure through getTextAvaliable. feedback() calls SystemApi.feekback on an AsyncTask behind a
 * progress dialog, and internalHandleServerError replaces the base error display with an alert.
 */
package com.branoren.turboradio.setting;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SystemApi;
import com.branoren.turboradio.api.SystemFeekback;
import com.branoren.turboradio.common.BaseActivity;
import com.branoren.turboradio.common.TRException;

/**
 * 帮助与反馈
 *
 */
public class SystemFeekbackActivity extends BaseActivity implements InputFilter{

	private EditText content;

	private Button cancel, post;

	private TextView textNum;

	/**
	 * Limit in units of two GBK bytes: a Chinese character takes 2 bytes in GBK and an ASCII
	 * character 1, so 150 allows 150 Chinese or 300 ASCII characters.
	 */
	static final int MAX_LENGTH = 150;

	private static final String TAG = SystemFeekbackActivity.class
			.getSimpleName();

	private static final int ERROR = 1;

	/**
	 * Counted against the limit together with the typed message in getTextAvaliable.
	 */
	protected String at = "";

	protected void onCreate(android.os.Bundle savedInstanceState) {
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

		// The label starts at the full limit; after the first edit the watcher writes the computed
		// remaining count instead.
		textNum.setText(String.valueOf(MAX_LENGTH));

		// The button is disabled while more than 140 units remain, meaning under 10 units are
		// typed: empty text gives 150, and ten Chinese characters (20 bytes) give 140, which
		// enables it. Alpha 150 dims the disabled button.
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

		// Replaces any existing filters, so only this class's filter method limits input.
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
				// Shows remaining units, not used ones.
				textNum.setText(new StringBuilder(String.valueOf(
						getTextAvaliable(content.getText().toString())))
						.toString());
			}
		});

		content.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void feedback() {

		final ProgressDialog pd = ProgressDialog
				.show(this, null, getString(R.string.msg_loading));

		new AsyncTask<String, Void, SystemFeekback>() {

			// params[0] is the content text passed to execute; on TRException null is returned, so
			// onPostExecute only dismisses the dialog.
			protected SystemFeekback doInBackground(String... params) {
				try {
					return SystemApi.feekback(
							new String[] { "content" },
							new String[] { params[0] });
				} catch (TRException e) {
					handleServerError(e);
				}
				return null;
			}

			protected void onPreExecute() {
				pd.show();
				super.onPreExecute();
			}

			protected void onPostExecute(SystemFeekback result) {
				pd.dismiss();
				if (result == null)
					return;

				// Only the exact string "true" counts as success; any other value shows the
				// failure toast and keeps the form open for another try.
				if (result.result.equals("true")) {
					Toast.makeText(SystemFeekbackActivity.this,
							R.string.setting_feedback_success,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SystemFeekbackActivity.this,
							R.string.setting_feedback_fail, Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			}

		}.execute(content.getText().toString());
	}

	// 获得剩余字数
	protected int getTextAvaliable(String msg) {
		// Remaining = MAX_LENGTH - (bytes of at + bytes of trimmed msg) / 2, using integer
		// division: "ab" plus one Chinese character is 4 bytes, giving 148, while a single ASCII
		// letter gives 1/2 = 0, so 150. If encoding throws, any count not yet taken stays 0.
		int atBytes = 0, msgBytes = 0;
		try {
			atBytes = at.getBytes("GBK").length;
			msgBytes = msg.trim().getBytes("GBK").length;
		} catch (Exception e) {
		}
		return MAX_LENGTH - (atBytes + msgBytes) / 2;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// Rebuilds the text as it would be after the edit: dest before dstart, the replacement
		// source[start,end), then dest after dend. Returning "" drops the whole insertion rather
		// than trimming it to fit, and null accepts it unchanged.
		int result = getTextAvaliable(dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length()).toString());
		if (result < 0) {
			return "";
		}
		return null;
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void internalHandleServerError(Message msg) {
		// The exception travels in the message bundle under "exception"; confirming the alert
		// hands it to onServerErrorConfirm.
		final Exception ex = (Exception) msg.getData().getSerializable(
				"exception");
		new AlertDialog.Builder(getCurrent())
				.setMessage("服务器连接失败,请检查网络后重试!")
				.setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onServerErrorConfirm(ex);
					}
				}).create().show();
	}

}
