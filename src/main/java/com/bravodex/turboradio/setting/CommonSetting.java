/*
 * Preference screen for auto-play, a timed stop of playback, and clearing the local cache.
 * Auto-play is persisted in the "isAutoPlay" preferences file. Timed-close state is shared through
 * Global flags, and Global.settings points at this activity while it lives. Turning the close box
 * on is vetoed by the change listener, which only records the request in isTimeClose. The click
 * listener then opens a minutes dialog, and the chosen item starts TimeCloseAudio with a "time"
 * extra; unchecking sets Global.AUDIO_TASK_CANCEL instead. Cache clearing deletes Global.LOCAL on
 * a worker thread and toasts through a handler.
 */
package com.bravodex.turboradio.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.FileUtils;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.service.TimeCloseAudio;
import com.bravodex.turboradio.service.TimerCloseReceiver;

import java.io.File;

public class CommonSetting extends PreferenceActivity {

	private CheckBoxPreference autoPlay;
	private Preference clear;
	public CheckBoxPreference close;
	private Toast toast;
	private boolean isTimeClose = false;
	private TimerCloseReceiver receiver;
	// 关闭时间
	private int closeTime;
	private static final int MSG_CLEAN = 0x02;

	/**
	 * The dialog's chosen index picks from here, e.g. item 2 gives 30 minutes; the dialog's string
	 * array must not list more than five choices.
	 */
	private int[] times = { 10, 20, 30, 60, 90 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.setting_common);
		addPreferencesFromResource(R.xml.common_setting);
		autoPlay = (CheckBoxPreference) findPreference("autoPlay");
		close = (CheckBoxPreference) findPreference("close");
		clear = findPreference("clear");

		// 是否自动播放
		SharedPreferences autoPlayShared = this.getSharedPreferences(
				"isAutoPlay", Context.MODE_PRIVATE);
		autoPlay.setChecked(autoPlayShared.getBoolean("autoPlay", false));
		Global.settings = this;
		// 定时关闭 如果当前没有播放状态 则定时关闭项是未选择状态并且不能设置
		if (!Global.AUDIO_RUNING) {
			Global.isTimingClose = false;
			close.setChecked(false);
		}
		if (Global.isTimingClose)
			close.setChecked(true);
		else
			close.setChecked(false);
		if (close.isChecked()) {
			// The summary is the info prefix, then Global.closeCurrentTime, then the minute
			// suffix.
			close.setSummaryOn(getString(R.string.setting_close_time_info)+Global.closeCurrentTime+getString(R.string.setting_close_time_minute));
		} 

		// 自动播放
		autoPlay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// 保存到本地
				SharedPreferences autoPlay = CommonSetting.this.getSharedPreferences("isAutoPlay",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = autoPlay.edit();
				// For a CheckBoxPreference, newValue is a Boolean, so its text is "true" or
				// "false".
				editor.putBoolean("autoPlay","true".equals(newValue.toString()));
				editor.commit();
				return true;
			}
		});

		// 定时关闭
		close.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Unchecking is accepted and clears isTimeClose. Checking is rejected, so the box
				// stays off until a time is picked in the dialog, and isTimeClose set to true
				// tells the click listener to open it. The framework runs this change listener
				// before the click listener.
				boolean deal = true;
				if ("false".equals(newValue.toString())) {
					isTimeClose = "false".equals(newValue.toString()) ? false
							: true;
				} else {
					deal = false;
					isTimeClose = true;
				}
				return deal;
			}
		});

		close.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				if (!Global.AUDIO_RUNING) {
					// The toast and its text view are built once and reused on later clicks.
					if (toast == null) {
						toast = new Toast(CommonSetting.this);
						TextView message = new TextView(CommonSetting.this);
						message.setText(R.string.setting_not_close_time_hint);
						toast.setView(message);
					}
					toast.show();
				}else{
					if (isTimeClose)
						timeClose(preference);
					else
						Global.AUDIO_TASK_CANCEL = true;
				}
				return false;

			}
		});
		
		// 清空缓存信息
		clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				doClean();
				return true;
			}
		});
		
	}

	// 定时关闭
	protected void timeClose(final Preference preference) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.setting_time_close))
		.setSingleChoiceItems(
				getResources()
						.getStringArray(R.array.setting_time_close),0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						closeTime = times[which];
						// The cancel flag is cleared before the service starts, so an earlier
						// cancel does not carry over.
						Global.AUDIO_TASK_CANCEL = false;
						close.setSummaryOn(getString(R.string.setting_close_time_info)+closeTime+getString(R.string.setting_close_time_minute));
						close.setChecked(true);
						timeCloseAudio();
						dialog.dismiss();
					}
				})
		.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// This dialog only opens when isTimeClose is true, so cancelling leaves
						// the box unchecked.
						close.setChecked(!isTimeClose);
						}
					}).show();
	}

	// 启动服务
	public void timeCloseAudio() {
		Intent intent = new Intent(this, TimeCloseAudio.class);
		intent.putExtra("time", closeTime);
		startService(intent);
	}

	protected void doClean()
	{
		AlertDialog dlg = new AlertDialog.Builder(this).setMessage(R.string.about_clean_prompt).setTitle(R.string.confirm)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				internalClean();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		}).create();
		dlg.show();
	}
	
	protected void internalClean()
	{
		// Deletion runs off the main thread. handler_clear was created on the main thread during
		// construction, so the toast is shown there.
		Thread task = new Thread()
		{
			public void run() 
			{
				FileUtils.delete(new File(Global.LOCAL));
				handler_clear.sendEmptyMessage(MSG_CLEAN);
			}			
		};
		task.start();
	}
	
	Handler handler_clear = new Handler(){
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_CLEAN:
				
				Toast.makeText(CommonSetting.this, R.string.setting_msg_clean, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so a newer instance's reference is kept.
		if (Global.settings == this)
			Global.settings = null;
	}

}
