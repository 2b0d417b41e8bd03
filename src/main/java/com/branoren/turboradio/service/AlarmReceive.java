/*
 * Broadcast receiver that, on each broadcast, looks for a saved program alarm starting in the
 * current minute and posts a notification for it. It shares the program list and alarm map in the
 * cache manager and Global with the rest of the app, and keeps the last notified program in a
 * static field.
 */
package com.branoren.turboradio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.api.ProgramApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.NotifyActivity;
import com.branoren.turboradio.common.TRException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceive extends BroadcastReceiver  {
	//通知ID
	public static final int NOTIFY_PROGRAM = 2;
	
	/**
	 * Last program notified; a later broadcast matching the same program is ignored until midnight
	 * clears it.
	 */
	static Program mLastAlarm=null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Date d=new Date();
		if (TRCacheManager.manager==null) TRCacheManager.init(context);
		
		// During the 00:00 minute the last alarm and cached program list are dropped, so the day's
		// list is fetched again and yesterday's program can alarm again.
		if (d.getHours()==0&&d.getMinutes()==0) {
			mLastAlarm=null;
			TRCacheManager.manager.programList=null;
		}
		
		try {
			showProgramAlarm(context);
		} catch (Exception ex) {
			Log.e("turboradio", ex.getMessage(),ex);
		}
	}
	
	public HashMap<String,Integer> getProgramAlarm(Context context) {
		return TRCacheManager.manager.getProgramAlarm();
	}
	
	public void setProgramAlarm(Context context,Map<String,Integer> list) {
		TRCacheManager.manager.setProgramAlarm(list);
	}
	
	/**
	 * If the program list cannot be fetched, this returns without notifying and the next broadcast
	 * tries again.
	 */
	protected void showProgramAlarm(Context context) {
		if (TRCacheManager.manager.programList==null) {
			try {
				TRCacheManager.manager.programList=ProgramApi.getList();
			} catch (TRException ex) {
				return;
			}
		}
		
		Program alarmProgram=null;
		int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minute=Calendar.getInstance().get(Calendar.MINUTE);
		
		int alarmType=0;
		
		for(Map.Entry<String, Integer> alarm:getProgramAlarm(context).entrySet()) {
			alarmType=alarm.getValue();
			
			// Only alarm values 1 and 2 are acted on; any other value is skipped.
			if (1!=alarmType&&2!=alarmType) continue;
			Program p=Global.getProgram(alarm.getKey());
			if (p==null) continue;
			try {
				String[] start_time=Program.getLocalTime(p.start_time).split(":");
				int h=Integer.parseInt(start_time[0]);
				int m=Integer.parseInt(start_time[1]);
				// Matching is to the exact minute: a local start time of 19:30 matches only at
				// hour 19, minute 30.
				if (h==hour&&m==minute) {
					alarmProgram=p;
					break;
				}
			} catch (Exception ex) {
				// 跳过无法解析的开始时间
			}
		}
		
		if (alarmProgram!=null&&!alarmProgram.equals(mLastAlarm)) {
			// alarmType still holds the matched entry's value because the loop breaks on a match;
			// type 1 fires once, so it is removed and the map saved.
			if (1==alarmType) {
				Global.programAlarm.remove(alarmProgram.id);
				TRCacheManager.manager.setProgramAlarm(Global.programAlarm);
			}

			NotificationManager mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			String mNotificationText=String.format(context.getText(R.string.program_alarm).toString(), alarmProgram.name);
			Notification notification=new Notification(R.drawable.icon,mNotificationText,System.currentTimeMillis());
			PendingIntent contentIntent=PendingIntent.getActivity(context, 0, new Intent(context,NotifyActivity.class), 0);
			notification.setLatestEventInfo(context, context.getText(R.string.app_name),mNotificationText,contentIntent);
			notification.flags=Notification.FLAG_AUTO_CANCEL;
			notification.tickerText=mNotificationText;
			notification.defaults=Notification.DEFAULT_SOUND;
			// One fixed ID means a new alarm notification replaces any earlier one still shown.
			mNM.notify(NOTIFY_PROGRAM,notification);
			mLastAlarm=alarmProgram;
		}
	}
}
