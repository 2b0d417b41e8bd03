/*
 * Handles the countdown broadcast. At 0 it unchecks the close setting if the settings screen is
 * loaded, turns off autoplay and stops the radio view. Above 0 it shows the remaining minutes in
 * the setting summary while audio runs, and otherwise resets the setting.
 */
package com.branoren.turboradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.setting.CommonSetting;

public class TimerCloseReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {		
		if(intent!=null){
			// A missing extra reads as 0, which stops playback like the final tick.
			int time=intent.getIntExtra("time", 0);
			CommonSetting cs=null;
			if(Global.settings!=null){
				cs=Global.settings;
			}
			if(time==0){
				if(cs!=null){
					cs.close.setChecked(false);
					cs.close.setSummaryOff(R.string.setting_close_audio);
				}
				Global.PLAY_AUTO=false;
				Global.main.getRadioView().doStop();
			}else if(cs!=null){
				if(Global.AUDIO_RUNING){
					cs.close.setSummaryOn(context.getString(R.string.setting_close_time_info)+time+context.getString(R.string.setting_close_time_minute));
				}else{
					cs.close.setChecked(false);
					cs.close.setSummaryOff(R.string.setting_close_audio);
				}				
			}
		}
	}
	
}
