/*
 * Second step of binding a mobile number: it shows the number passed in the mobile extra, takes
 * the code the user received and submits it through EndUserApi.BindMobile on a worker thread. The
 * class is its own Runnable, and excuteType, set just before each thread starts, tells run whether
 * to bind (1) or request a fresh code (2). A timer formats the remaining seconds every second and
 * posts MSG_CHANGE_TIME; the handler then updates the resend button, counts leftTime down and
 * unlocks the button at zero. After a successful bind, the handler opens BindSucessActivity with
 * the same intent and finishes.
 */
package com.branoren.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;

import java.util.Timer;
import java.util.TimerTask;

public class InputVerify extends TRActivity implements View.OnClickListener, Runnable {

	TextView tvMobile;
	EditText etInputVerify;
	Button btnNext, btnClearVerify, btnGetVerifyAgain;
	private ProgressDialog pd;
	private boolean isSucess;
	private String mobile;
	private final int MSG_SUCESS = 1;
	private final int MSG_CHANGE_TIME = 2;
	/**
	 * Read by run: 1 matches BIND_MOBILE and 2 matches GET_VERIFY.
	 */
	private int excuteType = 0;
	int BIND_MOBILE = 1;
	private final int GET_VERIFY = 2;
	/**
	 * Seconds left before a new code may be requested; the handler decrements it after each
	 * displayed tick.
	 */
	private int leftTime = 60;
	private String show;
	/**
	 * True while the timer should post ticks; the handler clears it at zero and a resend click
	 * sets it again.
	 */
	private boolean isCount = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_input_verification);

		tvMobile = (TextView) findViewById(R.id.tv_show_mobile);
		etInputVerify = (EditText) findViewById(R.id.et_input_verify);
		btnNext = (Button) findViewById(R.id.but_next);
		btnNext.setOnClickListener(this);
		btnClearVerify = (Button) findViewById(R.id.btn_clear_verify_code);
		btnClearVerify.setOnClickListener(this);

		btnGetVerifyAgain = (Button) findViewById(R.id.btn_get_verify_again);
		btnGetVerifyAgain.setOnClickListener(this);
		// The resend button stays locked and greyed until the first countdown ends.
		btnGetVerifyAgain.setClickable(false);
		btnGetVerifyAgain.setTextColor(getResources().getColor(R.color.setting_user_charater_hinding));

		mobile = getIntent().getStringExtra("mobile");
		// For example, 13800001111 is shown as +86 138-0000-1111; the number needs at least 7
		// characters.
		tvMobile.setText("+86 " + mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7));
		mobile = getIntent().getStringExtra("mobile");
		findViewById(R.id.close).setOnClickListener(this);
		setEditTextInputListener(etInputVerify, btnClearVerify, 8, null);

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (isCount) {
					show = String.format(getResources().getString(R.string.user_notity_lef_time), leftTime);
					handler.sendEmptyMessage(MSG_CHANGE_TIME);
				}
			}
		};
		timer = new Timer();
		// Fires at once and then every 1000 ms on the Timer's own thread, so it only formats text
		// and posts a message, leaving view changes to the handler.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_verify_code:
			etInputVerify.setText(null);
			break;
		case R.id.but_next:
			// An empty code shows a notice and starts no thread.
			if ("".equals(etInputVerify.getText().toString().trim())) {
				doShowInfo(R.string.user_verify_not_null);
			} else {
				pd = doShowProgress(R.string.msg_loading);
				Thread thread = new Thread(this);
				this.excuteType = BIND_MOBILE;
				thread.start();
			}
			break;
		case R.id.btn_get_verify_again:
			// Requests a new code and relocks the button. The handler left leftTime at 59 after
			// resetting it at zero, so the first tick after a resend shows 59.
			Thread thread1 = new Thread(this);
			this.excuteType = GET_VERIFY;
			thread1.start();
			btnGetVerifyAgain.setTextColor(getResources().getColor(R.color.setting_user_charater_hinding));
			btnGetVerifyAgain.setClickable(false);
			isCount = true;
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void run() {
		// The bind case leaves the progress dialog open on success for the handler to dismiss, and
		// dismisses it itself on a false result or an exception; the resend case uses no dialog.
		switch (excuteType) {
		case 1:
			try {
				isSucess = EndUserApi.BindMobile(etInputVerify.getText().toString().trim(), mobile);
				if (isSucess) {
					handler.sendEmptyMessage(MSG_SUCESS);
				} else {
					pd.dismiss();
					handleServerError(null);
				}
			} catch (TRException e) {
				pd.dismiss();
				handleServerError(e);
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				UserSession session = mCache.session;
				// Uses the static UserSession.userid with flag "0", where the forgot-password
				// screen passes "1".
				EndUserApi.VerifyCode vc = EndUserApi.getVerifyCode(UserSession.userid, mobile, "0");
				doShowInfo(vc != null && vc.isSuccess() ? R.string.setting_verify_1 : R.string.setting_verify_2);
			} catch (TRException e) {
				e.printStackTrace();
				handleServerError(e);
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCESS:
				Intent intent = getIntent();
				intent.setClass(InputVerify.this, BindSucessActivity.class);
				startActivity(intent);
				// The next screen starts before this one clears the tracked activities and
				// finishes.
				pd.dismiss();
				clearActivities();
				finish();
				break;
			case MSG_CHANGE_TIME:
				btnGetVerifyAgain.setText(show);
				// At zero the button unlocks and shows the no-time-left text, isCount stops
				// further ticks, and leftTime goes back to 60 before the decrement below.
				if (leftTime == 0) {
					leftTime = 60;
					btnGetVerifyAgain.setClickable(true);
					btnGetVerifyAgain.setTextColor(getResources().getColor(R.color.setting_user_btn_charater));
					show = String.format(getResources().getString(R.string.user_notity_not_lef_time));
					btnGetVerifyAgain.setText(show);
					isCount = false;
				}
				leftTime--;
				break;
			default:
				break;
			}
		}
	};

	private Timer timer;

	@Override
	protected void onDestroy() {
		// Stops the timer thread so no further ticks are scheduled once the screen is destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
