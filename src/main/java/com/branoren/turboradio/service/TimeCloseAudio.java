/*
 * Counts down a sleep timer in minutes and broadcasts the remaining minutes once a minute. Each
 * start command reads the time extra and replaces any running Timer. The task first runs after one
 * second and then every minute: it stores the value in Global, broadcasts it and decrements it. It
 * cancels itself once the count drops below zero, or when the Global flags show that audio stopped
 * or the task was cancelled.
 */
package com.branoren.turboradio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoren.turboradio.common.Global;

import java.util.Timer;
import java.util.TimerTask;

public class TimeCloseAudio extends Service {
	private Timer timer;
	private int time;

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
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves any running countdown untouched.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		time = intent.getIntExtra("time", 0);

		timerCloseAudio();
		return super.onStartCommand(intent, flags, startId);
	}

	private void timerCloseAudio() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Captured so that a tick from a replaced timer returns without touching the shared state;
		// ticks and start commands lock the same service object.
		final Timer current = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (TimeCloseAudio.this) {
					if (timer != current) {
						return;
					}
					Global.closeCurrentTime = time;
					Global.isTimingClose = true;
					Intent intent = new Intent(
							"com.branoren.turboradio.service.TimeCloseAudio");
					intent.putExtra("time", time);
					sendBroadcast(intent);
					// Starting at 2 broadcasts 2 after one second, 1 a minute later and 0 a minute
					// after that, then cancels because the count reaches -1.
					time -= 1;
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
		}, 1000, 1 * 60 * 1000);
	}
}
