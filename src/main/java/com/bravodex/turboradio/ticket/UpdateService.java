/*
 * Downloads an APK from the "url" extra into a download folder and reports progress in a single
 * notification with id 0. onStartCommand picks the folder (external storage when mounted,
 * otherwise Global.LOCAL), names the file after the titleId string resource, posts a 0%
 * notification and starts updateRunnable on a new thread. The worker updates that notification as
 * bytes arrive, then sends DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler. On completion the
 * handler points the notification at an install intent for the saved file. updateFile,
 * updateNotification and updatePendingIntent are shared by the worker thread and the handler.
 */
package com.bravodex.turboradio.ticket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.news.NewsListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	
	private String downloadUrl;
	private int  titleId = 0;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private static final int DOWNLOAD_COMPLETE = 0;  
	private static final int DOWNLOAD_FAIL = 1; 
	
	/**
	 * Start-only service; binding returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there is no URL or title, so nothing is downloaded.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		// Must be a string resource id; its text plus ".apk" is the file name.
		titleId = intent.getIntExtra("titleId", 0);
		downloadUrl = intent.getStringExtra("url");
		
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory()+ "/download");
			if(!updateDir.exists()){
				updateDir.mkdirs();
			}
			updateFile = new File(updateDir.getPath(), getResources().getString(
					titleId) + ".apk");

		} else {
			updateDir = new File(Global.LOCAL + "/download");
			if(!updateDir.exists()){
				updateDir.mkdirs();
			}
			updateFile = new File(updateDir.getPath(), getResources().getString(
					titleId) + ".apk");
		}

		updateNotificationManager = (NotificationManager)
				getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, NewsListView.class);
		// While downloading, tapping the notification opens NewsListView.
		updatePendingIntent = PendingIntent.getActivity(this,0, updateIntent,0);
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "";
		// The notification is removed once the user taps it.
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		updateNotification.setLatestEventInfo(this, getResources().getString(R.string.app_name), "0%",
				updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Created on the service's main thread, so messages sent by the worker are handled there.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 下载完成
				// 点击安装PendingIntent;
				Uri uri = Uri.fromFile(updateFile); 
				Intent installIntent = new Intent(Intent.ACTION_VIEW); 
				installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
				// Replaces the pending intent so that tapping opens the package installer for
				// updateFile.
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent,0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;//铃声提醒
				updateNotification.setLatestEventInfo(UpdateService.this,getResources().getString(R.string.app_name),getResources().getString(R.string.download_success),updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
					// 停止服务
				stopService(updateIntent);
				break;
			case DOWNLOAD_FAIL:
				// On failure the earlier pending intent stays in place.
				updateNotification.setLatestEventInfo(UpdateService.this,getResources().getString(R.string.app_name),getResources().getString(R.string.download_fail),updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			default:
				// 停止服务
				stopService(updateIntent);
				break;
			}
		}
	};
	
	class updateRunnable implements Runnable {
		public void run() {			
			try {
				downloadUpdateFile(downloadUrl,updateFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Returns the number of bytes written and overwrites any existing file of that name.
		 */
		public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception {
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			int updateTotalSize = 0;
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent","PacificHttpClient");
				if (currentSize > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes="+ currentSize + "-");
				}
				// Waits 10 seconds to connect and 20 seconds between reads.
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);
				// The content length is the denominator of the progress percentage.
				updateTotalSize = httpConnection.getContentLength();
				// A 404 is thrown so that it takes the same catch path that reports DOWNLOAD_FAIL.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();
				fos = new FileOutputStream(saveFile, false);
				byte buffer[] = new byte[4096];
				int readsize = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
					if ((downloadCount == 0)
							|| (int) (totalSize * 100/ updateTotalSize) - 10 > downloadCount) {
						// downloadCount is the last reported step: the first chunk notifies and
						// sets it to 10, and later chunks notify when percent minus 10 exceeds it,
						// so 21% (11 > 10) notifies and sets 20.
						downloadCount += 10;
						updateNotification.setLatestEventInfo(UpdateService.this,getResources().getString(R.string.already_download),(int) totalSize * 100	/ updateTotalSize	+ "%",updatePendingIntent);
						updateNotificationManager.notify(0,updateNotification);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception reports failure and returns the bytes written so far; the finally
				// block still closes the streams and the connection.
				updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				return totalSize;
			}
			 finally {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
			// Reached only when the read loop ended without an exception.
			updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
			return totalSize;
		}
	}
}
