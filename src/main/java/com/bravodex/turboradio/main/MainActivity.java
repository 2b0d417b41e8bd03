/*
 * Hosts the app's screens as MainContentView instances inside one FrameLayout and keeps a separate
 * back stack for each bottom icon, keyed by icon name. startContentView builds a view by
 * reflection and sends the user to LoginActivity when the view needs a session. Otherwise it
 * pushes the view and makes it the wrapper's only child; removeContentView and onBackPressed pop
 * it again. onCreate does first-run initialisation or the update prompt, onActivityResult feeds
 * login and content results back, and a lazily created loading overlay blocks touches while it is
 * shown.
 */
package com.bravodex.turboradio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.TurboRadioApplication;
import com.bravodex.turboradio.api.BehaviorApi;
import com.bravodex.turboradio.api.SystemApi;
import com.bravodex.turboradio.api.SystemInit;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.LoadingView;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.setting.user.LoginActivity;
import com.bravodex.turboradio.template.TemplateActivity;
import com.bravodex.turboradio.ticket.CreateOrderResultView;
import com.bravodex.turboradio.ticket.UpdateService;
import com.bravodex.turboradio.weibo.AuthorizeActivity;
import com.bravodex.turboradio.weibo.WeiboActivity;
import com.bravodex.turboradio.weibo.WeiboContentView;
import com.bravodex.turboradio.weibo.WeiboListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends TemplateActivity {
	protected FrameLayout mContenWrap;
	protected MainContentView mCurrContent;
	protected LoadingView loadingView;
	/**
	 * Back stacks keyed by Icon.name, where the last element of each list is that icon's top view.
	 * getContentStacks(Icon) creates each entry on first access.
	 */
	protected Map<String, List<MainContentView>> CONTENT_STACKS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before any other work, because every stack lookup dereferences this map,
		// including the one in onDestroy.
		CONTENT_STACKS = new HashMap<String, List<MainContentView>>();
		// 未初始化时，初始化
		boolean isCheckVersion = true;
		// Initialisation runs only when no cache manager exists, either in the static field or
		// from the application object. The version prompt runs unless initialisation ran and
		// succeeded in this call.
		if (TRCacheManager.manager == null) {
			TRCacheManager.manager = ((TurboRadioApplication) getApplicationContext()).getCache();
			if (TRCacheManager.manager == null) {
				TRCacheManager.init(getApplicationContext());
				// 初始化调用
				try {
					SystemInit si = invokeInit();
					FuncIcons.initModules(si.module_icons);
					AuthorizeActivity.init(si);
					isCheckVersion = false;
				} catch (TRException e) {
					// Android requires every onCreate to call super.onCreate, so it still runs
					// before the early return; the error is then reported and the rest of setup is
					// skipped.
					super.onCreate(savedInstanceState);
					handleServerError(e);
					return;
				}
			}
		}
		if (isCheckVersion) {
			checkVersion();
		}
		super.onCreate(savedInstanceState);
	}

	protected SystemInit invokeInit() throws TRException {
		// t1 is taken before the blocking SystemApi.init call and t2 after it. The cache records
		// the server's startup timestamp next to the local times from before and after the
		// request.
		long t1 = System.currentTimeMillis();
		SystemInit si = SystemApi.init();
		long t2 = System.currentTimeMillis();
		BehaviorApi.startup(si.system_time.timestamp);
		TRCacheManager.manager.setValue("time_startup_server", si.system_time.timestamp);
		TRCacheManager.manager.setValue("time_startup_local", "" + t1);
		TRCacheManager.manager.setValue("time_current", "" + t2);
		return si;
	}

	protected void checkVersion() {
		// No prompt is shown when there is no version info or no version string.
		if (Global.versionInfo == null || Global.versionInfo.version == null) {
			return;
		}
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) 
		.setTitle(Global.versionInfo.title)
		.setMessage(Global.versionInfo.content)
		// 添加取消
		.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
		// 确定按钮事件
		.setPositiveButton(getResources().getString(R.string.ToUpdate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Without mounted storage a warning asks first, and only "继续更新" starts
						// the update service.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("更新应用")
									.setMessage("没有SD卡,更新可能不成功！")
									.setPositiveButton(
											"继续更新",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													startUpdateService();
												}
											})
									.setNegativeButton(
											"不更新",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													
												}
											}).show();
						} else {
							startUpdateService();
						}
					}
				});
		alertDialog.show();
	}

	/**
	 * Passes the app name as a string resource id, plus the download URL from the same
	 * Global.versionInfo that checkVersion checked.
	 */
	private void startUpdateService() {
		Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
		updateIntent.putExtra("titleId", R.string.app_name);
		updateIntent.putExtra("url", Global.versionInfo.download_url);
		startService(updateIntent);
	}

	/**
	 * Returns the stack of the currently selected icon, so the result follows changes to
	 * currentIcon.
	 */
	protected List<MainContentView> getContentStacks() {
		return getContentStacks(currentIcon);
	}
	
	public void clearContentStacks(Icon icon) {
		List<MainContentView> list = getContentStacks(icon);
		list.clear();
	}
	
	/**
	 * The list is created lazily, so this never returns null. Icons with the same name share one
	 * stack.
	 */
	protected List<MainContentView> getContentStacks(Icon icon) {
		if (!CONTENT_STACKS.containsKey(icon.name)) {
			CONTENT_STACKS.put(icon.name, new ArrayList<MainContentView>());
		}
		return CONTENT_STACKS.get(icon.name);
	}

	@Override
	protected void initContent() {
		mContenWrap = (FrameLayout) findViewById(R.id.content_wrap);

		// The launching intent decides the first screen, so the wrapper must be looked up before
		// showIntent pushes into it.
		showIntent(getIntent());
	}

	protected void showIntent(Intent intent) {
		// An "icon" extra takes precedence over a "view" class extra; with neither, nothing is
		// shown.
		Icon icon = (Icon) intent.getSerializableExtra("icon");
		if (icon != null) {
			startContentView(icon.viewClass, intent);
		} else {
			Class viewClz = (Class) intent.getSerializableExtra("view");
			if (viewClz != null) {
				startContentView(viewClz, intent);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the loading overlay is visible, every touch is swallowed by returning false
		// without dispatching, so the content underneath cannot be clicked.
		if (loadingView != null && loadingView.getView().getVisibility() == View.VISIBLE) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open footer drawer, and only acts on the content stack when the
		// drawer is closed.
		if (msdFoot.isOpened()) {
			msdFoot.animateClose();
		} else {
			List<MainContentView> viewStacks = getContentStacks();
			// The wrapper's last child is the visible view; it is only read in the branch where
			// the stack holds at least two views.
			MainContentView curr = (MainContentView) mContenWrap.getChildAt(mContenWrap.getChildCount() - 1);
			// With fewer than two views there is nothing to pop, so back asks to exit. Confirming
			// goes through removeContentView, which finishes the activity for a stack of that
			// size.
			if (viewStacks.size() < 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(R.string.msg_exitapp).setTitle(R.string.confirm).setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
										Global.isTimingClose = false;
										removeContentView(null);
									}
								}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else if (!curr.getClass().equals(CreateOrderResultView.class)) {
				if (curr.isTopView()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.msg_exitapp)
					.setTitle(R.string.confirm).setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
											Global.isTimingClose = false;
											finish();
										}
									}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					removeContentView(null);
				}
			}
		}
	}

	public void removeContentView(MainContentView v) {
		List<MainContentView> viewStacks = getContentStacks();
		// Popping needs at least two views, so a stack is never emptied here; with one or none the
		// activity finishes instead.
		if (viewStacks.size() > 1) {
			MainContentView curr = v;
			if (curr == null) {
				curr = viewStacks.get(viewStacks.size() - 1);
			}
			// v may be anywhere in the stack. With stack [A, B, C] and v null, C is removed and B
			// activated; with v = B, B is removed and C, still on top, is activated again.
			viewStacks.remove(curr);
			mCurrContent = viewStacks.get(viewStacks.size() - 1);
			// The next view is activated before the removed one is uninit'd, so the wrapper never
			// shows a destroyed view. Hiding the loader also clears any overlay the popped view
			// left visible.
			doActiveContentView(mCurrContent);

			hideLoadingView();
			curr.uninit();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every view in every icon's stack gets uninit, not only the visible one, and then all
		// stacks are dropped.
		for (List<MainContentView> viewStacks : CONTENT_STACKS.values()) {
			for (MainContentView v : viewStacks) {
				v.uninit();
			}
			viewStacks.clear();
		}
		CONTENT_STACKS.clear();
	}

	public boolean startContentView(final Class clz, final Intent intent) {
		boolean started = false;
		try {
			// Every content class needs a public constructor taking (MainActivity, Intent);
			// without one this throws, the error goes to handleServerError, and false is returned.
			final MainContentView v = (MainContentView) clz.getConstructor(MainActivity.class, Intent.class).newInstance(this, intent);
			// A view that needs a session while logged out is discarded and the user is sent to
			// login, after a confirmation if the view asks for one. doForwardLogin hands the class
			// and intent extras to LoginActivity.
			if (v.isNeedSession() && !Global.hasLogin()) {
				if (v.isShowLoginWarinig()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.msg_login)
							.setTitle(R.string.confirm).setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											doForwardLogin(clz, intent);
											dialog.dismiss();
										}
									}).setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									});
					builder.create().show();
				} else {
					doForwardLogin(clz, intent);
				}
			} else {
				v.init();

				// initContent may call finish(); the view is then FINISHING and is neither pushed
				// nor shown, so started stays false.
				if (!v.isFinishing()) {
					pushContentStack(v);
					doActiveContentView(v);
					started = true;
				}
			}
		} catch (Exception ex) {
			handleServerError(ex);
		}
		return started;
	}

	protected void pushContentStack(MainContentView v) {
		// An "icon" extra switches the current icon before the push, so the view lands on that
		// icon's stack and the icon bar is refreshed.
		Icon icon = (Icon) v.getIntent().getSerializableExtra("icon");
		if (icon != null) {
			currentIcon = icon;
			doUpdateIcons();
		}
		List<MainContentView> viewStacks = getContentStacks();
		viewStacks.add(v);
	}

	public boolean startContentViewForResult(Class clz, Intent intent, int request) {
		// The current view is captured before the start, because a successful start replaces
		// mCurrContent with the new view. The new view then reports back to the captured one
		// through setResult.
		MainContentView curr = mCurrContent;
		boolean started = startContentView(clz, intent);
		if (started) {
			mCurrContent.setContentRequest(curr, request);
		}
		return started;
	}

	protected void doActiveContentView(MainContentView v) {
		// The wrapper is emptied first and each child gets doUnactive, so exactly one content view
		// is attached afterwards. Each child is cast to MainContentView, so nothing else may be
		// added to the wrapper.
		if (msdFoot.isOpened()) {
			msdFoot.close();
		}
		while (mContenWrap.getChildCount() > 0) {
			MainContentView child = (MainContentView) mContenWrap.getChildAt(0);
			child.doUnactive();
			mContenWrap.removeViewAt(0);
		}
		// The background comes from the view's BACKGROUND marker field and is set before the view
		// is attached and activated.
		findViewById(R.id.main).setBackgroundResource(v.getMainBackground());
		mContenWrap.addView(v);
		mCurrContent = v;
		mCurrContent.doActive();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10001 only refreshes widget status on the current view and skips the rest of the
		// result handling, including super.
		if (requestCode == 10001) {
			this.changeStatus();
		} else {
			if (mCurrContent != null) {
				// The current view is re-activated before it receives the result.
				mCurrContent.doActive();
				mCurrContent.onContentResult(requestCode, resultCode, data);
			}
			if (REQ_LOGIN == requestCode) {
				onLoginResult(data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void changeStatus() {
		System.out.println("mAINacitvity.changeStatus");
		// Precondition: mCurrContent is set.
		mCurrContent.onChangeWidgetStatus();
	}
	protected void onLoginResult(Intent data) {
		if (Global.hasLogin()) {
			// The "view" extra picks the destination. A MainContentView subclass is started inside
			// this activity with the result's extras, an Activity subclass is launched separately,
			// and any other class is ignored. With no result data the user screen opens.
			if (data != null) {
				Class clz = (Class) data.getSerializableExtra("view");
				if (clz != null) {
					if (MainContentView.class.isAssignableFrom(clz)) {
						startContentView(clz, new Intent().putExtras(data));
					} else if (Activity.class.isAssignableFrom(clz)) {
						startActivity(new Intent().setClass(this, clz).putExtras(data));
					}
				}

			} else {
				forward2Content(FuncIcons.getIcon("USER"));
			}
		} else if (mCurrContent != null && mCurrContent.isNeedSession()) {
			forward2Content(FuncIcons.getIcon("NEWS"));
		}
	}

	@Override
	public void forward2Content(Icon icon) {
		// Selecting the current icon again does nothing. An icon with an empty stack gets its root
		// view, started with an intent carrying the icon so that pushContentStack switches
		// currentIcon. Otherwise the top of its stack is shown again unchanged.
		if (!icon.equals(currentIcon)) {
			List<MainContentView> viewStacks = getContentStacks(icon);
			if (viewStacks.size() == 0) {
				Intent intent = new Intent();
				intent.putExtra("icon", icon);
				startContentView(icon.viewClass, intent);
			} else {
				MainContentView v = viewStacks.get(viewStacks.size() - 1);
				currentIcon = icon;
				doActiveContentView(v);
				doUpdateIcons();
			}
		}
	}

	public void showLoadingView() {
		// The overlay is created lazily on the first show or hide and added once over the whole
		// activity.
		if (loadingView == null) {
			loadingView = new LoadingView(this);
			addContentView(loadingView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		loadingView.getView().setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		if (loadingView == null) {
			loadingView = new LoadingView(this);
			addContentView(loadingView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		// INVISIBLE is not VISIBLE, so dispatchTouchEvent stops blocking touches.
		loadingView.getView().setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each activity resume re-activates the current view, moving it back to RUNNING and
		// calling its onResume.
		if (mCurrContent != null) {
			mCurrContent.doActive();
		}
	}
	@Override
	public void doWeibo(View v) {
		doWeibo(new Intent());
	}

	/**
	 * Starts LoginActivity with the destination class in the "view" extra plus the given extras.
	 * The result arrives as REQ_LOGIN and is handled by onLoginResult.
	 */
	public void doForwardLogin(Class dstClz, Intent data) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("view", dstClz);
		if (data != null) {
			intent.putExtras(data);
		}
		startActivityForResult(intent, REQ_LOGIN);
	}

	public void doWeibo(final Intent data) {
		// Outside the weibo list and content views, the WEIBO icon is selected first.
		// WeiboActivity opens directly when logged in, or through doForwardLogin after a
		// confirmation when logged out.
		if (!(mCurrContent instanceof WeiboListView) && !(mCurrContent instanceof WeiboContentView)) {
			forward2Content(FuncIcons.getIcon("WEIBO"));
		}
		if (!Global.hasLogin()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.msg_login)
					.setTitle(R.string.confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							doForwardLogin(WeiboActivity.class, data);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
			builder.create().show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, WeiboActivity.class);
			if (data != null) {
				intent.putExtras(data);
			}
			startActivity(intent);
		}
	}
	
	public void onLogout() {
		// The current icon is reset before the session-bound stacks are emptied.
		currentIcon = FuncIcons.getIcon("TRAN");
		for (Icon ic : new Icon[] { FuncIcons.getIcon("EVENT"),
				FuncIcons.getIcon("USER"), FuncIcons.getIcon("YIYAO") }) {
			List<MainContentView> views = getContentStacks(ic);
			// Views are uninit'd from top to bottom. Each failure is swallowed, so the remaining
			// views are still uninit'd and the list is still cleared.
			for (int i = views.size() - 1; i > -1; i--) {
				try{
					views.get(i).uninit();
				}catch(Exception ex){
					
				}
			}
			views.clear();
		}
	}
}
