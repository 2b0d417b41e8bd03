/*
 * Starts AlarmService on every broadcast it receives, without checking the intent's action.
 */
package com.bravodex.turboradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootedReceive extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent().setClass(context, AlarmService.class));
	}

}
