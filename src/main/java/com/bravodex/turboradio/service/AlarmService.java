/*
 * A started service that checks program alarms every 30 seconds on a static background thread. The
 * static isStart flag lets onCreate start that thread only once, and onDestroy interrupts it to
 * end the loop. Each poll works the same way as AlarmReceive, with two differences. The midnight
 * reset is guarded by the day of month, and SystemApi is initialised before the program list is
 * fetched when Global.channel is null.
 */
package com.bravodex.turboradio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.api.ProgramApi;
import com.bravodex.turboradio.api.SystemApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.NotifyActivity;
import com.bravodex.turboradio.common.TRException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlarmService extends Service {

	/**
	 * This flag is cleared only in onDestroy, and only when a thread reference is still held.
	 */
	static boolean isStart = false;
	static Program mLastAlarm;
	/**
	 * The value starts at -1, which no day of month equals, so the first 00:00 poll always resets.
	 */
	static int mLastResetDate = -1;
	
	public static final int NOTIFY_PROGRAM = 2;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is used only through startService, as
		// BootedReceive does.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(!isStart){
			isStart = true;
			startProgramAlarm();
		}
	}




	@Override
	public void onDestroy() {
		if(bgThread!=null){
			// The interrupt makes Thread.sleep throw, and the catch in run then breaks the loop.
			// If the interrupt arrives during _loop, the flag stays set and the next sleep throws
			// at once.
			bgThread.interrupt();
			bgThread = null;
			isStart = false;
		}
		super.onDestroy();
	}




	private void startProgramAlarm() {
		bgThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// The real period is 30 seconds plus however long _loop takes.
				while(true){
					_loop();
					try {
						Thread.sleep(30 * 1000L);
					} catch (Exception ex) {
						break;
					}
				}
			}
		});
		bgThread.start();
	}

	/**
	 * The field is static, so onDestroy on any instance reaches the thread that the first onCreate
	 * started.
	 */
	static Thread bgThread ;
	
	protected void _loop() {
		Date d = new Date();
		if(TRCacheManager.manager==null) {
			TRCacheManager.init(this);
		}

		// With 30-second polling 00:00 can be polled once or twice; the reset runs only on the
		// first of those polls each day.
		if(d.getHours()==0 && d.getMinutes()==0 && d.getDate()!=mLastResetDate){
			mLastResetDate = d.getDate();
			mLastAlarm = null;
			TRCacheManager.manager.programList = null;
		}
				
		try {
			showProgramAlarm(this);
		} catch (Exception ex) {
			Log.e("turboradio", ex.getMessage(), ex);
		}

	}
	
	public HashMap<String,Integer> getProgramAlarm(Context context) {
		return TRCacheManager.manager.getProgramAlarm();
	}
	
	public void setProgramAlarm(Context context, Map<String,Integer> program_alarm) {
		TRCacheManager.manager.setProgramAlarm(program_alarm);
	}
	
	protected void showProgramAlarm(Context context) {
		if(TRCacheManager.manager.programList==null) {
			try {
				// When Global.channel is still null, SystemApi is initialised before the fetch. A
				// TRException from either call skips this poll and leaves programList null so the
				// next poll retries.
				if(Global.channel==null){
					SystemApi.init();
				}
				TRCacheManager.manager.programList = ProgramApi.getList();		
			} catch (TRException e) {
				return;
			}
		}
		
		Program alarmProgram = null;
		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		final int minute = Calendar.getInstance().get(Calendar.MINUTE);
		int alarmType = 0;
		for(Map.Entry<String,Integer> alarm : getProgramAlarm(context).entrySet()){
			alarmType = alarm.getValue();
			if(alarmType!=1 && alarmType!=2){
				continue;
			}
			
			Program p = Global.getProgram(alarm.getKey());
			if(p==null){
				continue;
			}
			try{
				final String[] times = Program.getLocalTime(p.start_time).split(":");
				final int h = Integer.parseInt(times[0]);
				final int m = Integer.parseInt(times[1]);
				// With 30-second polls, a matching minute is usually seen twice; the mLastAlarm
				// check below stops a second notification.
				if(h==hour && m==minute) {
					alarmProgram = p;
					break;
				}
			}catch(Exception ex){
				// unparsable start time: skip this program
			}
			
		}
		
		if(alarmProgram==null || alarmProgram.equals(mLastAlarm)){
			return;
		}
		
		// A type 1 alarm is one-shot: it is removed by id and the map is saved through the cache
		// manager. A type 2 alarm is kept.
		if(1==alarmType){
			Global.programAlarm.remove(alarmProgram.id);
			TRCacheManager.manager.setProgramAlarm(Global.programAlarm);			
		}
		
		final NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		final String alarmMsg = String.format(context.getText(R.string.program_alarm).toString(),alarmProgram.name);
		
		final Notification notification = new Notification(R.drawable.icon, alarmMsg, System.currentTimeMillis());


		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, NotifyActivity.class), 0);

		notification.setLatestEventInfo(context, context.getText(R.string.app_name),
				alarmMsg, contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = alarmMsg;

		notification.defaults = Notification.DEFAULT_SOUND;

		// This id has the same value as AlarmReceive.NOTIFY_PROGRAM, so a notification from one
		// replaces one from the other.
		mNM.notify(NOTIFY_PROGRAM, notification);
		mLastAlarm = alarmProgram;
	}

}
