/*
 * Starts AlarmService whenever this receiver gets a broadcast, so program alarms are checked
 * without opening an activity.
 */
package com.branoren.turboradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootedReceive extends BroadcastReceiver  {
   
	@Override
	public void onReceive(Context context, Intent intent) {
	    context.startService(new Intent().setClass(context, AlarmService.class));
	}
}
