/*
 * Runs the app's startup sequence on a background thread and reports each stage to the caller's
 * Handler as InitActivity messages. initProc checks the network, fetches SystemInit from the
 * server, starts the slogan audio and then downloads splash images. Each step is guarded by
 * isRunning, so stop() can cut the sequence short. isLowSpeed is shared between steps: a slow init
 * call or a failed download sets it, and later steps then fall back to bundled assets. An
 * exception escaping initProc, or a TRException from the server calls, becomes a MSG_ERROR
 * message.
 */
package com.branoren.turboradio.init;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.branoren.turboradio.api.BehaviorApi;
import com.branoren.turboradio.api.SystemApi;
import com.branoren.turboradio.api.SystemInit;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.DownloadUtil;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.weibo.AuthorizeActivity;

import java.io.FileInputStream;
import java.util.Random;

public class InitThread {

	public final static String LOG = "init";

	private boolean isLowSpeed = false;

	private long openMusicDuration = 0;

	MediaPlayer mp = null;

	long musicStartTime = 0;

	protected Context context;

	/**
	 * Volatile because stop() writes it from the caller's thread while the init thread and the
	 * slogan release thread poll it.
	 */
	protected volatile boolean isRunning;

	protected Thread slogenThread;

	private Handler initHandler;

	private Thread thread;

	public InitThread(Context context, Handler initHandler) {
		this.context = context;
		this.initHandler = initHandler;
	}

	public void start() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					isRunning = true;
					initProc();
				} catch (Exception ex) {
					handleServerError(ex);
				}
			}

		});
		thread.start();
	}

	public void stop() {
		isRunning = false;
	}

	void handleServerError(Exception ex) {
		Log.e(LOG, ex.getMessage(), ex);
		Message msg = new Message();
		msg.what = InitActivity.MSG_ERROR;
		Bundle bundle = new Bundle();
		// The exception travels in the message bundle under "exception" so the handler side can
		// inspect it.
		bundle.putSerializable("exception", ex);
		msg.setData(bundle);
		initHandler.sendMessage(msg);
	}

	protected void initResources() {
		TRCacheManager.init(context);
	}

	protected void initProc() {
		initResources();
		// Shut down here and started again in invokeInit with the server's timestamp.
		BehaviorApi.shutdown();
		int netType = checkNetworkType();
		if (NETTYPE_NONE == netType) {
			initHandler.sendEmptyMessage(InitActivity.MSG_NOCONNECT);
			return;
		}
		// A non-wifi connection is only reported, with its type in arg1; initialization still
		// continues.
		if (NETTYPE_WIFI != netType) {
			Message msg = new Message();
			msg.what = InitActivity.MSG_NOTWIFI;
			msg.arg1 = netType;
			initHandler.sendMessage(msg);
		}
		// Pull the system init info
		SystemInit si;
		try {
			si = invokeInit();
			FuncIcons.initModules(si.module_icons);
		} catch (TRException tre) {
			handleServerError(tre);
			return;
		}
		if (!isRunning)
			return;
		AuthorizeActivity.init(si);
		if (!isRunning)
			return;
		if (isLowSpeed) {
			initHandler.sendEmptyMessage(InitActivity.MSG_LOWSPEED);
		}
		if (!isRunning)
			return;
		// Runs before showInitInfo so openMusicDuration and musicStartTime are set when MSG_IMG2
		// carries them; a slogan failure here already switches the splash images to the local
		// fallback.
		invokeSlogen(si.splash.slogan);
		try {
			showInitInfo(si);
		} catch (TRException ex) {
			handleServerError(ex);
		}

	}

	protected static int NETTYPE_NONE = 0, NETTYPE_WIFI = 1,
			NETTYPE_COMMON = 2, NETTYPE_UNKNOWN = 3;

	protected int checkNetworkType() {
	
		// Stays UNKNOWN when a network is active but neither wifi nor mobile reports CONNECTED.
		int type = NETTYPE_UNKNOWN;
		ConnectivityManager cmanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable())
			type = NETTYPE_NONE;
		else {
			// wifi
			NetworkInfo.State wifi = cmanager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == wifi)
				type = NETTYPE_WIFI;
			else {
				NetworkInfo.State mobile = cmanager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (NetworkInfo.State.CONNECTED == mobile)
					type = NETTYPE_COMMON;
			}

		}
		
		return type;
		
	}

	protected SystemInit invokeInit() throws TRException {
		long current = System.currentTimeMillis();
		SystemInit si = SystemApi.init();
		long complete = System.currentTimeMillis();
		long spend = complete - current;
		// A server init call longer than 3 seconds marks the connection slow, so the slogan and
		// splash steps use bundled assets instead of downloading.
		if (spend > 3000)
			isLowSpeed = true;

		// Initialize the behavior log
		BehaviorApi.startup(si.system_time.timestamp);
		// Persist the system time
		TRCacheManager.manager.setValue(
				"time_startup_server",
				si.system_time.timestamp);
		// The server timestamp, the local time before the call and the local time after it are
		// cached together.
		TRCacheManager.manager.setValue(
				"time_startup_local", "" + current);
		TRCacheManager.manager.setValue("time_current",
				"" + complete);
		return si;
	}

	protected void invokeSlogen(final String slogenUri) {
		try {
			// The cache file name is the URL's hashCode, so the same slogan URL reuses the same
			// local file.
			String path = "init/slogen/" + slogenUri.hashCode();
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (!isLowSpeed) {
				String localPath = Global.LOCAL + path;
				DownloadUtil.download2(slogenUri, localPath);
				FileInputStream slogenStream = new FileInputStream(localPath);
				try {
					mp.setDataSource(slogenStream.getFD());
				} finally {
					slogenStream.close();
				}
			} else {
				// On a slow connection the slogan comes from the bundled asset, opened at its
				// offset and length inside the package.
				path = "init/slogen.mp3";
				AssetFileDescriptor localFile = context.getAssets().openFd(path);
				try {
					mp.setDataSource(localFile.getFileDescriptor(), localFile.getStartOffset(),
							localFile.getLength());
				} finally {
					localFile.close();
				}
			}
			mp.prepare();
			openMusicDuration = mp.getDuration();
			mp.start();
			musicStartTime = System.currentTimeMillis();
			// Playback starts muted, and the fade thread below raises the volume step by step.
			mp.setVolume(0, 0);
			new Thread(new Runnable() {

				int add = 0, reduce = 3;

				public void run() {
					try {
						while (!Thread.currentThread().isInterrupted()) {
							if (add < 30) {
								add = add + 1;
								// Integer division makes the volume climb in steps: add 1 to 9
								// gives 0.0, 10 to 19 gives 0.1, 20 to 29 gives 0.2 and 30 gives
								// 0.3. There is one step per 100 ms sleep, so the fade-in takes
								// about 3 seconds.
								mp.setVolume(add / 10 / 10.0F,
										add / 10 / 10.0F);
							} else if (mp.getCurrentPosition() > (openMusicDuration - openMusicDuration / 10)) {
								reduce = reduce - 1;
								mp.setVolume((float) reduce / 10,
										(float) reduce / 10);
							}
							Thread.sleep(100);
							// The fade loop ends once the volume reaches zero or playback is
							// within 20 ms of the end.
							if (reduce <= 0
									|| mp.getCurrentPosition() > (openMusicDuration - 20)) {
								Thread.currentThread().interrupt();
							}
						}
					} catch (Exception e) {
						Thread.currentThread().interrupt();
					}
				}
			}).start();
			slogenThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Polls every 200 ms and releases the player only after stop() clears
						// isRunning.
						while (isRunning) {
							Thread.sleep(200);
						}
						mp.release();
					} catch (Exception ex) {
						Log.e(LOG, ex.getMessage());
					}
				}

			});
			slogenThread.start();
		} catch (Exception ex) {
			// Any slogan failure also marks the connection slow, so showInitInfo sends the local
			// splash.
			isLowSpeed = true;
			Log.e(LOG, ex.getMessage(), ex);
			if (mp != null) {
				mp.release();
			}
		}
	}

	protected void showInitInfo(SystemInit si) throws TRException {
		// splashImages and locations are parallel arrays, paired by index.
		String[] splashImages = new String[]{si.splash.region_img,si.splash.fm_logo};
		String[] locations =  new String[]{si.splash.region_img_location,si.splash.fm_logo_location};
		// Splash Imgs
		int index = 0;
		if (!isLowSpeed){
		// Each downloaded image is sent as its own MSG_IMG1 with its matching location. A failed
		// download stops the loop and switches to the local fallback.
		for(String splashImage : splashImages) {
			if (!isRunning)
				return;
			String path = Global.LOCAL + "init/splash/"
					+ splashImage.hashCode();
			try {
				DownloadUtil.download2(splashImage, path);
			} catch (TRException ex) {
				// A failed image falls back to the bundled splash, as a slow network does.
				Log.e(LOG, ex.getMessage(), ex);
				isLowSpeed = true;
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("path", path);
			bundle.putString("location", locations[index]);
			++index;
			Message msg = new Message();
			msg.what = InitActivity.MSG_IMG1;
			msg.setData(bundle);
			initHandler.sendMessage(msg);
		}
	}
		if (!isRunning)
			return;
		Message msg = new Message();
		// The remainder of nextInt() by 3 lies in -2..2, so its absolute value picks one of the
		// three startup images: index 0, 1 or 2.
		int picIndex = Math.abs((new Random().nextInt() % 3));
		if (isLowSpeed) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("local", true);
			msg.setData(bundle);
		} else {
			splashImages = new String[] { si.splash.startup_img_1,
					si.splash.startup_img_2, si.splash.startup_img_3 };
			String splashImage = splashImages[picIndex];
			try {
				String path = Global.LOCAL + "init/splash/"
						+ (splashImage + si.splash.updated_at).hashCode();
				DownloadUtil.download2(splashImage, path);
				Bundle bundle = new Bundle();
				bundle.putBoolean("local", false);
				bundle.putString("path", path);
				msg.setData(bundle);
			} catch (Exception ex) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("local", true);
				msg.setData(bundle);
			}

		}
		// Packed as "duration,start" text; for example, it is "0,0" when invokeSlogen failed
		// before preparing the player.
		msg.obj = openMusicDuration + "," + musicStartTime;
		msg.what = InitActivity.MSG_IMG2;
		initHandler.sendMessage(msg);
	}

}
