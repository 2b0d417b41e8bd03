/*
 * Uploads power-on, power-off and volume-change events through ApiUtil.Api.execute and discards
 * TRException failures. Shutdown reporting uses cached times, written elsewhere, to convert the
 * local clock to server time.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.TRException;

public abstract class BehaviorApi {

	final static String SWITCH_TIME = "behavior/switch_time.json";
	final static String POWER_LEVEL = "behavior/power_level.json";

	/**
	 * 开机行为上传
	 * 
	 * @param timestamp
	 */
	public static void startup(final String timestamp) {
		try {
			ApiUtil.Api.execute(SWITCH_TIME, new String[] { "turn_type",
					"turn_timestamp" }, new String[] { "1", timestamp });
		} catch (TRException ex) {
		}
	}

	/**
	 * 关机行为上传
	 */
	public static void shutdown() {
		// An empty time_current marks the shutdown as already reported; clearing it before the
		// upload keeps a second call from sending again.
		final String last = TRCacheManager.manager.getValue("time_current");
		if ("".equals(last)) {
			return;
		}
		TRCacheManager.manager.setValue("time_current", "");
		final String startServer = TRCacheManager.manager
				.getValue("time_startup_server");
		final String startLocal = TRCacheManager.manager
				.getValue("time_startup_local");
		// The upload runs on a new thread, so this method returns before the request finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long time_current = Long.parseLong(last);
					long time_startup_server = Long.parseLong(startServer);
					long time_startup_local = Long.parseLong(startLocal);

					// Shutdown time in server terms is local now minus local startup plus server
					// startup, e.g. 5000 - 1000 + 90000 = 94000; an unparsable cached value skips
					// the upload.
					ApiUtil.Api
							.execute(
									SWITCH_TIME,
									new String[] { "turn_type",
											"turn_timestamp" },
									new String[] {
											"0",
											""
													+ (time_current
															- time_startup_local + time_startup_server) });
				} catch (Exception ex) {
				}

			}
		}).start();

	}

	/**
	 * 音量变化上传
	 * 
	 * @param variation
	 * @param former_volume
	 */
	public static void powerLevel(final int variation, final int former_volume) {
		try {
			ApiUtil.Api.execute(POWER_LEVEL, new String[] { "variation",
					"former_volume" }, new String[] { "" + variation,
					"" + former_volume });
		} catch (TRException ex) {
		}
	}

}
