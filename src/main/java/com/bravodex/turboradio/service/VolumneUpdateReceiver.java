/*
 * Reports music-stream volume changes. It reads the stream type and the new and previous levels
 * from the volume broadcast's extras. Only when the music level actually changed does it call
 * BehaviorApi.powerLevel with the change and the previous level, for example 5 to 7 gives
 * powerLevel(2, 5).
 */
package com.bravodex.turboradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bravodex.turboradio.api.BehaviorApi;

public class VolumneUpdateReceiver extends BroadcastReceiver {
	public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (VOLUME_CHANGED_ACTION.equals(action)) {
			int type = intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_TYPE");
			final int val = intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");
			final int prevVal = intent.getExtras().getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");
		
			if(val!=prevVal  && (AudioManager.STREAM_MUSIC == type)){
				// The API call runs on its own thread so onReceive, which runs on the main thread,
				// returns at once.
				new Thread(new Runnable() {
					public void run() { BehaviorApi.powerLevel(val-prevVal, prevVal); }
				}).start();
			}
		}
	}    
}
