/*
 * Background service that checks every 30 seconds for saved program alarms starting in the current
 * minute and posts a notification for each new match. onCreate starts one worker thread, guarded
 * by a static flag; each pass initialises the cache manager if needed, resets daily state at
 * midnight, then matches alarms against program start times. State is kept in static fields, the
 * cache manager and Global, so it is shared by every instance of the service in the process.
 */
package com.branoren.turboradio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.api.ProgramApi;
import com.branoren.turboradio.api.SystemApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.NotifyActivity;
import com.branoren.turboradio.common.TRException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlarmService extends Service {
    //通知ID
    public static final int NOTIFY_PROGRAM = 2;

    /**
     * Last program notified; since the loop runs twice a minute, this stops the second pass in a
     * minute from notifying again.
     */
    static Program mLastAlarm = null;

    /**
     * Day of month of the last midnight reset; two passes fall inside 00:00, and this keeps the
     * reset to one per day.
     */
    static int mLastResetDay = -1;
    
    static Thread bgThread = null;

    /**
     * Set before the thread starts so a later onCreate in the same process does not start a second
     * loop; cleared in onDestroy.
     */
    static boolean isStart = false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //开始处理
        if (!isStart) {
            isStart = true;
            startProgramAlarm();
        }
    }

    @Override
    public void onDestroy() {
        // Interrupting makes the sleep throw, which breaks the loop and ends the thread.
        if (bgThread!=null) {
            bgThread.interrupt();
            bgThread = null;
            isStart = false;
        }
        super.onDestroy();
    }

    private void startProgramAlarm() {
        bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    _loop();
                    try {
                        // A 30-second sleep gives at least one pass in every minute, so a start
                        // time is not skipped; an interrupted or failed sleep ends the loop.
                        Thread.sleep(30000); //30秒
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        });

        bgThread.start();
    }

    protected void _loop() {
        Date d = new Date();
        // After boot no MainService has loaded the saved alarms, which a once alarm is removed from.
        if (TRCacheManager.manager == null) {
            TRCacheManager.init(this);
            Global.programAlarm = TRCacheManager.manager.getProgramAlarm();
        }

        if (d.getHours() == 0 && d.getMinutes() == 0 && d.getDate() != mLastResetDay) {
            mLastResetDay = d.getDate();
            mLastAlarm = null;
            TRCacheManager.manager.programList = null;
        }

        try {
            showProgramAlarm(this);
        } catch (Exception ex) {
            Log.e("turboradio", ex.getMessage(), ex);
        }
    }

    public HashMap<String, Integer> getProgramAlarm(Context context) {
        return TRCacheManager.manager.getProgramAlarm();
    }

    public void setProgramAlarm(Context context, Map<String, Integer> list) {
        TRCacheManager.manager.setProgramAlarm(list);
    }

    protected void showProgramAlarm(Context context) {
        if (TRCacheManager.manager.programList == null) {
            try {
                // SystemApi.init runs first when Global.channel is unset, then the list is
                // fetched; a TRException from either returns early and the next pass retries.
                if (Global.channel==null) SystemApi.init();
                TRCacheManager.manager.programList = ProgramApi.getList();
            } catch (TRException ex) {
                return;
            }
        }

        Program alarmProgram = null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);

        int alarmType = 0;

        for (Map.Entry<String, Integer> alarm : getProgramAlarm(context)
                .entrySet()) {
            alarmType = alarm.getValue();

            if (1 != alarmType && 2 != alarmType)
                continue;
            Program p = Global.getProgram(alarm.getKey());
            if (p == null)
                continue;
            try {
                String[] start_time = Program.getLocalTime(p.start_time).split(
                        ":");
                int h = Integer.parseInt(start_time[0]);
                int m = Integer.parseInt(start_time[1]);
                // Exact minute match: a local start of 08:05 matches only at hour 8, minute 5.
                if (h == hour && m == minute) {
                    alarmProgram = p;
                    break;
                }
            } catch (Exception ex) {
                // 跳过无法解析的开始时间
            }
        }

        if (alarmProgram != null && !alarmProgram.equals(mLastAlarm)) {
            // alarmType is the matched entry's value since the loop broke; type 1 is one-shot and
            // is removed from Global's map, which is then saved.
            if (1 == alarmType) {
                Global.programAlarm.remove(alarmProgram.id);
                TRCacheManager.manager.setProgramAlarm(Global.programAlarm);
            }

            NotificationManager mNM = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String mNotificationText = String.format(context
                    .getText(R.string.program_alarm).toString(),
                    alarmProgram.name);
            Notification notification = new Notification(R.drawable.icon,
                    mNotificationText, System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, NotifyActivity.class), 0);
            notification.setLatestEventInfo(context,
                    context.getText(R.string.app_name), mNotificationText,
                    contentIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = mNotificationText;
            notification.defaults = Notification.DEFAULT_SOUND;
            // Fixed ID, so each alarm notification replaces the previous one; tapping it opens
            // NotifyActivity and auto-cancels it.
            mNM.notify(NOTIFY_PROGRAM, notification);
            mLastAlarm = alarmProgram;
        }
    }
}
