/*
 * Handles the countdown broadcasts. At 0 it turns off autoplay, stops the radio view, and resets
 * the close option if the settings screen exists. Above 0 it shows the remaining minutes while
 * audio runs, or unchecks the option otherwise.
 */
package com.bravodex.turboradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.setting.CommonSetting;

public class TimerCloseReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null)
			
			return;
		
		int time = intent.getIntExtra("time", 0);
		
		CommonSetting csetting = null;
		
		if (Global.settings != null) {
			
			csetting = Global.settings;
			
		}		
		
		// Zero is the final tick, so playback is stopped even when no settings screen is open.
		if (time == 0) {
			
			if (csetting != null) {
								
				csetting.close.setChecked(false);
				
				csetting.close.setSummaryOff(R.string.setting_close_audio);
				
			}
			
			Global.PLAY_AUTO = false;
			
			Global.main.getRadioView().doStop();
			
			return;			
		} 
		
		if (csetting == null)
			
			return;
		
		// Example: time 5 shows the close-time text, then 5, then the minute unit.
		if (Global.AUDIO_RUNING) {
			
			csetting.close.setSummaryOn(context.getString(R.string.setting_close_time_info) + time + context.getString(R.string.setting_close_time_minute));
			
			return;			
		}
		
		if (!Global.AUDIO_RUNING) {
			
			csetting.close.setChecked(false);
			
			csetting.close.setSummaryOff(R.string.setting_close_audio);
			
			return;			
		}
	}
}
