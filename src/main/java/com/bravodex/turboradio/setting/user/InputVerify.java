/*
 * Collects the verification code sent to a mobile number and binds that number to the account. A
 * Timer ticks every second to count down before a new code may be requested, and the ticks and
 * worker results come back through a Handler created on the main thread. One Runnable serves two
 * jobs picked by excuteType: 1 binds the mobile with the entered code, and 2 requests a fresh code
 * for the session's user ID. After a successful bind, the same intent, still holding mobile, opens
 * BindSucessActivity and the tracked activities are cleared.
 */
package com.bravodex.turboradio.setting.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码输入
 * 
 */
public class InputVerify extends TRActivity implements View.OnClickListener, Runnable {
	Button btnNext,btnClearVerify,btnGetVerifyAgain;
	EditText etInputVerify;
	TextView tvMobile;
	private String mobile;
	private ProgressDialog pd;
	private final int MSG_SUCESS = 1;
	private final int MSG_CHANGE_TIME = 2;
	private int excuteType=0;
	int BIND_MOBILE = 1;
	private final int GET_VERIFY = 2;
	private boolean isSucess;
	private String show;
	/**
	 * Counts down from 60; isCount gates whether the timer posts updates.
	 */
	private int leftTime=60;//剩余的重新获取验证码时间
	private boolean isCount = true;
	private Timer timer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_input_verification);
		tvMobile = (TextView)findViewById(R.id.tv_show_mobile);
		etInputVerify = (EditText)findViewById(R.id.et_input_verify);
		btnNext = (Button)findViewById(R.id.but_next);
		btnNext.setOnClickListener(this);
		btnClearVerify = (Button)findViewById(R.id.btn_clear_verify_code);
		btnClearVerify.setOnClickListener(this);
		btnGetVerifyAgain = (Button)findViewById(R.id.btn_get_verify_again);
		btnGetVerifyAgain.setOnClickListener(this);
		btnGetVerifyAgain.setClickable(false);
		btnGetVerifyAgain.setTextColor(getResources().getColor(R.color.setting_user_charater_hinding));
		
		mobile = getIntent().getStringExtra("mobile");
		// Shown as +86 plus a 3-4-rest grouping, e.g. 12345678901 as +86 123-4567-8901; the extra
		// must have at least 7 characters.
		tvMobile.setText("+86 "+mobile.substring(0, 3)+"-"+mobile.substring(3, 7)+"-"+mobile.substring(7));
		mobile = getIntent().getStringExtra("mobile");
		findViewById(R.id.close).setOnClickListener(this);	
		setEditTextInputListener(etInputVerify, btnClearVerify, 8,null);
		
	
		//开启倒计时
	    TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if (isCount){
					show =  String.format(getResources().getString(R.string.user_notity_lef_time),leftTime);		
					handler.sendEmptyMessage(MSG_CHANGE_TIME);
				}
			}
		};
		timer = new Timer();
	    // The first tick runs at once and then every 1000 ms on the timer thread; the text is
	    // formatted there and shown by handler.
	    timer.schedule(timerTask,0, 1000);
		
		
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_verify_code:
			etInputVerify.setText(null);
			break;
		case R.id.but_next:
			if ("".equals(etInputVerify.getText().toString().trim())) {
				doShowInfo(R.string.user_verify_not_null);
			} else {
				pd = doShowProgress(R.string.msg_loading);
				Thread thread = new Thread(this);
				// excuteType is set before start(), so run() sees which job to do.
				excuteType = 1;
				thread.start();
			}
			break;	
		case R.id.btn_get_verify_again:
			Thread thread1 = new Thread(this);
			excuteType = 2;
			thread1.start();	
			// Resend greys the button and restarts the countdown, which resumes from the value the
			// reset left.
			btnGetVerifyAgain.setTextColor(getResources().getColor(R.color.setting_user_charater_hinding));
			btnGetVerifyAgain.setClickable(false);
			isCount = true;
			break;	
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Declaring this field hides any inherited handler, so within this class messages land in this
	 * handleMessage.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCESS:
				Intent intent = getIntent();
				intent.setClass(InputVerify.this, BindSucessActivity.class);
				startActivity(intent);	
				pd.dismiss();
				//清除掉所有的Activity
				clearActivities();
				finish();
				break;
			case MSG_CHANGE_TIME:
				btnGetVerifyAgain.setText(show);
				// Trace: ticks show 60, 59 down to 0. At 0 leftTime is reset to 60 and then
				// decremented, so a restarted countdown shows 59 first.
				if (leftTime == 0){
					leftTime = 60;	
					btnGetVerifyAgain.setClickable(true);
					btnGetVerifyAgain.setTextColor(getResources().getColor(R.color.setting_user_btn_charater));
					show =  String.format(getResources().getString(R.string.user_notity_not_lef_time));
					btnGetVerifyAgain.setText(show);
					isCount = false;
				}
				leftTime -- ;
				break;
			default:
				break;
			}
		}
		
	};
	


	public void run() {
	  switch (excuteType) {
		case 1:
			try {
				// On false the dialog is closed and handleServerError gets null; a TRException
				// takes the same path with the exception.
				isSucess = EndUserApi.BindMobile(etInputVerify.getText().toString().trim(),mobile);
				if (isSucess){
					handler.sendEmptyMessage(MSG_SUCESS);
				}else{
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
			UserSession session =mCache.session;
			// Uses the cached session's user ID and "0" as the third argument, where
			// ForgotPasswordActivity passes "1".
			EndUserApi.VerifyCode vc=EndUserApi.getVerifyCode(session.userid, mobile, "0");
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


	@Override
	protected void onDestroy() {
		// Stops the ticks so the timer does not keep posting once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	

}
