/*
 * A bound service that owns the radio's single MediaPlayer and runs a background thread for setup
 * and periodic work. onCreate registers a call-state listener and starts the bgProc thread. That
 * thread starts AlarmService, sets up the cache, the player and the network and volume receivers,
 * tries an auto-login, then calls loopProc every 30 seconds. When onDestroy clears isRunning, the
 * finally block unregisters the receivers, releases the player and clears the session id. Network
 * reconnects and playback completion start threads that retry playback while Global.PLAY_AUTO is
 * set. Advertisements are looked up by time of day from a list fetched on first use.
 */
package com.bravodex.turboradio.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.api.AdvertisementApi;
import com.bravodex.turboradio.api.BehaviorApi;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.BaseActivity;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Locations;
import com.bravodex.turboradio.common.NotifyActivity;
import com.bravodex.turboradio.common.TRAPIError;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.DefaultHttpClient;

public class MainService extends Service implements IMainService {
	/**
	 * Used both as the notification id and as the "id" extra sent to NotifyActivity, so each new
	 * error notice replaces the previous one; NOTIFY_SYSTEM does the same for the inactivity
	 * prompt.
	 */
	public static final int NOTIFY_ERROR = 1;
	
	public static final int NOTIFY_SYSTEM = 3;
	Global global = new Global();
	FuncIcons icons = new FuncIcons();
	
	// 后台刷新间隔时间为30秒
	static final int INTERVAL = 30000;
	
	// 仅开机后以及网络重新连接过的时候尝试播放
	MediaPlayer mPlayer;
	
	AudioManager mAudioMng;
	TelephonyManager mtelMng;
	TRCacheManager mCache;
	Thread bgThread;
	/**
	 * bgProc loops while this is true; onDestroy clears it and interrupts the sleep so the loop
	 * ends after the current pass.
	 */
	boolean isRunning;
	/**
	 * True only while internalPlayRadio is resetting, preparing and starting the player, which
	 * makes getStatus report 1 during that time.
	 */
	boolean isPlayerPrepared = false;
	
	/**
	 * Formatting the current time and parsing it back puts it on the same base day as the parsed
	 * start_time values, so only the time of day is compared.
	 */
	static SimpleDateFormat sdtime = new SimpleDateFormat("HH:mm:ss");
	static SimpleDateFormat sdtimeYear = new SimpleDateFormat("HHmmss");
	
	// 监听网络连接状态变化,断开后重连相关逻辑
	protected BroadcastReceiver mConnReceiver = new BroadcastReceiver(){
		// Counts connected broadcasts since the last disconnect; only the first one (count 0)
		// starts a retry thread, so several broadcasts for one connection do not start parallel
		// retries.
		private int mnConn =0;
		
		public void onReceive(Context context, Intent intent)
        {
            Log.v("", "Connecttion state changed");
                 new DefaultHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);

                 final ConnectivityManager cm = (ConnectivityManager) MainService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
  				 final NetworkInfo info = cm.getActiveNetworkInfo();
				 if(info!=null && info.isConnected())
				 {
					if (this.mnConn==0)
					{
						if(Global.PLAY_AUTO){
						new Thread(new Runnable() {
							public void run() {
								// Calls internalPlayRadio until the player is no longer idle
								// (status 0) or the network drops; the 200 ms sleep spaces out
								// retries after failed attempts.
								while(Global.PLAY_AUTO){
									// 0: 未播放
									if(mPlayer!=null && getStatus()==0){
										final NetworkInfo info = cm.getActiveNetworkInfo();
										if(info!=null && info.isConnected()){
											internalPlayRadio(false);
											try {
												Thread.sleep(200);
											} catch (InterruptedException e) {
												
											}
										}else{
											
											break;
										}
									}else{
										
										break;
									}
								}
							}
						}).start();
						}
					}
					
					this.mnConn ++;
				 }else{
					// A disconnect resets the counter so the next connect retries playback; stop()
					// can throw in some player states, and that is ignored.
					this.mnConn = 0;
						try {
							if (mPlayer!=null) mPlayer.stop();
						} catch (Exception e) {
						}
				}
            
        }		
	};
	
	// 监听音量变化
	protected BroadcastReceiver mVolumneReceiver = new VolumneUpdateReceiver();
	
	// 监听通话状态变化
	protected PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			// Ringing or off-hook stops the player if a prepare is in progress (status 1),
			// otherwise pauses it. Idle or any other state calls start(). Exceptions are
			// swallowed, including when mPlayer is still null because bgProc has not created it
			// yet.
			switch(state) {
			case TelephonyManager.CALL_STATE_RINGING:		 // 1
			case TelephonyManager.CALL_STATE_OFFHOOK:		 // 2
				try {
					Log.v("", String.format("CallStateChanged(%d, %s) - pause", state, incomingNumber));
					// 1: 准备中
					if (getStatus()==1){
						mPlayer.stop();
					} else {
						mPlayer.pause();
					}
				} catch(Exception ex) {}
				break;
			case TelephonyManager.CALL_STATE_IDLE:			// 0
			default:
				try {
					Log.v("", String.format("CallStateChanged(%d, %s) - start", state, incomingNumber));
					mPlayer.start();
				} catch(Exception ex) {}
				break;
			}
		}
	};
	
		
	protected void initPhoneListener() {
		mtelMng.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	protected void uninitPhoneListener() {
		mtelMng.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * The audio and telephony managers are fetched here before bgThread starts, because loopProc's
	 * inactivity check reads mAudioMng.
	 */
	@Override public void onCreate() {
		super.onCreate();
		
		mAudioMng = (AudioManager)getSystemService(Service.AUDIO_SERVICE);
		mtelMng = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
		
		initPhoneListener();
		
		isRunning = true;
		bgThread = new Thread(new Runnable() {
			public void run() { bgProc(); }
		});
		bgThread.start();
	}
	
	/**
	 * join() waits for bgProc's finally block, so the receivers are unregistered and the player
	 * released before onDestroy returns.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		uninitPhoneListener();
		if (bgThread!=null) {
			isRunning = false;
			bgThread.interrupt();
			try {
				bgThread.join();
			} catch (InterruptedException e) {
				Log.e("turboradio", e.getMessage(), e);
			}
		}
	}

	
	// 监听网络连接状态
	protected void initConnReceiver() {
		// Wi-Fi and general connectivity changes both go to mConnReceiver, so one network change
		// can arrive as several broadcasts; its counter absorbs the duplicates.
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(mConnReceiver,connFilter);
	}
	
	
	// 取消监听网络连接状态
	protected void uninitConnReceiver() { unregisterReceiver(mConnReceiver); }
	
	// 监听音量变化
	protected void initAudioReceiver() {
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(VolumneUpdateReceiver.VOLUME_CHANGED_ACTION);
		registerReceiver(mVolumneReceiver,connFilter);
	}

	// 取消音量变化
	protected void uninitAudioReceiver() {unregisterReceiver(mVolumneReceiver); }

	// 与服务相关类,以服务接口返回
	protected MainServiceBinder mainServiceBinder;
	
	/**
	 * One binder per service instance, returned to every client in onBind.
	 */
	public MainService() {
		mainServiceBinder = new MainServiceBinder(this);
	}
	
	@Override public IBinder onBind(Intent intent) {
		return mainServiceBinder;
	}
		
	// 触发服务异常事件
	protected void handleServiceError(Exception ex) {
		// If an activity is current, the error is handed to BaseActivity. Otherwise a notification
		// is posted showing the exception's message and opening NotifyActivity.
		BaseActivity activity = BaseActivity.getCurrent();
		if (activity!=null) {
			BaseActivity.handleServerError(ex);
			return;
		}
		
		// Notify
	    NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.icon,
				null,
				System.currentTimeMillis());
		
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0,
    			 new Intent(this, NotifyActivity.class).putExtra("id", NOTIFY_ERROR), 0);

		notification.setLatestEventInfo(this, getText(R.string.app_name), ex.getMessage(), contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
		mNM.notify(NOTIFY_ERROR, notification);
	}
	
	// 主运行线程
	protected void bgProc() {
		// The cache must be set up before doAutoLogin and loopProc, which both read
		// TRCacheManager.manager. The finally block cleans up even if setup throws, but
		// BehaviorApi.shutdown runs only when no exception escapes.
		try {
			this.startService(new Intent().setClass(this, AlarmService.class));
			initCache();		// 初始化缓冲
			initPlayer();				// 初始化播放器
			initConnReceiver();			// 初始化网络连接状态监听
			initAudioReceiver();		// 初始化音量监听
			
			doAutoLogin();
			
			while(isRunning) {
				loopProc();
				// An interrupt from onDestroy only cuts the sleep short; the loop then ends on the
				// isRunning check.
				try { Thread.sleep(INTERVAL); } catch (InterruptedException ex) {}
			}
		} finally {
			uninitConnReceiver();
			uninitAudioReceiver();
			uninitPlayer();
			
			TRCacheManager.manager.session.sessionId = "";
			
			ApiUtil.Api.uninit();
		}
		
		BehaviorApi.shutdown();
	}

	// 初始化缓存
	protected void initCache() {
		// The cache manager is created at most once per process; Locations.init runs on its own
		// thread so bgProc does not wait for it.
		if (TRCacheManager.manager==null) {
			TRCacheManager.init(this);
		}
		Global.programAlarm=TRCacheManager.manager.getProgramAlarm();
		new Thread() {
			@Override public void run() {
				Locations.init(MainService.this);
			}
		}.start();
	}
	
	// 初始化播放器
	protected void initPlayer() {
		// When a stream ends, the completion listener calls startPlayer to reconnect.
		mPlayer = new MediaPlayer();
		
		// 播放完成后重新连接播放
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				startPlayer();
			}
		});
	}
	/**
	 * 判断客户是否停止播放, 如果未停止, 诸如因为硬件自身原因, 系统原因导致播放失败的, 立即重新连接进行播放
	 */
	protected void startPlayer(){
		// Runs the same retry loop as the connectivity receiver but without its counter; it does
		// nothing when offline or when PLAY_AUTO is off.
		final ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
  				 
		final NetworkInfo info = cm.getActiveNetworkInfo();
		 if(info!=null && info.isConnected()){
			 if(Global.PLAY_AUTO){
			 new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (Global.PLAY_AUTO) {
							// 0: 未播放
							if(mPlayer!=null && getStatus()==0){
								final NetworkInfo info = cm.getActiveNetworkInfo();
								if(info!=null && info.isConnected()){
									internalPlayRadio(false);
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										
									}
								}else{
									
									break;
								}
							}else{
								
								break;
							}
						}
						
					}
				}).start();}
		}
		
	}
	
	/**
	 * Releases under the player's lock, the same lock internalPlayRadio and internalStopRadio
	 * take, so a release cannot interleave with a play or stop; those methods recheck mPlayer
	 * after locking.
	 */
	protected void uninitPlayer() {
		final MediaPlayer player = mPlayer;
		if (player!=null) {
			synchronized(player) {
				player.release();
				mPlayer = null;
			}
		}
	}

	// 自动登录逻辑
	protected void doAutoLogin() {
		// Auto-login needs the flag set and a userid that is neither null, empty nor the literal
		// "null". A null session from login becomes a TRException reported through
		// handleServiceError; on success the session id is stored.
		if (TRCacheManager.manager.session.isAutoLogin && !"".equals(TRCacheManager.manager.session.userid) && TRCacheManager.manager.session.userid != null && !"null".equals(TRCacheManager.manager.session.userid)) {
			try {
				UserSession userSession = EndUserApi.login(TRCacheManager.manager.session.userid, TRCacheManager.manager.session.password);
				if(userSession==null){
					throw new TRException(getText(R.string.msg_service_login_failed).toString());
				}
				TRCacheManager.manager.session.sessionId = userSession.sessionId;
			} catch(final TRException ex) {
				handleServiceError(ex);
			}
		}
	}

	
	protected void loopProc() {
		// Stores the current epoch milliseconds as a string under "time_current" on each 30-second
		// pass.
		TRCacheManager.manager.setValue("time_current", System.currentTimeMillis()+"");
		inactivePrompt();	// 不活动提示
	}

	
	protected Calendar lastActivityStopTime = null;
	/**
	 * The prompt fires only while playing with music volume 0, when the top task is not from this
	 * app's package and at least 10 s have passed since the last activity stop. Example: with no
	 * stop time recorded, the first pass records now; the next pass 30 s later gives 30000 >=
	 * 10000 and prompts. The prompt repeats every pass while these conditions hold.
	 */
	protected void inactivePrompt() {
		if (!mPlayer.isPlaying()) return;
		int volumeMusic = mAudioMng.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volumeMusic > 0) return;
		
		ActivityManager manager = (ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1); 
		ActivityManager.RunningTaskInfo firstTask = tasks.get(0);
		if (firstTask.topActivity.getPackageName().startsWith("com.bravodex.turboradio")) return;
		
		BaseActivity activity = BaseActivity.getCurrent();
		if (activity!=null) lastActivityStopTime = activity.getStopTime();
		if (lastActivityStopTime==null) {
			lastActivityStopTime = Calendar.getInstance();
			
		} else {
			Calendar now = Calendar.getInstance();
			long elapsed = now.getTimeInMillis() - lastActivityStopTime.getTimeInMillis();
			// 10秒内激活过则不提示
			if (elapsed>=10000) {
				showInactivePrompt();
			}
		}
	}

	/**
	 * The fixed NOTIFY_SYSTEM id makes each repeat replace the previous prompt; the default sound
	 * plays each time.
	 */
	protected void showInactivePrompt() {
		NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.icon,
				getText(R.string.msg_inactive),
				System.currentTimeMillis());
		
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0,
    			 new Intent(this, NotifyActivity.class).putExtra("id", NOTIFY_SYSTEM), 0);

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.msg_inactive), contentIntent);
		mNM.notify(NOTIFY_SYSTEM, notification);
	}
	
	// 内部调用,播放电台
	protected void internalPlayRadio(boolean showError){
		// mPlayer is rechecked after locking because uninitPlayer may release and null it between
		// the read and the lock. prepare() is synchronous, so the method returns only after
		// playback starts or fails.
		final MediaPlayer player = mPlayer;
		if (player==null) return;
		synchronized(player){
			if (mPlayer==null) return;
			int status = getStatus();
			// 2: 播放中
			if (status==2) return;
			Log.v("", "Play radio");
			
			// Setting PLAY_AUTO lets the retry loops and later reconnects resume playback. The
			// first firePlayEvent reports 1 (preparing); the one after the lock reports 2 or 0.
			Global.PLAY_AUTO=true;
			isPlayerPrepared = true;
			firePlayEvent();
			try {
				mPlayer.reset();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Uri uri = Uri.parse(Global.channel.audio_url);
				mPlayer.setDataSource(this, uri);
				mPlayer.prepare();
				mPlayer.start();
			} catch(Exception ex) {
				// Errors are shown only for user calls (playRadio passes true) and never for
				// IllegalStateException; retry loops pass false, so their failures stay silent.
				if (showError&&!(ex instanceof IllegalStateException))
					handleServiceError(new TRAPIError("__radio__", "", getText(R.string.msg_service_radio_failed).toString(), ex));
			} 
			isPlayerPrepared = false;
			
		}
		firePlayEvent();
		
	}
	// 内部调用,停止电台
	protected void internalStopRadio(){
		// PLAY_AUTO is cleared at once so retry loops exit on their next check. The stop runs on a
		// new thread so the caller does not wait for the player lock held during a prepare. By the
		// time that thread holds the lock, any prepare has finished, so status is 2 or 0.
		Global.PLAY_AUTO=false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final MediaPlayer player = mPlayer;
				if (player==null) return;
				synchronized(player){
					if (mPlayer==null) return;
					int status = getStatus();
					// 0: 未播放
					if (status!=0) {
						Global.PLAY_AUTO=false;
						mPlayer.stop();
						firePlayEvent();
					}
				}
				
			}
		}).start();
	}
	
	@Override public void playRadio() throws TRException {
		internalPlayRadio(true);
	}
	
	@Override public void stopRadio() {
		internalStopRadio();
	}

	// 0: 未播放, 1: 准备中, 2: 播放中
	@Override public int getStatus() { 
		final MediaPlayer player = mPlayer;
		if (player==null) return 0;
		if (isPlayerPrepared) return 1;
		try {
			return player.isPlaying() ? 2 : 0;
		} catch (IllegalStateException e) {
			return 0;
		}
	}
	protected OnPlayListener mPlayListener;
	
	/**
	 * Only one listener is kept; each call replaces the previous one.
	 */
	@Override public void setOnPlayListener(OnPlayListener listener) {
		mPlayListener = listener;
	}
	
	/**
	 * May run on the stop thread or a retry thread, so the listener is not always called on the
	 * main thread.
	 */
	protected void firePlayEvent() {
		if (mPlayListener!=null) mPlayListener.onEvent(this, getStatus());
	}

	
	/** 
	 * 获取广告列表信息  
	 */
	protected List<Advertisement> adlist;
	
	/**
	 * On failure adlist stays null, so the next lookup tries the fetch again.
	 */
	protected void initAdvertisements() {
		try {
			adlist = AdvertisementApi.getList();
			}
		catch(TRException e) { Log.e("turboradio", e.getMessage(), e); }
	}	
	
	/**
	 * 若当前时间属于某一个广告投放的时间(开始后90秒内),则返回该广告,否则返回null
	 */
	protected Advertisement doUpdateAdvertisement()
	{
		// Returns the first ad in list order whose start_time is strictly within the 90 s (3*30000
		// ms) after it starts. Example: start 08:00:00 matches at 08:01:00 but not at 08:01:30.
		// Start times that fail to parse are skipped, and a window does not carry past midnight.
		Advertisement ad = null;
		if(adlist==null) initAdvertisements();
		if (adlist==null||adlist.size()<1)return ad;
		for(Advertisement data :adlist)
		{
			Date currentTime;
			try {
				currentTime = sdtime.parse(sdtime.format(new Date()));
				Date starttime = sdtime.parse(data.start_time);
				Date endtime = new Date();
				endtime.setTime(starttime.getTime()+3*30000);
				if(currentTime.after(starttime)&&currentTime.before(endtime)){
					ad = data;
					break;
				}
			} catch (ParseException e) {e.printStackTrace();}
		}
		
		return ad;
	}
	/**
	 * 若当前时间不属于某一个节目投放的时间,则获取下一个能播放的广告
	 */
	protected Advertisement getNextAdvertisement()
	{
		// An empty list, or one that could not be fetched, gives null.
		Advertisement ad = null;
		if(adlist==null) initAdvertisements();
		if (adlist==null||adlist.size()<1)return ad;
		
		for(Advertisement data :adlist)
		{
			Date currentTime;
			try {
				currentTime = sdtime.parse(sdtime.format(new Date()));
				Date starttime = sdtime.parse(data.start_time);
				// This keeps the entry with the earliest start time later than now, the first in
				// list order on ties. Entries whose start time does not parse are skipped.
				if(currentTime.before(starttime)&&(ad==null||starttime.before(sdtime.parse(ad.start_time)))){
					ad = data;
					}
			} 
			catch (ParseException e) {}
		}
		//如果没有找下一个会播的广告,就取第一个.
		if (ad ==null){
			ad =adlist.get(0);
		}
		return ad;
	}
	
	
	
	@Override
	public Advertisement getCurrentAdvertisement() {
		return doUpdateAdvertisement();
	}

    @Override
    public Advertisement doGetNextAdvertisement() {
        return getNextAdvertisement();
    }
}
