/*
 * On the volume-changed broadcast for STREAM_MUSIC, where the new and previous levels differ,
 * sends the change and the previous level to BehaviorApi.powerLevel on a new thread so the API
 * call does not run in onReceive.
 */
package com.branoren.turboradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.branoren.turboradio.api.BehaviorApi;

public class VolumneUpdateReceiver extends BroadcastReceiver {
	public final static String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();   
        if (VOLUME_CHANGED_ACTION.equals(action)) {   
        	int type=intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_TYPE");
            final int val = intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");   
            final int prevVal = intent.getExtras().getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");
            // Example: going from 5 to 7 reports powerLevel(2, 5), and going from 7 to 5 reports
            // powerLevel(-2, 7); equal values send nothing.
            if (val!=prevVal&&AudioManager.STREAM_MUSIC==type) {
            	new Thread(new Runnable() {
	        		@Override
	        		public void run() {
	        			BehaviorApi.powerLevel(val-prevVal, prevVal);
	        		}
            	}).start();
            }
        }   
	}	
}
