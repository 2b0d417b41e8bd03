/*
 * Settings screen whose initContent routes six buttons to onClick. onClick opens common settings,
 * software recommendations, the about page, a store page or feedback, or it runs a version check.
 * The check fetches VersionInfo in an AsyncTask. When the result has a version, checkVersion
 * offers a download, which starts UpdateService only if external storage is mounted.
 */
package com.branoren.turboradio.setting;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SystemApi;
import com.branoren.turboradio.api.VersionInfo;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.about.AboutUs;
import com.branoren.turboradio.ticket.UpdateService;

import java.util.List;

/* 
 * 系统设置界面
 */
public class SettingView extends MainContentView {
	private ListView lvMenu;
	private Icon icon; // 背景图标和标题
	private static final String TAG = SettingView.class.getSimpleName();
	public static final int MSG_CLEAN = 101;//清空缓存
	public List<SettingMenu> menus;
	protected static final boolean TOP = true;

	private VersionInfo versionInfo;

	public SettingView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.setting_set;
	}

	@Override
	protected void initContent() {
		((TextView) findViewById(R.id.versionCode)).setText("v2.4.2");
		((ImageView) findViewById(R.id.about_icon)).setImageResource(R.drawable.about_us_2);
		
		// Each id must exist in the setting_set layout, otherwise findViewById returns null and
		// setting the listener throws.
		int[] btnIds = new int[] { R.id.settings, R.id.setting_softwarerecommend,
				R.id.aboutMe, R.id.checkNewVersion, R.id.opinionScore,
				R.id.feekback };
		for (int btnId : btnIds) {
			this.findViewById(btnId).setOnClickListener(this);		
		}
		TextView tview = ((TextView) this.findViewById(R.id.setting_more));
	}
	
    public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.settings):
			Intent intent = new Intent();
			// Stores the main activity in a shared static before CommonSetting is started.
			Global.main = main;
			intent.setClass(main, CommonSetting.class);
			main.startActivity(intent);
			break;
		case (R.id.setting_softwarerecommend):
			Intent commend = new Intent(main, SoftRecommendView.class);
			// Recommendations open as a content view inside the main activity, while the other
			// entries start separate activities.
			main.startContentView(SoftRecommendView.class, commend);
			break;
		case (R.id.aboutMe):
			Intent about = new Intent(main, AboutUs.class);
			main.startActivity(about);	
			break;
		case (R.id.checkNewVersion):
			check();
			break;
		case (R.id.opinionScore):
			// Opens the store address with a VIEW intent, so whichever installed app handles that
			// URL is used.
			Intent opinion = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store"));
			main.startActivity(opinion);
			break;
		case (R.id.feekback):
			Intent feekback = new Intent(main, SystemFeekbackActivity.class);
			main.startActivity(feekback);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the server's title and text in a dialog. Cancel only closes it, and the update button
	 * starts the download service with the server's download URL.
	 */
	protected void checkVersion(final VersionInfo versionInfo) {
		new AlertDialog.Builder(main).setTitle(versionInfo.title)
				.setMessage(versionInfo.content)
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						})
				.setPositiveButton(
						getResources().getString(R.string.ToUpdate),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) 
							{
					            // The download needs mounted external storage; otherwise an info
					            // dialog appears whose only button just closes it.
					            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					                new AlertDialog.Builder(main)
					                        .setTitle(R.string.setting_update_app)
					                        .setMessage(R.string.setting_no_sdcard_no_update)
					                        .setPositiveButton(R.string.setting_no_update, new DialogInterface.OnClickListener() {
					                            public void onClick(final DialogInterface dialog, final int which) {
					                            }
					                        }).show();
					            }
					            else
					            {
								    Intent updateIntent = new Intent(main, UpdateService.class);
								    // UpdateService receives the app name resource id as the title
								    // and the download URL from the version info.
								    updateIntent.putExtra("titleId", R.string.app_name);
								    updateIntent.putExtra("url", versionInfo.download_url);								    
								    main.startService(updateIntent);
					            }
							}

						}).show();
	}

	protected void check() {
		final ProgressDialog pd = main.doShowProgress(R.string.msg_loading);
		AsyncTask<String, Void, VersionInfo> task = new AsyncTask<String, Void, VersionInfo>() {
			protected void onPreExecute() {
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(VersionInfo result) {
				pd.dismiss();
				// A null result means the fetch failed, and then no dialog is shown at all.
				versionInfo = result;
				if (versionInfo != null) {
					// A result without a version string gets a single-button notice; any other
					// result goes to the update dialog.
					if (versionInfo.version == null) {
						new AlertDialog.Builder(main)
								.setMessage(R.string.setting_new_version)
								.setPositiveButton(
										R.string.hotel_confirm_,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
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
				try {
					return SystemApi.versionInfo();
				} catch (TRException e) {

					e.printStackTrace();
					// Called from the background thread of the task, not the UI thread.
					handleServerError(e);
				}
				return null;
			}
		};
		// The string argument is not read by doInBackground.
		task.execute("");
	
	}

}
