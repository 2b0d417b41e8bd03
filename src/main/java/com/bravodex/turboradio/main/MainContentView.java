/*
 * Base for every screen hosted by MainActivity: a LinearLayout holding one inflated layout, with a
 * small lifecycle (INIT, RUNNING, BACKGROUND, FINISHING). The activity drives that lifecycle
 * through init, doActive, doUnactive, finish and uninit. Subclasses opt into needing a login,
 * exit-on-back and a dark background by declaring marker fields that are looked up by reflection,
 * and they handle clicks with tag-named do methods. Results pass between views through
 * setContentRequest and setResult.
 */
package com.bravodex.turboradio.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRAPIError;
import com.bravodex.turboradio.template.TemplateActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class MainContentView extends LinearLayout implements
		View.OnClickListener {

	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;

	protected final static String NEEDSESSION = "NEEDSESSION";
	protected final static String TOP = "TOP";
	protected final static String BACKGROUND = "BACKGROUND";
	private final static int STATE_INIT = 0;
	private final static int STATE_RUNNING = 1;
	private final static int STATE_BACKGROUND = 2;
	private final static int STATE_FINISHING = 3;

	private int mViewState;
	protected int requestCode;
	protected MainContentView mRequestView;
	/**
	 * Static, so all content views share the activity passed to the most recent constructor.
	 */
	protected static MainActivity main;
	protected View content;
	protected TRCacheManager mCache;
	protected Intent intent;
	protected Handler handler;
	protected Icon currentIcon;
	/**
	 * Holds at most one entry, the tag of the last dispatched click and its time, used to throttle
	 * repeated clicks.
	 */
	protected Map<String, Long> LST_CLICK;
	static final int BTN_CLICK_INTERVAL = 1000;

	protected void onChangeWidgetStatus() {

	}
	
	public MainContentView(MainActivity context, Intent intent) {
		super(context);
		mCache = TRCacheManager.getCacheManager(context);
		main = context;
		this.intent = intent;
		LST_CLICK = new HashMap<String, Long>();
	}

	public Intent getIntent() {
		return this.intent;
	}

	public void setContentRequest(MainContentView v, int request) {
		mRequestView = v;
		this.requestCode = request;
	}

	/**
	 * Delivers the result straight to the requesting view, and does nothing when this view was not
	 * started for a result.
	 */
	public void setResult(int resultCode, Intent data) {
		if (mRequestView != null) {
			mRequestView.onContentResult(requestCode, resultCode, data);
		}
	}

	protected void onContentResult(int requestCode, int resultCode, Intent data) {

	}

	public void init() {
		mViewState = STATE_INIT;
		this.currentIcon = (Icon) intent.getSerializableExtra("icon");
		// dispatchMessage is overridden, so every message, posted Runnables included, goes to
		// onHandleMessage instead of normal handling.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				onHandleMessage(msg);
			}
		};

		int viewId = getContentView();
		// A zero layout id leaves the view empty, for subclasses that build their content in
		// initContent.
		if (viewId != 0) {
			setContentView(View.inflate(main, viewId, null));
		}
		initContent();
		// Promotes to RUNNING only if initContent did not call finish(). In that case finish saw
		// INIT, skipped removeContentView and left FINISHING, which startContentView checks.
		if (STATE_INIT == mViewState) {
			mViewState = STATE_RUNNING;
		}
	}

	public void finish() {
		// Only a running view removes itself from the activity's stack; in any other state it is
		// just marked finishing.
		if (STATE_RUNNING == mViewState) {
			main.removeContentView(this);
		}
		mViewState = STATE_FINISHING;
	}

	public boolean isFinishing() {
		return STATE_FINISHING == mViewState;
	}

	public void uninit() {
		onDestroy();
	}

	protected void onDestroy() {

	}

	public void doActive() {
		mViewState = STATE_RUNNING;
		onResume();
	}

	public void doUnactive() {
		// Only RUNNING moves to BACKGROUND, so a FINISHING view keeps its state; onPause is called
		// either way.
		if (STATE_RUNNING == mViewState) {
			mViewState = STATE_BACKGROUND;
		}
		onPause();
	}

	protected void onResume() {

	}

	protected void onPause() {

	}

	protected int getContentView() {
		return 0;
	}

	protected void setContentView(View v) {
		if (this.getChildCount() > 0) {
			this.removeAllViews();
		}
		this.addView(v, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		content = v;
	}

	/**
	 * getDeclaredField only looks at the concrete class, so a marker declared on a superclass is
	 * not seen, and any lookup failure counts as absent.
	 */
	public boolean isNeedSession() {
		Field f = null;
		try {
			f = this.getClass().getDeclaredField(NEEDSESSION);
		} catch (Exception ex) {

		}
		return f != null;
	}

	public boolean isShowLoginWarinig() {
		return true;
	}

	public boolean isTopView() {
		Field f = null;
		try {
			f = this.getClass().getDeclaredField(TOP);
		} catch (Exception ex) {

		}
		return f != null;
	}

	public int getMainBackground() {
		int bgId = R.color.bg_light;
		try {
			// Reads the static BACKGROUND field: 0 selects the dark colour and any other value the
			// light one. A missing field or a failed read keeps the light default.
			Field f = this.getClass().getDeclaredField(BACKGROUND);
			f.setAccessible(true);
			int bg = f.getInt(null);
			bgId = (bg == 0) ? R.color.bg_dark : R.color.bg_light;
		} catch (Exception ex) {

		}
		return bgId;
	}

	@Override
	public void onClick(View v) {
		//控制按钮重复点击
		synchronized(LST_CLICK){
			// Clicks are dispatched by tag: tag "Save" calls doSave(View), looked up first among
			// this class's declared methods of any access, then among public inherited ones. Null
			// and non-String tags are ignored.
			Object t = v.getTag();
			if(t!=null)
			try {
				if (t instanceof String) {
					String tag = (String) t;
					// A tag is throttled only against itself, because the map is cleared before
					// each dispatch and a different tag runs at once. If doSave finishes 50 ms
					// after a click at 0, the stamp is 50; a click at 800 ms gives 750 < 1000 and
					// is dropped, while one at 1100 runs.
					if (!LST_CLICK.containsKey(tag)
							|| System.currentTimeMillis() - LST_CLICK.get(tag) >= BTN_CLICK_INTERVAL) {
						try {
							LST_CLICK.clear();
							LST_CLICK.put(tag, System.currentTimeMillis());
							System.out.println(tag + " " + "onClick");
							Class clz = this.getClass();
							Method m;
							try {
								m = clz.getDeclaredMethod("do" + tag,
										View.class);
							} catch (NoSuchMethodException ex) {
								m = clz.getMethod("do" + tag, View.class);
							}
							m.setAccessible(true);
							m.invoke(this, v);
						} finally {
							// Stamped again after the handler returns, so the interval counts from
							// the end of the handler.
							LST_CLICK.put(tag, System.currentTimeMillis());
						}
					}
				}
			} catch (Exception ex) {
				// Reflection wraps handler exceptions in InvocationTargetException, so the cause
				// is unwrapped before it is logged and shown as a toast.
				Throwable cause = (ex instanceof InvocationTargetException && ex.getCause() != null) ? ex.getCause() : ex;
				Log.e("MainContentView", "click handler failed", cause);
				String msg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
				Toast.makeText(main, msg, Toast.LENGTH_SHORT).show();
			}
		}		
	}

	protected void onHandleMessage(Message msg) {

	}

	protected abstract void initContent();

	public void doShowLoading(boolean isFinish) {
		if (!isFinish) {
			main.showLoadingView();
		} else {
			main.hideLoadingView();
		}

	}

	public void handleServerError(Exception ex) {
		// Errors are not reported while the view is in the background. Non-API exceptions are
		// replaced by a generic server-error message.
		if (STATE_BACKGROUND != mViewState) {
			if (ex instanceof TRAPIError) {
				main.handleServerError(ex);
			} else {
				String errorMsg = getResources().getString(R.string.msg_serverinfoerror);
				main.handleServerError(new TRAPIError("", "", errorMsg));
			}
		}
	}
	protected void doUpdateIcons() {
		// The icon bar is refreshed asynchronously through the activity's handler.
		main.getHandler().sendEmptyMessage(TemplateActivity.MSG_UPDATEICON);
	}
	/** 支付完成 调用*/
	protected void onPayResult() {
	}
}
