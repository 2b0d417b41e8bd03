/*
 * Reports device power-on, power-off and volume changes to the behaviour endpoints through
 * ApiUtil.Api.execute. Request failures are swallowed, so reporting does not interrupt callers.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.TRException;

public abstract class BehaviorApi {
	static final String SWITCH_TIME = "behavior/switch_time.json";
	final static String POWER_LEVEL = "behavior/power_level.json";

	/**
	 * 开机
	 */
	public static void startup(final String timestamp) {
		try {
			ApiUtil.Api.execute(SWITCH_TIME, new String[] { "turn_type", "turn_timestamp" }, new String[] { "1",
					timestamp });
		} catch (TRException e) {
		}
	}

	/**
	 * 关机
	 */
	public static void shutdown() {
		// An empty time_current marks a shutdown that was already reported. Clearing the value
		// before the request keeps a second call from reporting again.
		final String last = TRCacheManager.manager.getValue("time_current");

		// 已经关了机
		if ("".equals(last)) {
			return;
		}
		TRCacheManager.manager.setValue("time_current", "");

		final String startServer = TRCacheManager.manager.getValue("time_startup_server");
		final String startLocal = TRCacheManager.manager.getValue("time_startup_local");

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long time_current = Long.parseLong(last);
					long time_startup_server = Long.parseLong(startServer);
					long time_startup_local = Long.parseLong(startLocal);
					// Converts local elapsed time to server time. For example, local startup 1000,
					// server startup 5000 and current 1600 give 1600 - 1000 + 5000 = 5600. A
					// missing or non-numeric stored value makes parseLong throw, and the report is
					// then dropped.
					ApiUtil.Api.execute(SWITCH_TIME, new String[] { "turn_type", "turn_timestamp" }, new String[] {
							"0", "" + (time_current - time_startup_local + time_startup_server) });
				} catch (Exception ex) {
				}
			}
		}).start();

	}

	/**
	 * Sends the volume change and the previous volume as decimal strings on the calling thread.
	 */
	public static void powerLevel(int variation, int former_volume) {

		try {
			ApiUtil.Api.execute(POWER_LEVEL, new String[] { "variation", "former_volume" }, new String[] { ""
					+ variation, "" + former_volume });
		} catch (TRException e) {
		}
	}
}
