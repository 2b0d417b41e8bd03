/*
 * Holds app-wide state in static fields that other classes read and write directly: the server
 * base URL, the local root, the running main activity, settings, session, startup data and audio
 * flags. getProgram finds a program by id in TRCacheManager's cached list. hasLogin checks the
 * cached session, and getServerTimezone reads the zone from the startup data.
 */
package com.branoren.turboradio.common;

import android.graphics.Point;

import com.branoren.turboradio.api.Channel;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.api.SystemInit;
import com.branoren.turboradio.api.VersionInfo;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.CommonSetting;

import java.util.HashMap;
import java.util.TimeZone;

public class Global {

	/**
	 * Base URL for server paths. It ends with "/", so callers pass paths without a leading slash.
	 * The system property "turboradio.server" points the app at another server.
	 */
	static public final String SERVER = System.getProperty("turboradio.server", "http://192.168.7.22:6677/");
	static public final boolean IsDebug = false;
	/**
	 * Local root used by FileUtils for its fallback image folder; it is separate from
	 * DownloadUtil.LOCAL.
	 */
	static public String LOCAL = "";
	static public final int LIMIT_INIT = 3000;

	static public MainActivity main;
	static public VersionInfo versionInfo;
	static public CommonSetting settings;
	static public SystemInit systemInit;
	static public Channel channel;
	static public String DEVICEID = null;

	static public HashMap<String, Integer> programAlarm;
	public static UserSession session;
	static public int closeCurrentTime;
	public static final String AESKEY="YOUR_AES_KEY";
	public static Point SIZE;

	static public String module_icons;

	static public int WEIBO_HEIGHT = -1;
	static public int WEIBO_BIG_HEIGHT = -1;

	public static boolean AUDIO_RUNING = false;
	public static boolean AUDIO_TASK_CANCEL = false;
	static public final int LIMIT_INACTIVE = 10000;// 10S
	public static long firstTime = -1;
	public static boolean isTimingClose = false;
	public static boolean closeAudioReceiver = false;
	public static boolean PLAY_AUTO = false;

	public static Program getProgram(String programId) {
		Program result = null;
		if (TRCacheManager.manager.programList != null) {
			// The id map is built from programList on the first lookup and reused afterwards, so
			// later changes to programList show up only if programMap is set back to null.
			if (TRCacheManager.manager.programMap == null) {
				TRCacheManager.manager.programMap = new HashMap<String, Program>();
				for (Program p : TRCacheManager.manager.programList) {
					// When ids repeat, the map keeps the last program in the list.
					TRCacheManager.manager.programMap.put(p.id, p);
				}
			}
			if (TRCacheManager.manager.programMap.containsKey(programId)) {
				result = TRCacheManager.manager.programMap.get(programId);
			}
		}
		return result;
	}

	public static boolean hasLogin() {
		// Counts as logged in only with a cached session whose sessionId is neither null nor
		// empty.
		if (TRCacheManager.manager.session != null && !"".equals(TRCacheManager.manager.session.sessionId) && TRCacheManager.manager.session.sessionId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取服务器的时区
	 * 
	 * @return
	 */
	public static TimeZone getServerTimezone() {
		TimeZone timeZone = null;
		try {
			// Any exception, such as systemInit or system_time being null, falls back to the
			// device zone; an unknown id does not throw and yields GMT.
			timeZone = TimeZone.getTimeZone(systemInit.system_time.timezone);
		} catch (Exception ex) {
			timeZone = TimeZone.getDefault();
		}
		return timeZone;
	}
}
