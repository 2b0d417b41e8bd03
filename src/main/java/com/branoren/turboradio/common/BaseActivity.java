/*
 * Base class for the app's activities: a static list tracks every created, not yet destroyed
 * activity, and current is the one most recently created or resumed. Messages go through each
 * activity's Handler to onHandleMessage, so handleServerError can be called from any thread and
 * the dialog shows on the current activity's thread. Clicks reach do<tag> methods by reflection,
 * guarded against quick repeats.
 */
package com.branoren.turboradio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.branoren.turboradio.setting.user.UserBinderMobile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity implements View.OnClickListener {

	public static final String LOG = "turboradio";

	private static BaseActivity current;
	protected static final int MSG_CLOSE = 1;
	protected static final int MSG_ERROR = 2;
	protected static final int MSG_INFO = 3;
	public static final int MSG_GO_BIND_MOBILE = 4;
	public static final int BIND_TYPE_USER_CENTER=5;
	protected static List<BaseActivity> stacks = new ArrayList<BaseActivity>();
	protected String LOG_TAG;
	protected Handler handler;
	protected Map<String, Long> LST_CLICK = new HashMap<String, Long>();

	public static int BTN_CLICK_INTERVAL = 1000;

	public static BaseActivity getCurrent() {
		return current;
	}

	/**
	 * Does nothing before any activity exists; the exception travels as a Serializable in the
	 * message's bundle.
	 */
	public static void handleServerError(final Exception ex) {
		BaseActivity current = getCurrent();
		if (current != null) {
			Message msg = new Message();
			msg.what = MSG_ERROR;
			Bundle bundle = new Bundle();
			bundle.putSerializable("exception", ex);
			msg.setData(bundle);
			current.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		stacks.add(this);
		current = this;
		super.onCreate(savedInstanceState);

		initActivity();

		// Be care about Memory Leak
		this.handler = new Handler() {
			// Overriding dispatchMessage instead of handleMessage sends every message, even one
			// with a Runnable callback, to onHandleMessage.
			@Override
			public void dispatchMessage(Message msg) {
				onHandleMessage(msg);
			}
		};

	}

	@Override
	protected void onDestroy() {
		stacks.remove(this);
		super.onDestroy();
	}

	protected void initActivity() {
		LOG_TAG = this.getClass().getName();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CLOSE:
			doClose(null);
			break;
		case MSG_ERROR:
			internalHandleServerError(msg);
			break;
		case MSG_INFO:
			internalHandleInfo(msg);
			break;
		case MSG_GO_BIND_MOBILE:
			Intent it = this.getIntent();
			// Reuses this activity's own intent, adds bindType only for the user-center case, and
			// retargets it to UserBinderMobile with request code 10001.
			if(msg.arg1 == BIND_TYPE_USER_CENTER){
				it.putExtra("bindType", BIND_TYPE_USER_CENTER);
			}
			it.setClass(this, UserBinderMobile.class);
			startActivityForResult(it, (10000 +1));
			break;
		default:
			break;

		}

	}

	/**
	 * msgid is a string resource id sent in arg1; 0 shows nothing.
	 */
	public void doShowInfo(int msgid) {
		handler.sendMessage(handler.obtainMessage(MSG_INFO, msgid, 0));
	}

	protected void internalHandleInfo(Message msg) {

		if (msg.arg1 != 0) {
			Toast.makeText(this, msg.arg1, Toast.LENGTH_SHORT).show();
		}
	}

	protected void internalHandleServerError(Message msg) {
		final Exception ex = (Exception) msg.getData().getSerializable(
				"exception");

		// Built on the current activity, which may differ from this one if another was created or
		// resumed after posting.
		AlertDialog dlg = new AlertDialog.Builder(getCurrent()).setMessage("访问服务器出错!")
				.setTitle("错误")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onServerErrorConfirm(ex);
					}
				}).create();
		dlg.show();
	}

	protected void onServerErrorConfirm(final Exception ex) {
	}

	private Calendar startTime = null;
	private Calendar stopTime = null;

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getStopTime() {
		return stopTime;
	}

	@Override
	protected void onResume() {
		current = this;
		startTime = Calendar.getInstance();
		// stopTime stays null while in the foreground and is set on pause.
		this.stopTime = null;
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.stopTime = Calendar.getInstance();
		super.onPause();
	}

	// 按 tag 反射调用 "do" + tag 方法，并忽略间隔过短的重复点击
	@Override
	public void onClick(View v) {
		synchronized (LST_CLICK) {
			Object t = v.getTag();
			if (t != null) {
				try {
					if (t instanceof String) {
						String tag = (String) t;
						// A tag repeated within BTN_CLICK_INTERVAL ms of its record is ignored;
						// the record is rewritten after the handler returns, so a handler running
						// from 0 to 300 blocks repeats until 1300.
						if (LST_CLICK.containsKey(tag)
								&& System.currentTimeMillis()
										- LST_CLICK.get(tag) < BTN_CLICK_INTERVAL)
							return;

						try {
							// Clearing keeps only the latest tag, so a click on a different tag is
							// never blocked.
							LST_CLICK.clear();
							LST_CLICK.put(tag, Long.valueOf(System
									.currentTimeMillis()));
							Method m;
							
							Class clz = this.getClass();
							try{
								// Declared methods of the runtime class are found at any
								// visibility, otherwise only public ones, including inherited ones
								// like doClose; a missing method ends in the catch below.
								m = clz.getDeclaredMethod("do" + tag, View.class);
							}catch(NoSuchMethodException  ex){
								m = clz.getMethod("do" + tag, View.class);
							}
							m.setAccessible(true);
							System.out.println("mothod-------------->:" + m + ":tag:" + tag);
							m.invoke(this, v);
						} finally {
							LST_CLICK.put(tag, Long.valueOf(System
									.currentTimeMillis()));
						}
					}
				} catch (Exception e) {
					// Unwraps the handler's own exception from InvocationTargetException for the
					// log and toast.
					Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
					Log.e(LOG, "click handler failed for tag " + t, cause);
					Toast.makeText(this, String.valueOf(cause), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}
	

	public void doClose(View v) {
		this.finish();
	}


	public void doClearActivityStacks() {
		// Finishes every tracked activity except this one, last added first, then leaves this as
		// the only entry.
		for(int i = BaseActivity.stacks.size() - 1; i >= 0 ; i--){
			BaseActivity activity = BaseActivity.stacks.get(i);
			if(activity == this)
				continue;
			BaseActivity.stacks.get(i).finish();
		}
		BaseActivity.stacks.clear();
		BaseActivity.stacks.add(this);
	}

}
