/*
 * Does the startup work on a background thread and reports to InitActivity only through its
 * Handler. The steps run in this order: set up the cache, classify the network, call the server
 * init (timed to detect a slow link), set up modules and weibo, start the slogan audio, then
 * download splash images and send image messages. isRunning is cleared by stop(); it is checked
 * between steps and keeps the audio player alive until the watcher thread releases it. A slow init
 * call or a failed download sets isLowSpeed, and later steps then use bundled audio and images.
 */
package com.bravodex.turboradio.init;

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

import com.bravodex.turboradio.api.BehaviorApi;
import com.bravodex.turboradio.api.SystemApi;
import com.bravodex.turboradio.api.SystemInit;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.DownloadUtil;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.weibo.AuthorizeActivity;

import java.io.FileInputStream;
import java.util.Random;

public class InitThread {

	public final static String LOG = "init" ;
	
	private Thread thread ;
	/**
	 * Written by stop() on the UI thread and read by the worker and slogan threads; volatile makes
	 * the change visible to them.
	 */
	protected volatile boolean isRunning ;
	protected Thread slogenThread ;
	/**
	 * Set by a slow init call, a failed slogan setup or a failed splash download; each later step
	 * checks it to choose bundled assets.
	 */
	private boolean isLowSpeed = false;
	/**
	 * Clip length in ms, with musicStartTime the wall-clock start; both go to InitActivity in
	 * MSG_IMG2 to time the pan. Both stay 0 if the slogan never starts.
	 */
	private long openMusicDuration = 0;
	protected Context context ;
	private Handler initHandler;
	MediaPlayer mp = null;
	long musicStartTime = 0;
	
	public InitThread(Context context, Handler initHandler) {
		this.context = context ;
		this.initHandler = initHandler;
	}
	
	public void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					isRunning = true ;
					initProc() ;
				}catch(Exception ex){
					handleServerError(ex) ;
				}
			}
		}) ;
		thread.start() ;
	}
	
	public void stop() {
		this.isRunning = false ;
	}
	
	void handleServerError(Exception ex) {
		Log.e(LOG, ex.getMessage(), ex);  
		
		Message msg = new Message();
		msg.what = InitActivity.MSG_ERROR;  
		Bundle bundle = new Bundle();
		// Exception is Serializable, so it can travel in the Bundle to internalHandleServerError.
		bundle.putSerializable("exception", ex);
		msg.setData(bundle);
		initHandler.sendMessage(msg);  
	}
	
	protected void initResources() {
		TRCacheManager.init(context) ;
	}
	
	protected void initProc() {
		// 初始化信息
		this.initResources() ;
		//关闭接口
		BehaviorApi.shutdown() ;
		// 判断网络
		int netType = this.checkNetworkType();
		// 网络是否可用，如果不可用，直接退出   0 1 2 3
		if(netType == 0) {
			// With no network, nothing further runs; the activity's dialog closes the app.
			initHandler.sendEmptyMessage(InitActivity.MSG_NOCONNECT) ;
		} else {
			// 如果不是通过wifi接入，则提示用户
			if(1 != netType) {
				Message msg = new Message() ;
				msg.what = InitActivity.MSG_NOTWIFI ;
				msg.arg1 = netType ;
				initHandler.sendMessage(msg) ;
			}
			
			// 调init接口获取信息
			SystemInit si = null ;
			try {
				si = invokeInit(); // 调用底层接口获得返回的数据si
				FuncIcons.initModules(si.module_icons);
			} catch(TRException ex) {
				handleServerError(ex) ;
				return ;
			}
			
			// Each check lets a stopped screen end the work without receiving more messages.
			if(!isRunning){
				return ;
			}
			
			//初始化微博
			AuthorizeActivity.init(si);
			
			if(!isRunning){
				return ;
			}
			
			// 显示信息
			if(isLowSpeed) {
				initHandler.sendEmptyMessage(InitActivity.MSG_LOWSPEED) ;
			}
			
			if(!isRunning){
				return ;
			}
			
			// The slogan starts before the images so its duration and start time are known when
			// MSG_IMG2 is built.
			invokeSlogen(si.splash.slogan) ;
					
			// 显示启动图片
			try {		
				showInitInfo(si);  
			} catch(TRException ex) {
				handleServerError(ex) ;
			}
		}
	}
	
	// 0：无网络，1：wifi，2：移动网络，3：其他
	protected int checkNetworkType() {
		// Returns 0 when there is no active or available network, 1 when Wi‑Fi is connected, 2
		// when mobile is connected, otherwise 3; Wi‑Fi is checked first.
		int netType = 0 ;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable())  //网络不可用，直接退出  如果无网络
        {	
        	netType = 0 ;
        } else {
        	NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        	if(NetworkInfo.State.CONNECTED != wifi) {
        		NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        		if(NetworkInfo.State.CONNECTED == mobile) {
        			netType = 2 ;
        		} else {
        			netType = 3 ;
        		}
        	} else {
        		netType = 1 ;
        	}
        }
        
		return netType ;
	}
	
	protected SystemInit invokeInit() throws TRException {
		long current = System.currentTimeMillis() ;
		SystemInit si = SystemApi.init() ;
		long complete = System.currentTimeMillis() ;
		
		// 如果请求耗时大于3秒
		if(complete - current > 3*1000) { 
			this.isLowSpeed = true ;
		}
		
		// Server time plus the local times before and after the request are stored in the cache
		// manager.
		BehaviorApi.startup(si.system_time.timestamp);
		//存储服务器时间
		TRCacheManager.manager.setValue("time_startup_server", si.system_time.timestamp);
		//存储请求前时间
		TRCacheManager.manager.setValue("time_startup_local", current + "");
		//存储当前时间
		TRCacheManager.manager.setValue("time_current", complete + "");
		
		return si ;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------------
	protected void invokeSlogen(String slogenUri) {
		try {
			// The cache file name is the URL's hashCode, so the same slogan URL always maps to the
			// same local file.
			String path = "init/slogen/" + slogenUri.hashCode() ;
			mp = new MediaPlayer(); 
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			//如果没有低速度,进行下面操作
			if(!isLowSpeed) {
				String localPath = Global.LOCAL + path;
				//下载 
				DownloadUtil.download2(slogenUri, localPath);
				//读取文件
				FileInputStream fis = new FileInputStream(localPath);
				try {
					//读取数据源
					mp.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			} else {
				// On a slow link the download is skipped and the bundled asset is played.
				AssetFileDescriptor afd = context.getAssets().openFd("init/slogen.mp3");
				try {
					mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());	
				} finally {
					afd.close();
				}
			}
			
			mp.prepare(); 
			openMusicDuration = mp.getDuration();
			mp.start(); 
			musicStartTime = System.currentTimeMillis();
			//前3秒渐强，最后十分之一渐弱
			mp.setVolume(0,0);
			new Thread(new Runnable() {
				int add = 0;
				int reduce = 3;
				@Override
				public void run() {
					try {
						while(!Thread.currentThread().isInterrupted())
						{
							if(add < 30) {//前三秒渐强
								add++;
								// Integer division makes the steps coarse: add 1–9 gives 0.0,
								// 10–19 gives 0.1, 20–29 gives 0.2 and 30 gives 0.3, one step
								// every 100 ms, after which the volume stays at 0.3.
								mp.setVolume(add/10/10.0f,add/10/10.0f);
							}
							//从头开始算，到9/10处开始减小
							else if(mp.getCurrentPosition()>(openMusicDuration - openMusicDuration/10)){
								reduce--;
								mp.setVolume(reduce/10.0f,reduce/10.0f);
							}

							Thread.sleep(100);
							// The loop ends once the fade reaches zero or playback is within 20 ms
							// of the end.
							if (reduce <= 0 || mp.getCurrentPosition() > (openMusicDuration - 20)) {
								Thread.currentThread().interrupt();
							}
						}
					} catch (Exception e) {
					    Thread.currentThread().interrupt();
					}
				}} 
			).start();
			
			slogenThread = new Thread(new Runnable() {
				public void run() {
					try {
						// Audio keeps playing until stop() clears isRunning; the loop then wakes
						// within 200 ms and releases the player.
						while(isRunning) {
							Thread.sleep(200) ;
						}
						mp.release();
					} catch(Exception ex) {
						Log.e(LOG, ex.getMessage()) ;
					}
				}
			}) ;
			
			slogenThread.start() ;
		}catch(Exception ex){
			// Any failure switches to slow mode, so showInitInfo uses bundled images, and frees
			// the player.
			isLowSpeed = true;
			if(mp != null) {
				mp.release();
			}
			Log.e(LOG, ex.getMessage(), ex);  
		}
	}
	
	protected void showInitInfo(SystemInit si) throws TRException {
		//显示加载的图片
		String[] splash = new String[2] ;
		String[] splashList = new String[2] ;
		splashList[0] = si.splash.region_img_location;//地区LOGO位置
		splashList[1] = si.splash.fm_logo_location;
		splash[0] = si.splash.region_img;
		splash[1] = si.splash.fm_logo;
		int index = 0;
		// Only when not slow, the region image and then the FM logo are downloaded in order; each
		// one sends MSG_IMG1 with its matching location from splashList.
		if(!isLowSpeed) {
			index = 0;
			for(String path : splash) {
				if(!isRunning) {
					return ;
				}
				String fullPath = Global.LOCAL + "init/splash/" + path.hashCode() ;
				//下载，失败时改用本地启动图
				try {
					DownloadUtil.download2(path, fullPath);
				} catch(TRException ex) {
					Log.e(LOG, ex.getMessage(), ex);
					isLowSpeed = true;
					break;
				}
				//传递消息
				Bundle bundle = new Bundle();
				bundle.putString("path", fullPath) ;
				bundle.putString("location", splashList[index++]);
				Message msg = new Message();
				msg.what = InitActivity.MSG_IMG1;  
				msg.setData(bundle);
				initHandler.sendMessage(msg);
			}
		}
		
		//显示随机加载的图片
		if(!isRunning) {
			return ;
		}
		
		// Picks one of the three startup images, 0..2, the same way InitActivity picks a bundled
		// one.
		int picIndex = Math.abs(new Random().nextInt()%3);

		Message msg = new Message();
		if(isLowSpeed) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("local", true);
			
			msg.setData(bundle);
		} else {
			String[] startups = new String[3] ;
			startups[0] = si.splash.startup_img_1 ;
			startups[1] = si.splash.startup_img_2 ;
			startups[2] = si.splash.startup_img_3 ;
			String startup = startups[picIndex] ;
			try {
				//获取下载文件地址(随机图片地址+更新时间--组合而成)
				String fullStartup = Global.LOCAL + "init/splash/" + (startup + si.splash.updated_at).hashCode() ;
				//下载
				DownloadUtil.download2(startup, fullStartup);
				//传递到handler
				Bundle bundle = new Bundle();
				bundle.putBoolean("local", false) ;
				bundle.putString("path", fullStartup) ;
				msg.setData(bundle);
			} catch(Exception ex) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("local", true);
				
				msg.setData(bundle);
			}
		}
		// If the slogan failed, this is "0,0". The activity then computes 0 - (now - 0), which is
		// negative and under 1000, so the pan lasts 2000 ms.
		msg.obj = openMusicDuration +"," + musicStartTime;
		msg.what = InitActivity.MSG_IMG2;  
		initHandler.sendMessage(msg);
	}
}
