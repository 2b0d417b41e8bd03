/*
 * Base class for a page shown inside MainActivity's content frame. A page is built by reflection,
 * then init inflates its layout and calls initContent, and doActive and doUnactive follow it on
 * and off screen. A private state moves from init to running, between running and background, and
 * to finishing. Per-class flags come from declared fields named TOP, NEEDSESSION and BACKGROUND.
 * Tagged clicks are dispatched by reflection to methods named after the tag.
 */
package com.branoren.turboradio.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.template.TemplateActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class MainContentView extends LinearLayout implements View.OnClickListener {
	protected static final String TOP = "TOP";
	protected static final String NEEDSESSION = "NEEDSESSION";
	protected static final String BACKGROUND = "BACKGROUND";
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	private static final int STATE_INIT = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_BACKGROUND = 2;
	private static final int STATE_FINISHING = 3;
	static final int BTN_CLICK_INTERVAL = 1000;
	
	/**
	 * Static and so shared by all pages; each constructor overwrites it with the latest activity.
	 */
	protected static MainActivity main;
	protected Intent intent;
	protected View content;
	protected int requestCode;
	protected Handler handler;
	protected Icon currentIcon;
	protected MainContentView mRequestView;
	protected TRCacheManager mCache;
	/**
	 * Holds at most one entry, the last clicked tag and its time, because onClick clears it first.
	 */
	protected Map<String, Long> LST_CLICK;
	
	private int mViewState;
	
	public MainContentView(MainActivity context, Intent intent) {
		super(context);
		mCache = TRCacheManager.getCacheManager(context);
		main = context;

		this.intent = intent;
		LST_CLICK = new HashMap<String, Long>();
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	public void setContentRequest(MainContentView v, int request) {
		this.mRequestView = v;
		this.requestCode = request;
	}
	
	public void setResult(int resultCode, Intent data) {
		if (mRequestView != null)
			mRequestView.onContentResult(requestCode, resultCode, data);
	}
	
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
	}
	
	protected void onChangeWidgetStatus() {
	}

	public void init() {
		mViewState = STATE_INIT; 
		currentIcon = (Icon) intent.getSerializableExtra("icon");
		// Every message goes to onHandleMessage, because dispatchMessage itself is replaced.
		handler = new Handler(){
			public void dispatchMessage(Message msg)
			{
				onHandleMessage(msg);
			}
		};
		int viewId = getContentView();
		// A zero layout id inflates nothing, so the page can build its content in initContent.
		if (viewId != 0) {
			setContentView(View.inflate(main, viewId, null));
		}
		initContent();
		// If initContent called finish, the state stays finishing and the activity will not push
		// this page.
		if (mViewState == STATE_INIT)
			mViewState = STATE_RUNNING;
	}
	
	public void finish() {
		// Only a running page removes itself; during init it is just marked so startContentView
		// skips it.
		if (STATE_RUNNING == mViewState)
			main.removeContentView(this);
		
		mViewState = STATE_FINISHING;
	}
	
	public boolean isFinishing() {
		return (STATE_FINISHING == mViewState);
	}
	
	protected abstract void initContent();
	
	public void uninit() {
		onDestroy();
	}
	
	protected void onDestroy() { }
	
	public void doActive() {
		mViewState = STATE_RUNNING;
		onResume();
	}
	
	public void doUnactive() {
		// A finishing page stays finishing, but onPause is called either way.
		if (STATE_RUNNING == mViewState) 
			mViewState = STATE_BACKGROUND;
		onPause();
	}
	
	protected void onResume() { }
	
	protected void onPause() { }
	
	protected int getContentView() {
		return 0;
	}
	
	protected void setContentView(View v) {
		if (getChildCount() > 0) removeAllViews();
		addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		content = v;
	}
	
	// A subclass requires login by declaring a field named NEEDSESSION.
	public boolean isNeedSession() {
		Field f = null;
		try {
			f = getClass().getDeclaredField(NEEDSESSION);
		} catch (Exception e) { }
		return f != null;
	}
	
	public boolean isShowLoginWarinig() {
		return true;
	}
	
	// A subclass marks itself as a top view by declaring a field named TOP.
	public boolean isTopView() {
		Field f = null;
		try {
			f = getClass().getDeclaredField(TOP);
		} catch (Exception e) { }
		return f != null;
	}
	
	public int getMainBackground() {
		int bgId = R.color.bg_light;
		try {
			Field f = getClass().getDeclaredField(BACKGROUND);
			f.setAccessible(true);
			// The BACKGROUND field must be a static int: 0 gives the dark color and any other
			// value gives light. A missing or non-static field throws, and the light default is
			// kept.
			int bg = f.getInt(null);
			bgId = bg == 0 ? R.color.bg_dark : R.color.bg_light;
		} catch (Exception e) { }
		return bgId;
	}
	
	// Dispatches a click to the method "do" + the view's String tag, ignoring repeats within the click interval.
	@Override
	public void onClick(View v) {
		synchronized(LST_CLICK) {
			Object t = v.getTag();
			if (t != null) {
				try {
					if (t instanceof String) {
						String tag = (String) t;
						// A tag passes if it is new or its last click ended at least 1000 ms ago;
						// for example, a click 400 ms after the same tag's handler returned is
						// dropped.
						if (!LST_CLICK.containsKey(tag) || (System.currentTimeMillis() - LST_CLICK.get(tag) >= BTN_CLICK_INTERVAL)) {
							try {
								LST_CLICK.clear();
								LST_CLICK.put(tag, System.currentTimeMillis());
								System.out.println(tag + " onClick");
								Class clz = getClass();
								Method m = null;
								try {
									// A method declared on the page's own class is tried first,
									// then a public one that may be inherited; tag "Search" calls
									// doSearch(View).
									m = clz.getDeclaredMethod("do" + tag, View.class);
								} catch (NoSuchMethodException e) {
									m = clz.getMethod("do" + tag, View.class);
								}
								m.setAccessible(true);
								m.invoke(this, v);
							} finally { 
								// The time is refreshed after the handler returns, so the interval
								// runs from the end of a slow handler.
								LST_CLICK.put(tag, System.currentTimeMillis());
							}
						}
					}
				} catch (Exception e) {
					// Errors thrown inside the handler are unwrapped, so the toast shows their own
					// message.
					Throwable err = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
					Toast.makeText(main, err.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	protected void onHandleMessage(Message msg) { }
	
	public void doShowLoading(boolean isFinish) {
		if (!isFinish)
			main.showLoadingView();
		else
			main.hideLoadingView();
	}
	
	public void handleServerError(Exception ex) {
		// Errors are not reported while the page is in the background; non-API errors get a
		// generic server message.
		if (STATE_BACKGROUND != mViewState) {
			if (ex instanceof TRAPIError)
				MainActivity.handleServerError(ex);
			else {
				String errorMsg = getResources().getString(R.string.msg_serverinfoerror);
				MainActivity.handleServerError(new TRAPIError("", "", errorMsg));
			}
		}
	}
	
	protected void doUpdateIcons() {
		// The icon update goes through the activity's handler.
		main.getHandler().sendEmptyMessage(TemplateActivity.MSG_UPDATEICON);
	}
	
	protected void onPayResult() {
		
	}
}
