/*
 * Plays a radio stream through one MediaPlayer and keeps a worker thread that runs a check every
 * 30 seconds. onCreate registers the call listener and starts bgThread, which runs bgProc: it sets
 * up the cache, the player and two receivers, tries auto-login, then loops until onDestroy clears
 * isRunning, and tears down in finally. internalPlayRadio, internalStopRadio and uninitPlayer all
 * lock on the player object, and getStatus reports 1 while isPlayerPrepared is set.
 * Global.PLAY_AUTO is shared by the retry threads, the connection receiver and stop; clearing it
 * ends the retry loops.
 */
package com.branoren.turboradio.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.AdvertisementApi;
import com.branoren.turboradio.api.BehaviorApi;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.BaseActivity;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Locations;
import com.branoren.turboradio.common.NotifyActivity;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainService extends Service implements IMainService{
	Global global=new Global();
	public final static int NOTIFY_ERROR=1;
	public final static int NOTIFY_SYSTEM=3;
	/**
	 * Sleep between loopProc calls in milliseconds, so 30000 is 30 seconds.
	 */
	static final int INTERVAL=30000;
	/**
	 * Advertisement start_time strings are parsed with this pattern, so they must look like
	 * 14:05:00; an entry in another shape throws ParseException and is skipped.
	 */
	static SimpleDateFormat sdtime = new SimpleDateFormat("HH:mm:ss");
	static SimpleDateFormat sdtimeYear = new SimpleDateFormat("HHmmss");
	FuncIcons icons=new FuncIcons();
	
	MediaPlayer mPlayer;
	AudioManager mAudioMng;
	TRCacheManager mCache;
	TelephonyManager mtelMng;
	
	Thread bgThread;
	/**
	 * Cleared by onDestroy before it interrupts bgThread, so the loop ends as soon as the
	 * interrupted sleep returns.
	 */
	boolean isRunning;
	/**
	 * True only while internalPlayRadio is inside reset, prepare and start, which makes getStatus
	 * report 1.
	 */
	boolean isPlayerPrepared=false;
	/**
	 * Loaded lazily on first lookup; stays null if the API call throws, so the next lookup tries
	 * again.
	 */
	protected List<Advertisement> adlist;	
	protected BroadcastReceiver mConnReceiver=new BroadcastReceiver() {
		// Counts connected events since the last disconnect, so only the first one starts a retry
		// thread even when one change arrives as both registered actions.
		private int mnConn=0;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("","Connecttion state changed");
			
			DefaultHttpClient mClient = new DefaultHttpClient();
			ClientConnectionManager manager = mClient.getConnectionManager();
			manager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
					
			final ConnectivityManager cm=(ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
			NetworkInfo aInfo= cm.getActiveNetworkInfo();

			if ((aInfo!=null)&&(aInfo.isConnected())){
				if (mnConn==0&&Global.PLAY_AUTO) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Retries every 200 ms while autoplay is on, the player exists and the
							// status is idle; a failed prepare leaves the status at 0, so it tries
							// again, and it stops once playing or once the network drops. Failures
							// are not reported because showError is false.
							while (Global.PLAY_AUTO&&mPlayer!=null&&getStatus()==0) {
								NetworkInfo aInfo= cm.getActiveNetworkInfo();
								if ((aInfo!=null)&&(aInfo.isConnected())) {
									internalPlayRadio(false);
								} else {
									break;
								}
								
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
							}
						}
					}).start();
				}
				mnConn++;
			}else {
				// Stopping in a state MediaPlayer rejects throws, which is ignored; the reset
				// count lets the next reconnect start a retry thread.
				try {
					if(mPlayer!=null)
						mPlayer.stop();
				}catch(Exception e){
				}
				mnConn=0;
			}				
		}
	};
	
	protected BroadcastReceiver mVolumneReceiver = new VolumneUpdateReceiver();
	/**
	 * Ringing or off-hook stops the player if it is preparing and pauses it otherwise; any other
	 * state restarts it. Exceptions, including a null player after release, are swallowed.
	 */
	protected PhoneStateListener mPhoneListener= new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					Log.v("", String.format("CallStateChanged(%d, %s) - pause", state, incomingNumber));
					if (getStatus() == 1) {
						mPlayer.stop();
					} else {
						mPlayer.pause();
					}
				} catch (Exception e) {
				}
				break;
			default:
				try {
					Log.v("", String.format("CallStateChanged(%d, %s) - start", state, incomingNumber));
					mPlayer.start();
				} catch (Exception e) {
				}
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
	 * mtelMng must be assigned before initPhoneListener uses it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mAudioMng= (AudioManager) getSystemService(AUDIO_SERVICE);
		mtelMng=(TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		
		initPhoneListener();
		
		isRunning=true;
		bgThread = new Thread(new Runnable(){
			@Override
			public void run() {
				bgProc();
			}
		});
				
		bgThread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		uninitPhoneListener();
				
		if (bgThread != null) {
			isRunning=false;
			bgThread.interrupt();
			try {
				// Waits for bgProc's finally block, so receivers are unregistered and the player
				// is released before onDestroy returns.
				bgThread.join();
			}catch(InterruptedException e) {
				Log.e("turboradio", e.getMessage(), e);
			}
		}
	}
	
	protected void initConnReceiver() {
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnReceiver, connFilter);
	}
	
	protected void uninitConnReceiver() {
		unregisterReceiver(mConnReceiver);
	}
	
	protected void initAudioReceiver() {
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(VolumneUpdateReceiver.VOLUME_CHANGED_ACTION);
		registerReceiver(mVolumneReceiver, connFilter);
	}
	
	protected void uninitAudioReceiver() {
		unregisterReceiver(mVolumneReceiver);
	}

	protected MainServiceBinder mainServiceBinder=new MainServiceBinder(this);
	@Override
	public IBinder onBind(Intent intent) {
		return mainServiceBinder;
	}
	
	/**
	 * With no current activity, an error becomes a notification under NOTIFY_ERROR, which replaces
	 * any earlier error notification; tapping it opens NotifyActivity with the extra id set to 1.
	 */
	protected void handleServiceError(Exception ex) {
		BaseActivity activity=BaseActivity.getCurrent();
		
		if (activity!=null) {
			BaseActivity.handleServerError(ex);
		} else {	
			NotificationManager mNM=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			Notification notification=new Notification(
					R.drawable.icon, 
					null,  
					System.currentTimeMillis()
			);
					
			PendingIntent contentIntent=PendingIntent.getActivity(
					this, 
					0, 
					new Intent(this, NotifyActivity.class).putExtra("id", NOTIFY_ERROR), 
					0
			);
			
			notification.setLatestEventInfo(this, getText(R.string.app_name), ex.getMessage(), contentIntent);
			notification.flags=Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
			mNM.notify(NOTIFY_ERROR, notification);
		}
	}
	
	/**
	 * Runs on bgThread. The finally block undoes the setup, clears the cached session id and
	 * releases the API.
	 */
	protected void bgProc() {
		try {
			startService(new Intent().setClass(this, AlarmService.class));
			initCache();		
			initPlayer();
			initConnReceiver();
			initAudioReceiver();
			
			doAutoLogin();
			
			while (isRunning) {
				loopProc();
				
				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {					
				}
			}
		} finally {
			uninitConnReceiver();
			uninitAudioReceiver();
			uninitPlayer();
			TRCacheManager.manager.session.sessionId="";
			ApiUtil.Api.uninit();
		}
		
		BehaviorApi.shutdown();
	}		
	
	protected void initCache() {
		// The cache manager is a process-wide singleton and is created only once; Locations loads
		// on its own thread so bgProc is not held up.
		if (TRCacheManager.manager==null) {
			TRCacheManager.init(this);
		}
		Global.programAlarm=TRCacheManager.manager.getProgramAlarm();

		//Locations initialization
		new Thread(new Runnable() {
			@Override
			public void run() {
				Locations.init(MainService.this);
			}
		}).start();
		
	}
	
	protected void initPlayer() {
		mPlayer=new MediaPlayer();
		// When the stream ends, startPlayer begins the autoplay retry loop again.
		mPlayer.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				startPlayer();				
			}
		});	
		
	}
	
	/**
	 * Checks the network once before starting the same retry loop that the connection receiver
	 * uses.
	 */
	protected void startPlayer() {
		final ConnectivityManager cm=(ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo aInfo= cm.getActiveNetworkInfo();
		if ((aInfo!=null)&&(aInfo.isConnected())&&Global.PLAY_AUTO){
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (Global.PLAY_AUTO&&mPlayer!=null&&getStatus()==0) {
						NetworkInfo aInfo= cm.getActiveNetworkInfo();
						if ((aInfo!=null)&&(aInfo.isConnected())) {
							internalPlayRadio(false);
						} else {
							break;
						}
			
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}
	
	}
	
	protected void uninitPlayer() {
		MediaPlayer player=mPlayer;
		if (player!=null) {
			// Locking on the player makes release wait for a prepare in progress; mPlayer is
			// nulled inside the lock, which the null rechecks in the play and stop paths rely on.
			synchronized (player) {
				player.release();
				mPlayer=null;
			}
		}
	}
	
	protected void doAutoLogin() {
		// Auto-login runs only when the flag is set and userid is not null, not empty and not the
		// literal text null.
		if (UserSession.isAutoLogin && !"".equals(UserSession.userid) && !"null".equals(UserSession.userid) && UserSession.userid != null) {
			try {
				UserSession session = EndUserApi.login(UserSession.userid, UserSession.password);
				
				// A null session counts as a failed login and is reported through
				// handleServiceError like any TRException.
				if (session == null) {
					throw new TRException(getText(R.string.msg_service_login_failed).toString());
				} else {
					UserSession.sessionId = session.sessionId;
				}
			}catch(TRException e) {
				handleServiceError(e);
			}		
		}
	}
	
	protected void loopProc() {
		// Records the current time in milliseconds under time_current on every 30-second pass.
		TRCacheManager.manager.setValue("time_current", String.valueOf(System.currentTimeMillis()));
		inactivePrompt();		
	}
	
	/**
	 * Holds the current activity's stop time, or the moment a check first found the app in the
	 * background with no activity.
	 */
	protected Calendar lastActivityStopTime=null;
	
	/**
	 * Prompts only when the stream is playing, music volume is 0 and the top task belongs to
	 * another package. With no current activity, the first check records the time and the next
	 * one, 30 seconds later, passes the 10-second test and prompts; while these conditions hold,
	 * every later pass prompts again.
	 */
	protected void inactivePrompt() {
		if((mPlayer.isPlaying())){
			int volumeMusic = mAudioMng.getStreamVolume(AudioManager.STREAM_MUSIC);		
			
			if (volumeMusic <= 0) {
				ActivityManager mActivityManager=(ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
				List<RunningTaskInfo> mRunningTasks=mActivityManager.getRunningTasks(1);//获得RunningTaskInfo实例的队列
		
				if (!mRunningTasks.get(0).topActivity.getPackageName().startsWith("com.branoren.turboradio")) {
					BaseActivity activity=BaseActivity.getCurrent();
					
					if (activity!=null) {
						lastActivityStopTime=activity.getStopTime();
					}
					
					if (lastActivityStopTime==null) {
						lastActivityStopTime=Calendar.getInstance();
					} else {
						long nCurrentTime=Calendar.getInstance().getTimeInMillis();
						long nLastTime=lastActivityStopTime.getTimeInMillis();
						short nCheckInterval=10;//10 seconds
						
						if (nCurrentTime-nLastTime>=nCheckInterval*1000) {
							showInactivePrompt();
						}
					}
				}		
			}
		}
	}
	
	
	protected void showInactivePrompt() {
		NotificationManager mNM=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Notification notification=new Notification(
				R.drawable.icon, 
				getText(R.string.msg_inactive),
				System.currentTimeMillis()
		);
				
		PendingIntent contentIntent=PendingIntent.getActivity(
				this, 
				0, 
				new Intent(this, NotifyActivity.class).putExtra("id", NOTIFY_SYSTEM), 
				0
		);
		
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.defaults=Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.msg_inactive), contentIntent);
		// Reusing NOTIFY_SYSTEM replaces the previous prompt instead of stacking a new one.
		mNM.notify(NOTIFY_SYSTEM, notification);
	}
	
	protected void internalPlayRadio(boolean showError) {
		MediaPlayer player=mPlayer;
		if (player==null) return;
		// The player is read once, then rechecked inside the lock because uninitPlayer may have
		// released it in between; an already playing stream returns early.
		synchronized (player) {
			if (mPlayer==null) return;
			if (getStatus()==2) return;
			
			Log.v("", "Play radio");
			
			// Setting autoplay here lets reconnects and stream completion restart playback later.
			Global.PLAY_AUTO=true;
			isPlayerPrepared=true;
			// Reports status 1 before the blocking prepare; the lock stays held for as long as
			// prepare takes.
			firePlayEvent();
			
			try {
				mPlayer.reset();					
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(MainService.this, Uri.parse(Global.channel.audio_url));
				mPlayer.prepare();					
				mPlayer.start();
			} catch (Exception e) {	
				// IllegalStateException and calls with showError false are silent; other failures
				// go to handleServiceError.
				if (showError&&!(e instanceof IllegalStateException)) {
					handleServiceError(new TRAPIError("__radio__", "", getText(R.string.msg_service_radio_failed).toString(), e));
				}
			} 
			
			isPlayerPrepared=false;		
		}

		// Reports the final status, 2 on success or 0 after a failure.
		firePlayEvent();

	}
	
	protected void internalStopRadio() {
		// Cleared at once as well, so a retry loop between attempts (status 0) ends too.
		Global.PLAY_AUTO=false;
		// The stop runs on its own thread because it waits for the player lock, which a blocking
		// prepare may hold.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaPlayer player=mPlayer;
				if (player==null) return;
				synchronized (player) {
					if (mPlayer==null) return;
					if (getStatus()!=0) {
						Global.PLAY_AUTO=false;
						mPlayer.stop();
						firePlayEvent();
					}
				}
			}
		}).start();
	}

	@Override
	public void playRadio() throws TRException {
		internalPlayRadio(true);
	}

	@Override
	public void stopRadio() {
		internalStopRadio();
	}

	// 0 = idle, 1 = preparing, 2 = playing
	@Override
	public int getStatus() {
		// isPlayerPrepared is checked first; isPlaying can throw IllegalStateException in some
		// player states, which is read as idle.
		int ret=0;
		MediaPlayer player=mPlayer;
		if (player!=null) {
			if (isPlayerPrepared) {
				ret=1;
			}else {
				try {
					if (player.isPlaying()) ret=2;
				} catch (IllegalStateException e) {
				}
			}
		}
		
		return ret;
	}

	protected OnPlayListener mPlayListener;
	
	@Override
	public void setOnPlayListener(OnPlayListener listener) {
		mPlayListener=listener;
	}
	
	protected void firePlayEvent() {
		if (mPlayListener!=null) {
			// The listener runs on the caller's thread, which may be a background thread.
			mPlayListener.onEvent(this, this.getStatus());
		}
	}
	
	protected void initAdvertisements() {
		try {
			adlist=AdvertisementApi.getList();
		} catch (TRException e) {
			Log.e("turboradio", e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the first entry whose start time is strictly before now and now strictly before
	 * start plus 90 seconds. With a start of 08:00:00, now 08:01:00 matches, while 08:01:30 does
	 * not; returns null when nothing matches.
	 */
	protected Advertisement doUpdateAdvertisement() {
		Advertisement ad = null;
		
		if (adlist==null) {
			initAdvertisements();
		}
		
		if ((adlist!=null)&&(adlist.size()>0)){
			for(Advertisement data:adlist) {   	
					try {
						// Formatting then parsing drops the date, so now and start_time are
						// compared as times of day on the same base date.
						Date curtime = sdtime.parse(sdtime.format(new Date()));						
						Date starttime = sdtime.parse(data.start_time);
						Date endtime = new Date();
						endtime.setTime(starttime.getTime() + 90 * 1000);
						if (curtime.after(starttime) && curtime.before(endtime)) {
							ad = data;
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}  				
			} 
		}
		
		return ad;
	}
	
	/**
	 * Returns the entry with the earliest start later today, the first in list order on ties. If
	 * none is later, wraps to the first entry. Returns null only when the list is empty or
	 * unloaded.
	 */
	protected Advertisement getNextAdvertisement() {
		Advertisement ad = null;
		
		if (adlist==null) {
			initAdvertisements();
		}
		
		if ((adlist!=null)&&(adlist.size()>0)){
			for(Advertisement data:adlist) {   	
				try {
					Date curtime = sdtime.parse(sdtime.format(new Date()));
					Date starttime = sdtime.parse(data.start_time);					
					// Strict before keeps the earlier entry on ties and leaves out an entry that
					// starts exactly now.
					if (curtime.before(starttime)&&(ad==null||starttime.before(sdtime.parse(ad.start_time)))) {
						ad = data;						
					}
				} catch(ParseException pe) {				
				}  				
			}
			
			if (ad == null) {
				ad = adlist.get(0);
			}
		}
		
		return ad;
	}	
	
	@Override
	public Advertisement getCurrentAdvertisement() {
		// The first call may fetch the list from the API on the calling thread.
		return doUpdateAdvertisement();
	}
	
	@Override
	public Advertisement doGetNextAdvertisement() {
		return getNextAdvertisement();
	}
}
