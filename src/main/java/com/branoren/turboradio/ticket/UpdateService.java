/*
 * Downloads a package file from the "url" extra into a download folder and reports progress,
 * success or failure through a single notification with id 0. onStartCommand chooses the target
 * file, named by the string resource whose id arrives as "titleId". It then posts a 0%
 * notification and starts updateRunnable on a new thread. The worker streams the response to disk
 * and updates the notification in ten-percent steps, then posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL
 * to updateHandler. The fields set in onStartCommand are shared by the worker and the handler, so
 * they must be assigned before the thread starts.
 */
package com.branoren.turboradio.ticket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.news.NewsListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 此Service用于升级，默认通知id为0,通过参数titleId来区分不同的app
 */
public class UpdateService extends Service {

	// 下载完成
	private static final int DOWNLOAD_COMPLETE = 0;
	// 下载失败
	private static final int DOWNLOAD_FAIL = 1;
	// 应用名称的资源id
	private int titleId = 0;
	// 下载url路径
	private String downloadUrl;
	// 下载目录
	private File updateDir = null;
	// 临时下载文件
	private File updateFile = null;

	// 用来通知的
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so no download is started.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		titleId = intent.getIntExtra("titleId", 0);
		downloadUrl = intent.getStringExtra("url");
		// Uses external storage when it is mounted and Global.LOCAL otherwise. A title string
		// "Radio" gives ".../download/Radio.apk", so titleId must be a valid string resource.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory()
					+ "/download");
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			updateFile = new File(updateDir.getPath(),
					getResources().getString(titleId) + ".apk");
		} else {
			// 没有sd卡，则下载到手机存储器中
			updateDir = new File(Global.LOCAL + "/download");
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			updateFile = new File(updateDir.getPath(),
					getResources().getString(titleId) + ".apk");
		}

		// 创建通知
		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置下载过程中，点击通知范围内要提转到的页面
		updateIntent = new Intent(this, NewsListView.class);
		// While downloading, tapping the notification opens NewsListView.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		// 设置通知的图标和标题
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "";

		// 设置为点击后自动清除
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;

		updateNotification.setLatestEventInfo(this,
				getResources().getString(R.string.app_name), "0%",
				updatePendingIntent);

		// 发出通知
		updateNotificationManager.notify(0, updateNotification);
		//开启下载
		new Thread(new updateRunnable()).start();
		// Returns right after starting the thread; the download outlives this call.
		return super.onStartCommand(intent, flags, startId);
	}

	// 下载线程
	class updateRunnable implements Runnable {

		@Override
		public void run() {
			try {
				downloadUpdateFile(downloadUrl, updateFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 下载文件
		 */
		public long downloadUpdateFile(String downloadUrl, File saveFile)
				throws Exception {
			// getContentLength returns -1 when the server sends no length.
			int downLoadFileSize = 0;
			int currentDownloadSize = 0;
			long totalBytes = 0;
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(downloadUrl);

				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent",
						"PacificHttpClient");
				if (currentDownloadSize > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ currentDownloadSize + "-");
				}
				// Waits up to 10 s to connect and up to 20 s for each read.
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);

				downLoadFileSize = httpConnection.getContentLength();

				// Only 404 is rejected here; getInputStream throws for other error statuses, and
				// the catch turns that into DOWNLOAD_FAIL.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}

				is = httpConnection.getInputStream();

				
				// Append is false, so any earlier file of the same name is overwritten.
				fos = new FileOutputStream(saveFile, false);

				byte buffer[] = new byte[4096];

				int readSize = 0;
				int downloadByteFlag = 0;// 记录下载进度
				while ((readSize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readSize);
					totalBytes += readSize;

					// The first chunk always updates the notification (flag 0 to 10). Later chunks
					// update only when percent - 10 > flag. For example, 21% gives 11 > 10, so the
					// flag becomes 20 and the next update comes above 30%.
					if (!(downloadByteFlag == 0 || ((totalBytes * 100 / downLoadFileSize)
							- 10 > downloadByteFlag))) {
						continue;
					}
					
					downloadByteFlag += 10;

					updateNotification
							.setLatestEventInfo(UpdateService.this,
									getResources().getString(
											R.string.already_download),
									(int) totalBytes * 100 / downLoadFileSize
											+ "%", updatePendingIntent);

					updateNotificationManager.notify(0, updateNotification);
				}

				// Reached only after the stream ends without an exception.
				updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);

			} catch (Exception e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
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

			return totalBytes;
		}
	}

	/**
	 * Created when the service is constructed, so its messages are handled on that thread rather
	 * than the download thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.setLatestEventInfo(UpdateService.this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.download_success),
						updatePendingIntent);

				updateNotificationManager.notify(0, updateNotification);
				stopService(updateIntent);
				break;
			case DOWNLOAD_FAIL:
				// A failure keeps the pending intent set in onStartCommand.
				updateNotification.setLatestEventInfo(UpdateService.this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.download_fail),
						updatePendingIntent);

				updateNotificationManager.notify(0, updateNotification);
				break;
			default:
				stopService(updateIntent);
			}
		}
	};
}
