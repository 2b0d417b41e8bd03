/*
 * Base screen that shares cache setup, server-error display, login gating, progress dialogs and
 * input-field tracking. onCreate and onStart both bind mCache to the application's TRCacheManager.
 * onCreate then checks by reflection whether the subclass needs a login session.
 * internalHandleServerError turns an exception carried in a Message into an alert or a toast.
 * setEditTextInputListener updates the per-field content flags and then calls verifyBtnStatus,
 * which subclasses override to enable their buttons.
 */
package com.bravodex.turboradio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.TurboRadioApplication;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.service.MainService;
import com.bravodex.turboradio.setting.UserIndexView;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class TRActivity extends BaseActivity {

	public static final int REQ_LOGIN = 1;

	/**
	 * clearActivities finishes every activity in this shared static list and then empties it.
	 */
	protected static ArrayList<Activity> activities = new ArrayList<Activity>();
	// 错误提示弹出
	protected AlertDialog mErrorDlg;
	// 进度条弹出
	protected ProgressDialog mPDDlg;
	// 是否需要session ,如果需要session，但是客户端没有登录则会提示登录
	protected static final String NEEDSESSION = "NEEDSESSION";

	protected TRCacheManager mCache;

	// 判断各个输入框是否有内容
	protected boolean isUserIdHasContent = false;
	/**
	 * Together with isUserIdHasContent, these flags are set by the listeners from
	 * setEditTextInputListener and are read by verifyBtnStatus overrides.
	 */
	protected boolean isPasswordHasContent = false;
	protected boolean isConfirmHasContent = false;
	protected boolean isMobileHasContent = false;

	/**
	 * These type codes tell setEditTextInputListener which content flag a field updates.
	 */
	protected final int TYPE_USER_ID = 1;
	protected final int TYPE_PASSWORD = 2;
	protected final int TYPE_CONFIRM_PASSWORD = 3;
	protected final int TYPE_CONFIRM_MOBILE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static manager is filled from the application only if nothing set it first; every
		// screen then shares that one cache.
		if (TRCacheManager.manager == null) {
			TurboRadioApplication app = (TurboRadioApplication) getApplicationContext();
			TRCacheManager.manager = app.getCache();
		}
		mCache = TRCacheManager.manager;
		// Runs after the cache is bound, so a screen that finishes here for lack of login has
		// already set up mCache.
		initNeedSession();
	}

	protected void clearActivities() {
		for (Activity activity : activities) {
			System.out.println("activity.getLocalClassName():"
					+ activity.getLocalClassName());
			activity.finish();
		}
		activities.clear();
	}

	@Override
	protected void onStart() {
		// The same binding is repeated before super.onStart, so mCache is set again each time the
		// screen starts.
		if (TRCacheManager.manager == null) {
			TurboRadioApplication app = (TurboRadioApplication) getApplicationContext();
			TRCacheManager.manager = app.getCache();
		}
		mCache = TRCacheManager.manager;

		super.onStart();
	}

	/**
	 * Resume
	 */
	@Override
	protected void onResume() {
		// 取消通知栏的提示信息
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears MainService's system notification whenever any screen resumes.
		nm.cancel(MainService.NOTIFY_SYSTEM);
		super.onResume();
	}

	/**
	 * Destroy
	 */
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed here so neither one outlives the activity's window.
		if (mErrorDlg != null)
			mErrorDlg.dismiss();
		if (mPDDlg != null)
			mPDDlg.dismiss();
		super.onDestroy();
	}

	/**
	 * handle the API Exception
	 * 
	 * @param msg
	 */
	@Override
	protected void internalHandleServerError(Message msg) {

		// A finishing screen shows nothing, since a dialog on it could not be displayed.
		if (isFinishing())
			return;
		boolean isAlert = true;
		// A missing exception leaves e null, which fails the instanceof test and keeps the generic
		// server message.
		Exception e = (Exception) msg.getData().getSerializable("exception");

		String errorMsg = this.getResources().getString(
				R.string.msg_servererror);

		if (e instanceof TRAPIError) {
			TRAPIError error = (TRAPIError) e;
			// Requests tagged REQ_RADIO are reported with a toast instead of a blocking alert.
			if (TRAPIError.REQ_RADIO.equals(error.request))
				isAlert = false;
			errorMsg = error.getMessage();
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no connected network this message replaces every other one; for example, a
		// REQ_RADIO error while offline shows msg_serverinfoerror in a toast.
		if (activeNetInfo == null || !activeNetInfo.isConnected())
			errorMsg = this.getResources().getString(R.string.msg_serverinfoerror);

		// A final copy is needed so the anonymous click listener can pass the exception to
		// onServerErrorConfirm.
		final Exception ex = e;

		if (isAlert) {

			// Only one error alert is kept: any earlier one is dismissed before it is replaced.
			if (mErrorDlg != null)
				mErrorDlg.dismiss();
			mErrorDlg = new AlertDialog.Builder(getCurrent()).setMessage(errorMsg)
					.setTitle(R.string.warning)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mErrorDlg = null;
									onServerErrorConfirm(ex);
								}
							}).create();
			mErrorDlg.show();
		} else
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 动态检查 如果需要异常处理则执行
	 */
	protected void initNeedSession() {
		Field f = null;
		try {
			// 获取字段 NEEDSESSION，如果找不到则会抛出NoSuchFieldException
			f = this.getClass().getDeclaredField(NEEDSESSION);
		} catch (Exception e) {
			f = null;
		}

		// 判断是否登录如果没有登录则提示需要登录
		if (f != null) {
			if (!Global.hasLogin()) {
				// This screen is closing, so the prompt is built on stacks.get(0) instead of on
				// this activity.
				finish();
				AlertDialog dlg = new android.app.AlertDialog.Builder(stacks.get(0))
						.setMessage(R.string.msg_login)
						.setTitle(R.string.confirm)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK opens the login screen for a result under REQ_LOGIN;
										// Cancel only closes the prompt.
										doForwardLogin(true, false);
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();
				dlg.show();
			}
		}
	}

	/**
	 * 跳转登录
	 * 
	 * @param isNeedResult
	 *            是否需要返回结果
	 * @param isCancellation
	 *            是否 注销用户
	 */
	public void doForwardLogin(boolean isNeedResult, boolean isCancellation) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		if (isCancellation) {
			// Only a logout passes these extras: the view to show after login and the cancellation
			// flag.
			intent.putExtra("view", UserIndexView.class);
			intent.putExtra("isComeCancellation", isCancellation);
		}
		if (isNeedResult)
			this.startActivityForResult(intent, REQ_LOGIN);
		else
			startActivity(intent);
	}

	/**
	 * 显示进度条
	 * 
	 * @param msg
	 */
	public ProgressDialog doShowProgress(String msg) {
		// Only one progress dialog is tracked; the returned one lets the caller dismiss it.
		if (mPDDlg != null)
			mPDDlg.dismiss();
		mPDDlg = ProgressDialog.show(this, null, msg);
		return mPDDlg;
	}

	/**
	 * 配置按钮状态
	 */
	protected void verifyBtnStatus() {

	}

	/**
	 * 管理editText的气泡及按钮的点击状态
	 * 
	 * @param editText
	 * @param btnClear
	 * @param type
	 */
	protected void setEditTextInputListener(final EditText editText,
			final Button btnClear, final int type, final Button btnControl) {
		// btnClear must not be null, because every non-empty change dereferences it. btnControl
		// may be null. An unknown type changes no flag but still toggles btnClear. Deleting one
		// character from "ab" gives count 0 and a length of 1, so nothing changes.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count > 0 means characters were inserted. Flags are cleared only for a change
				// that inserts nothing and leaves the field empty.
				if (count > 0) {
					btnClear.setVisibility(View.VISIBLE);
					if (type == TYPE_USER_ID) {
						isUserIdHasContent = true;
					} else if (type == TYPE_PASSWORD) {
						isPasswordHasContent = true;
					} else if (type == TYPE_CONFIRM_PASSWORD) {
						isConfirmHasContent = true;
					} else if (type == TYPE_CONFIRM_MOBILE) {
						isMobileHasContent = true;
					}
					verifyBtnStatus();
				} else if (s.length() == 0) {
					if (type == TYPE_USER_ID) {
						isUserIdHasContent = false;
					} else if (type == TYPE_PASSWORD) {
						isPasswordHasContent = false;
					} else if (type == TYPE_CONFIRM_PASSWORD) {
						isConfirmHasContent = false;
					} else if (type == TYPE_CONFIRM_MOBILE) {
						isMobileHasContent = false;
					}
					btnClear.setVisibility(View.GONE);
					verifyBtnStatus();
					if (btnControl != null) {
						// This listener only ever disables btnControl; it never makes the button
						// clickable again.
						btnControl.setClickable(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public ProgressDialog doShowProgress(int msgid) {
		if (mPDDlg != null)
			mPDDlg.dismiss();
		mPDDlg = ProgressDialog.show(this, null, this.getResources().getText(
				msgid));
		return mPDDlg;
	}
}
