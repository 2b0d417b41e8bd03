/*
 * Hosts the general settings screen with three entries: an auto-play checkbox saved in its own
 * SharedPreferences file, a timed-close checkbox, and a cache-clearing entry. The timed-close
 * checkbox starts the TimeCloseAudio service with a chosen number of minutes. Its state lives in
 * Global fields, and this activity registers itself in Global.settings while it exists. Cache
 * clearing asks for confirmation, deletes Global.LOCAL on a worker thread, and reports back
 * through handler_clear.
 */
package com.branoren.turboradio.setting;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.FileUtils;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.service.TimeCloseAudio;
import com.branoren.turboradio.service.TimerCloseReceiver;

import java.io.File;

/**
 * settings
 */
public class CommonSetting extends PreferenceActivity{
	private CheckBoxPreference autoPlay;
	public CheckBoxPreference close;
	private Preference clear;
	private TimerCloseReceiver receiver;
	private static final int MSG_CLEAN = 2;
	private boolean isTimeClose = false;
	/**
	 * Minutes chosen in the dialog, sent to the service as the "time" extra.
	 */
	private int closeTime;
	/**
	 * Minutes for each dialog choice, indexed by position; for example, choice 3 gives 60.
	 */
	private int []times = {
			10,20,30,60,90
	};
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_common);
		addPreferencesFromResource(R.xml.common_setting);
		autoPlay = (CheckBoxPreference) findPreference("autoPlay");
		close = (CheckBoxPreference) findPreference("close");
		clear = findPreference("clear");
		//autoplay
		SharedPreferences sharedPreferences = getSharedPreferences("isAutoPlay", Context.MODE_PRIVATE);
		autoPlay.setChecked(sharedPreferences.getBoolean("autoPlay", false));
		Global.settings = this;
		// With no audio running there is nothing to close on a timer, so the flag is reset.
		if(!Global.AUDIO_RUNING){
			Global.isTimingClose = false;
			close.setChecked(false);
		}
		if(Global.isTimingClose){
			close.setChecked(true);
		}else{
			close.setChecked(false);
		}
		if(close.isChecked()){
			String summaryOn = this.getString(R.string.setting_close_time_info)+Global.closeCurrentTime+this.getString(R.string.setting_close_time_minute);
			close.setSummaryOn(summaryOn.toString());
		}
		autoPlay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				SharedPreferences sharedPreferences = getSharedPreferences("isAutoPlay", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// newValue holds the new checked state, and comparing its text with "true" stores
				// it as a boolean.
				editor.putBoolean("autoPlay", "true".equals(newValue.toString())?true:false);
				editor.commit();
				return true;
			}
		});
		
		close.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Unchecking is accepted at once. Checking is refused here and only sets
				// isTimeClose, so the box stays off until a time is picked in the dialog. The
				// framework calls this listener before the click listener below, which reads
				// isTimeClose.
				boolean value = false;
				if("false".equals(newValue.toString())){
					isTimeClose = "false".equals(newValue.toString())?false:true;
					value = true;
				}else{
					isTimeClose = true;
					value = false;
				}
				return value;
			}
		});
		
		close.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				if(!Global.AUDIO_RUNING){
					// The toast and its text view are built once and reused on later taps.
					if(toast==null){
						toast = new Toast(CommonSetting.this);
						TextView message = new TextView(CommonSetting.this);
						message.setText(R.string.setting_not_close_time_hint);
						toast.setView(message);
					}
					toast.show();
					return false;
				}
				// When isTimeClose is true the user is turning the timer on, so the dialog opens.
				// Otherwise the box was just unchecked and the pending close is flagged for
				// cancellation.
				if(isTimeClose){
					timeClose(preference);
					return false;
				}else{
					//settings for reset the time closing
					Global.AUDIO_TASK_CANCEL = true;
				}
				return false;
			}
		});
		
		clear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				doClean();
				return true;
			}
		});
	}

	protected void timeClose(Preference preference) {
		new AlertDialog.Builder(this)
		.setTitle(this.getString(R.string.setting_time_close))
		.setSingleChoiceItems(this.getResources().getStringArray(R.array.setting_time_close), 0, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		// which indexes times, so the string array resource must have no more entries
	        		// than times has.
	        		closeTime = times[which];
	        		Global.AUDIO_TASK_CANCEL = false;
	        		String summaryOn = CommonSetting.this.getString(R.string.setting_close_time_info)+closeTime+CommonSetting.this.getString(R.string.setting_close_time_minute);
	        		close.setSummaryOn(summaryOn.toString());
	        		close.setChecked(true);
	        		timeCloseAudio();
	        		dialog.dismiss();
	        	}
	        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// On cancel isTimeClose is true, so the box is left unchecked as it was before the
	        	// tap.
	        	close.setChecked(!isTimeClose);
	        }
		})
		.show();
	}
	
	public void timeCloseAudio(){
		Intent intent = new Intent(this, TimeCloseAudio.class);
		intent.putExtra("time", closeTime);
		this.startService(intent);
	}
	
	/**
	 * clean the cache
	 */
	protected void doClean() {
		new AlertDialog.Builder(this)
    	.setMessage(R.string.about_clean_prompt)
    	.setTitle(R.string.confirm)
    	.setPositiveButton(R.string.yes, new AlertDialog.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			internalClean();
    			dialog.dismiss();
    		}
    	})
    	.setNegativeButton(R.string.no, new AlertDialog.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	})
    	.create()
    	.show();
	}
	
	protected void internalClean(){
		new Thread(
				new Runnable() {
					public void run() {
						FileUtils.delete(new File(Global.LOCAL));
						handler_clear.sendEmptyMessage(MSG_CLEAN);
					}
				})
		.start();
	}
	
	/**
	 * The handler is created on the thread that constructs the activity, so the toast shows on the
	 * UI thread even though the delete runs elsewhere.
	 */
	Handler handler_clear =new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    	 if (msg.what == MSG_CLEAN) {
	    		 Toast.makeText(CommonSetting.this, R.string.setting_msg_clean, Toast.LENGTH_SHORT).show();
	    	 }
	    }
	};
	
	
	@Override
	protected void onDestroy() {
		// Clears the global slot only if no newer settings screen has replaced it.
		if(Global.settings == this){
			Global.settings = null;
		}
		super.onDestroy();
	}
}
