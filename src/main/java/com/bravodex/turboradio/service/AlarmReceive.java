/*
 * This receiver shows a notification when a watched program starts at the current minute. On each
 * broadcast it makes sure the cache manager exists, and it clears stale state if the broadcast
 * arrives at 00:00. It then takes alarm entries of type 1 or 2 from the cache manager and finds
 * the first program whose local start hour and minute equal the current clock. The static
 * mLastAlarm suppresses a repeat notification for the same program. A type 1 alarm is removed from
 * Global.programAlarm and saved back, so it fires once; a type 2 alarm stays and fires again.
 */
package com.bravodex.turboradio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.api.ProgramApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.NotifyActivity;
import com.bravodex.turboradio.common.TRException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceive extends BroadcastReceiver {

	public static final int NOTIFY_PROGRAM = 2;	
	
	/**
	 * The field is static, so every instance of this receiver in the process shares it. It holds
	 * the last program notified, and it is cleared only by the midnight reset.
	 */
	static Program mLastAlarm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Date d = new Date();
		if(TRCacheManager.manager==null) {
			TRCacheManager.init(context);
		}
		
		// There is no per-date guard here, so every broadcast within the 00:00 minute repeats the
		// reset.
		if(d.getHours()==0 && d.getMinutes()==0){
			mLastAlarm = null;
			// Setting the list to null makes showProgramAlarm fetch it again through
			// ProgramApi.getList on this call.
			TRCacheManager.manager.programList = null;
		}
				
		try {
			showProgramAlarm(context);
		} catch (Exception ex) {
			// Exceptions are logged and not rethrown, so a failure does not escape onReceive.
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
				TRCacheManager.manager.programList = ProgramApi.getList();		
			} catch (TRException e) {
				// When the fetch fails, no notification is posted and programList stays null, so
				// the next broadcast retries the fetch.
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
				// For example, if getLocalTime returns "07:30", h is 7 and m is 30, and the
				// program matches only while the clock reads 07:30.
				final String[] times = Program.getLocalTime(p.start_time).split(":");
				final int h = Integer.parseInt(times[0]);
				final int m = Integer.parseInt(times[1]);
				if(h==hour && m==minute) {
					alarmProgram = p;
					// The first match wins, and alarmType keeps that entry's value for the
					// one-shot check below.
					break;
				}
			}catch(Exception ex){
				// unparsable start time: skip this program
			}
			
		}
		
		if(alarmProgram==null || alarmProgram.equals(mLastAlarm)){
			return;
		}
		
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
		// This assignment replaces any earlier flags, leaving only auto-cancel, which dismisses
		// the notification on tap.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = alarmMsg;

		notification.defaults = Notification.DEFAULT_SOUND;

		// The fixed id means a new alarm replaces the previous notification instead of stacking
		// with it.
		mNM.notify(NOTIFY_PROGRAM, notification);
		mLastAlarm = alarmProgram;
	}
	
	
}
