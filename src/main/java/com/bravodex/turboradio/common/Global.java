/*
 * Process-wide state and constants shared across screens: the server base address, the local cache
 * path, screen metrics, audio and auto-close flags, and the loaded channel, session, settings and
 * main activity. Most fields start empty, null or -1 and are filled elsewhere. getProgram and
 * hasLogin read the cache held by TRCacheManager.manager.
 */
package com.bravodex.turboradio.common;

import android.graphics.Point;

import com.bravodex.turboradio.api.Channel;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.api.SystemInit;
import com.bravodex.turboradio.api.VersionInfo;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.setting.CommonSetting;

import java.util.HashMap;
import java.util.TimeZone;

public class Global {
	public static final boolean IsDebug = false;
	/**
	 * 读取资源文件本地缓存路径，必须先初始化
	 */
	public static String LOCAL = "";
	/**
	 * 服务器地址
	 */
	public static final String SERVER = "http://server.example:8080/";
	
	public static final String AESKEY = "AES_KEY_PLACEHOLDER";
	/**
	 * 微博模块图标的高
	 */
	public static int WEIBO_HEIGHT = -1;
	/**
	 * 微博模块大图标的高
	 */
	public static int WEIBO_BIG_HEIGHT = -1;
	/**
	 * 首次进入的时间(毫秒) 
	 */
	public static long firstTime = -1;
	/**
	 * 当前屏大小（住区分辨率）
	 */
	public static Point SIZE;
	/**
	 * 总局定义 是否自动播放
	 */
	public static boolean PLAY_AUTO = false;
	/**
	 * 是否有魔力秀后台 音频线程在播放
	 */
	public static boolean AUDIO_RUNING = false;
	/**
	 * 是否取消音频 播放任务
	 */
	public static boolean AUDIO_TASK_CANCEL = false;
	/**
	 * // 自动关闭倒计时（java秒）
	 */
	public static int closeCurrentTime;
	/**
	 * 是否开启了自动关闭
	 */
	public static boolean isTimingClose = false;
	
	public static boolean closeAudioReceiver =false;
	/**
	 * 初始化数据用的timeout
	 */
	public static final int LIMIT_INIT = 3000;
	
	/**
	 * 操作开始到结束后大于此时间无操作做timeout
	 */
	public static final int LIMIT_INACTIVE = 10000;
	/**
	 * Falls back to the device default when systemInit or its time data is missing, because the
	 * resulting exception is caught; an unknown zone ID yields GMT instead.
	 */
	public static TimeZone getServerTimezone(){
		try{
			return TimeZone.getTimeZone(Global.systemInit.system_time.timezone);
		}catch(Exception ex){
			return TimeZone.getDefault();
		}
	}
	public static Channel channel;
	public static CommonSetting settings;
	public static String DEVICEID;
	public static SystemInit systemInit;
	public static VersionInfo versionInfo;
	public static UserSession session;
	public static String module_icons;
	public static HashMap<String,Integer> programAlarm;
	public static MainActivity main;
	
	/**
	 * Builds programMap from programList on first use and reuses it afterwards. Returns null when
	 * the list is absent or the id is unknown. Later changes to programList are not seen until
	 * programMap is reset.
	 */
	public static Program getProgram(String program_id){
		Program program = null;
		if(TRCacheManager.manager.programList!=null) {
			if(TRCacheManager.manager.programMap==null){
				TRCacheManager.manager.programMap = new HashMap<String,Program>();
				for(Program p : TRCacheManager.manager.programList){
					TRCacheManager.manager.programMap.put(p.id, p);
				}
			}
			if(TRCacheManager.manager.programMap.containsKey(program_id)){
				program = TRCacheManager.manager.programMap.get(program_id);
			}
		}
		return program;
	}
	
	/**
	 * 判断用户是否已经登陆（只判断存在sessionID）
	 * @return boolean
	 */
	public static boolean hasLogin(){
		// True only when a cached session has a non-empty sessionId; the session is not checked
		// with the server.
		if(TRCacheManager.manager.session!=null && !"".equals(TRCacheManager.manager.session.sessionId) && TRCacheManager.manager.session.sessionId!=null){
			return true;
		}else{
			return false;
		}
	}
}
