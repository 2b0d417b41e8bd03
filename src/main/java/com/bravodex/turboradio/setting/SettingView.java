/*
 * Drives the settings screen: six buttons share one click handler that opens another screen, the
 * store page or a version check. The check runs SystemApi.versionInfo in an AsyncTask and decides
 * on the main thread. A null result shows nothing, since the error was already handled in the
 * background. A result without a version shows a one-button notice. Any other result goes to
 * checkVersion, whose update button starts UpdateService with the download url, but only when
 * external storage is mounted.
 */
package com.bravodex.turboradio.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SystemApi;
import com.bravodex.turboradio.api.VersionInfo;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.about.AboutUs;
import com.bravodex.turboradio.ticket.UpdateService;

import java.util.List;

public class SettingView extends MainContentView {
	public final static int MSG_CLEAN = 101;
	private static final String TAG = SettingView.class.getSimpleName();

	protected static final boolean TOP = true;

	/**
	 * Icon
	 */
	private Icon icon;

	public List<SettingMenu> menus;
	/** 下载APK的版本信息 **/
	private VersionInfo versionInfo;

	protected static final int BACKGROUND = 0;
	private ListView lvMenu;

	public SettingView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_set;
	}

	@Override
	protected void initContent() {
		TextView tvVersion = (TextView) findViewById(R.id.versionCode);
		tvVersion.setText("v2.4.2");
		ImageView im = (ImageView) findViewById(R.id.about_icon);
		im.setImageResource(R.drawable.about_us_2);
		// Each id here must exist in the setting_set layout; a missing one makes findViewById
		// return null and the listener call throw.
		int[] btnIds = { R.id.settings, R.id.setting_softwarerecommend,
				R.id.aboutMe, R.id.checkNewVersion, R.id.opinionScore,
				R.id.feekback };

		for (int i = 0; i < btnIds.length; i++) {
			View btn = this.findViewById(btnIds[i]);
			// The view itself is the listener, so every one of these clicks lands in onClick
			// below.
			btn.setOnClickListener(SettingView.this);
		}
		TextView setting_more = (TextView) this
				.findViewById(R.id.setting_more);
	}

	@Override
	public void onClick(View v) {
		// 多项设置按钮点击事件
		switch (v.getId()) {

		case R.id.settings:// 设置
			Intent intent = new Intent();
			// Stores the host activity in the shared Global field before CommonSetting is started
			// as its own activity.
			Global.main = this.main;
			intent.setClass(main, CommonSetting.class);
			main.startActivity(intent);

			break;

		case R.id.setting_softwarerecommend:// 软件推荐
			Intent soft = new Intent(main, SoftRecommendView.class);
			// Shown as a content view inside the main activity through startContentView, not as a
			// separate activity.
			main.startContentView(SoftRecommendView.class, soft);
			break;

		case R.id.aboutMe:// 关于我们
			Intent about = new Intent(main, AboutUs.class);
			main.startActivity(about);
			break;

		case R.id.checkNewVersion:// 检查新版本
			check();

			break;

		case R.id.opinionScore:// 意见评分
			Intent opinion = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store"));
			main.startActivity(opinion);
			break;

		case R.id.feekback:// 意见反馈
			Intent feekback = new Intent(main, SystemFeekbackActivity.class);
			main.startActivity(feekback);

			break;
		}
	}

	/**
	 * 提示检查新版本
	 * 
	 * @param info
	 */
	protected void checkVersion(final VersionInfo info) {
		new AlertDialog.Builder(main)
				.setTitle(info.title)
				.setMessage(info.content)
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.ToUpdate),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Without mounted external storage the update is refused: a notice
								// whose button does nothing beyond closing it is shown, and no
								// service starts.
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									new AlertDialog.Builder(main)
											.setTitle(
													R.string.setting_update_app)
											.setMessage(
													R.string.setting_no_sdcard_no_update)
											.setPositiveButton(
													R.string.setting_no_update,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
									return;
								}
								Intent updateIntent = new Intent(main,
										UpdateService.class);
								// UpdateService gets the app name resource id as its title and the
								// server's download url.
								updateIntent.putExtra("titleId",
										R.string.app_name);
								updateIntent.putExtra("url", info.download_url);
								main.startService(updateIntent);

							}
						}).show();
	}

	protected void check() {
		// doShowProgress already returns the dialog; onPreExecute calls show on it again before
		// the work starts.
		final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
		AsyncTask<String, Void, VersionInfo> task = new AsyncTask<String, Void, VersionInfo>() {
			@Override
			protected void onPreExecute() {
				pd.show();
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(VersionInfo result) {
				pd.dismiss();
				versionInfo = result;

				// A null result means the fetch failed and handleServerError has already run, so
				// no dialog follows.
				if (versionInfo != null) {
					// A result with a null version is treated as nothing to update, and only a
					// dismissable notice is shown.
					if (versionInfo.version == null) {

						new AlertDialog.Builder(main)
								.setMessage(R.string.setting_new_version)
								.setPositiveButton(R.string.hotel_confirm_, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}

								}).show();

					} else {
						checkVersion(result);
						super.onPostExecute(result);
					}
				}

			}

			@Override
			protected VersionInfo doInBackground(String... params) {
				VersionInfo r = null;
				try {
					r = SystemApi.versionInfo();

				} catch (TRException e) {
					e.printStackTrace();
					// Runs on the AsyncTask worker thread, not the main thread.
					handleServerError(e);

				}
				return r;
			}
		};
		// The empty-string argument is never read by doInBackground.
		task.execute("");
	}
}
