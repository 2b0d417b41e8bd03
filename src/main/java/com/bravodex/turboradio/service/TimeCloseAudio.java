/*
 * A started service that runs a sleep-timer countdown in minutes. Each start command with a "time"
 * extra cancels any running Timer and schedules a new one. After one second, then every minute,
 * that timer stores the remaining minutes in Global, broadcasts them with this service's action
 * name, and decrements. The countdown ends once time drops below zero, audio stops running, or the
 * task is cancelled. Example: time 2 broadcasts 2, 1 and 0 at 1 s, 61 s and 121 s, then stops.
 */
package com.bravodex.turboradio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravodex.turboradio.common.Global;

import java.util.Timer;
import java.util.TimerTask;

public class TimeCloseAudio extends Service{

	private int time;
	
	private Timer timer;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
		
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}
	
	@Override
	public synchronized void onDestroy() {
		
		if (timer != null) {
			
			timer.cancel();
			
			timer = null;
			
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flag, int startid) {
		
		if (intent == null)
			
			return super.onStartCommand(intent, flag, startid);
		
		// A missing extra gives 0, which produces a single broadcast of 0 before the countdown
		// ends.
		time = intent.getIntExtra("time", 0);
		
		timerCloseAudio();
		
		return super.onStartCommand(intent, flag, startid);
		
	}

	private void timerCloseAudio() {
		
		if (timer != null) {
			
			timer.cancel();
			
		}
		
				
		timer = new Timer();
		
		final Timer current = timer;
		
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				synchronized (TimeCloseAudio.this) {
					
					// A task from a replaced timer finds timer no longer equal to current and does
					// nothing; this method and onStartCommand lock the same service object.
					if (timer != current)
						
						return;
				
					Global.closeCurrentTime = time;
				
					Global.isTimingClose = true;
				
					Intent intent = new Intent("com.bravodex.turboradio.service.TimeCloseAudio");
				
					intent.putExtra("time", time);
				
					sendBroadcast(intent);
				
					time--;
				
					if (time < 0) {
					
						Global.isTimingClose = false;
					
						current.cancel();
					
					}
				
					if (!Global.AUDIO_RUNING) {
					
						Global.isTimingClose = false;
					
						current.cancel();
					
					}
				
					if (Global.AUDIO_TASK_CANCEL) {
					
						Global.isTimingClose = false;
					
						current.cancel();
					
					}
								
				}
				
			}
		}, 1000, 1000 * 60);
		
	}

}
