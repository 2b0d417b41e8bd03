/*
 * Hosts a tab-based app whose pages are MainContentView objects rather than activities. Each icon
 * has its own stack of views, and the top of the current icon's stack is the only child of the
 * content frame. Pages are built by reflection, pushed on a stack and activated. Back, login
 * results, tab switches and logout pop, reactivate or uninit them. A static cache manager and a
 * server init call are set up on first creation, while a loading overlay can block all touches.
 */
package com.branoren.turboradio.main;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.TurboRadioApplication;
import com.branoren.turboradio.api.BehaviorApi;
import com.branoren.turboradio.api.SystemApi;
import com.branoren.turboradio.api.SystemInit;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.LoadingView;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.setting.user.LoginActivity;
import com.branoren.turboradio.template.TemplateActivity;
import com.branoren.turboradio.ticket.CreateOrderResultView;
import com.branoren.turboradio.ticket.UpdateService;
import com.branoren.turboradio.weibo.AuthorizeActivity;
import com.branoren.turboradio.weibo.WeiboActivity;
import com.branoren.turboradio.weibo.WeiboContentView;
import com.branoren.turboradio.weibo.WeiboListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends TemplateActivity{
	protected FrameLayout mContenWrap;

	protected MainContentView mCurrContent;

	protected LoadingView loadingView;

	/**
	 * Maps an icon name to that tab's view stack; the last element is that tab's visible page.
	 */
	protected Map<String, List<MainContentView>> CONTENT_STACKS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CONTENT_STACKS = new HashMap<String, List<MainContentView>>();
		// Stays true unless this run performs the server init itself, so the update prompt is
		// skipped only on a fresh init.
		boolean isCheckVersion = true; 
		if (TRCacheManager.manager == null) {
			TRCacheManager.manager = ((TurboRadioApplication)getApplicationContext()).getCache();
			// Still null after asking the application, so the cache is created here and the server
			// init runs; a failure reports the error and stops creation.
			if (TRCacheManager.manager == null) {
				TRCacheManager.init(getApplicationContext());
				try {
					SystemInit si = invokeInit();
					FuncIcons.initModules(si.module_icons);
					AuthorizeActivity.init(si);
					isCheckVersion = false;
				} catch (TRException e) {
					// super.onCreate is still called before returning early.
					super.onCreate(savedInstanceState);
					handleServerError(e);
					return;
				}
			}
		}
		if (isCheckVersion) checkVersion();
		super.onCreate(savedInstanceState);
	}

	protected SystemInit invokeInit() throws TRException {
		// t1 is local time before the server call and t2 after it, stored as strings next to the
		// server's timestamp.
		long t1 = System.currentTimeMillis();
		SystemInit si = SystemApi.init();
		long t2 = System.currentTimeMillis();
		BehaviorApi.startup(si.system_time.timestamp);
		TRCacheManager.manager.setValue("time_startup_server", si.system_time.timestamp);
		TRCacheManager.manager.setValue("time_startup_local", t1 + "");
		TRCacheManager.manager.setValue("time_current", t2 + "");
		return si;
	}

	/** 检查版本号 */
	protected void checkVersion(){
		// Prompts only when version info and its version string are both present.
		if(Global.versionInfo!=null&&Global.versionInfo.version!=null){
			new AlertDialog.Builder(MainActivity.this)
			.setTitle(Global.versionInfo.title)
			.setMessage(Global.versionInfo.content)
			.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				} 
			})
			.setPositiveButton(getResources().getString(R.string.ToUpdate), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String sdStatus = Environment.getExternalStorageState(); 
					// With no mounted external storage a warning is shown, and the update service
					// starts only if the user chooses to continue.
					if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
					{ 
						new AlertDialog.Builder( MainActivity.this). 
						setTitle("更新应用"). 
						setMessage("没有SD卡,更新可能不成功！"). 
						setPositiveButton("继续更新", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								startUpdateService();
							} 
						}). 
						setNegativeButton("不更新", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
							} 
						}). 
						show(); 
					} else {
						startUpdateService();
					}
				}
			})
			.show();
		}
	}

	private void startUpdateService() {
		Intent updateIntent =new Intent(MainActivity.this, UpdateService.class);
		// Passes a string resource id, not the text, along with the download URL from the global
		// version info.
		updateIntent.putExtra("titleId", R.string.app_name);
		updateIntent.putExtra("url", Global.versionInfo.download_url);
		startService(updateIntent);
	}

	protected List<MainContentView> getContentStacks() {
		return getContentStacks(currentIcon);
	}

	public void clearContentStacks(Icon icon) {
		List<MainContentView> list = getContentStacks(icon);
		list.clear();
	}

	protected List<MainContentView> getContentStacks (Icon icon) {
		// Stacks are created lazily and keyed by icon name, so icons with the same name share one
		// stack.
		if (!CONTENT_STACKS.containsKey(icon.name)) {
			CONTENT_STACKS.put(icon.name, new ArrayList<MainContentView>());
		}
		return CONTENT_STACKS.get(icon.name);
	}

	@Override
	protected void initContent() {
		mContenWrap = (FrameLayout) findViewById(R.id.content_wrap);
		showIntent(getIntent());

	}

	protected void showIntent(Intent intent) {
		Icon icon = (Icon) intent.getSerializableExtra("icon");
		// An "icon" extra wins over a "view" class extra; with neither, nothing is shown.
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
		// While the loading overlay is visible, every touch is swallowed by returning false.
		return loadingView != null && loadingView.getView().getVisibility() == View.VISIBLE ? 
				false : super.dispatchTouchEvent(ev);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onBackPressed() {
		// An open footer drawer takes the back press first.
		if (msdFoot.isOpened()) {
			msdFoot.animateClose();
		} else {
			List<MainContentView> viewStacks = getContentStacks();
			MainContentView curr = (MainContentView) mContenWrap.getChildAt(mContenWrap.getChildCount()-1);

			// With fewer than two pages, confirming exit goes through removeContentView, which
			// finishes the activity when the stack holds one view or none.
			if (viewStacks.size() < 2) {
				new AlertDialog.Builder(MainActivity.this).setMessage(R.string.msg_exitapp).setTitle(R.string.confirm).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						Global.isTimingClose = false;
						removeContentView(null);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
					}

				}).create().show();
			} else if(!curr.getClass().equals(CreateOrderResultView.class)){
				// A view that declares a TOP field asks before finishing the activity instead of
				// popping.
				if (curr.isTopView()) {
					new AlertDialog.Builder(MainActivity.this).setMessage(R.string.msg_exitapp).setTitle(R.string.confirm).setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
							Global.isTimingClose = false;
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
						}

					}).create().show();
				} else {
					removeContentView(null);
				}
			}
		}			
	}

	public void removeContentView(MainContentView v) {
		List<MainContentView> viewStacks = getContentStacks();
		if (viewStacks.size() > 1) {
			MainContentView curr = v;
			// A null argument means the top of the current stack, for example [A, B, C] pops C and
			// shows B.
			if (curr == null)
				curr = viewStacks.get(viewStacks.size() - 1);
			viewStacks.remove(curr);
			mCurrContent = viewStacks.get(viewStacks.size()-1);
			// The new top is activated before the removed view is uninit, so the frame never shows
			// a destroyed view.
			doActiveContentView(mCurrContent);
			hideLoadingView();
			curr.uninit();
		} else 
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every view in every stack is uninit, not only the visible ones.
		for (List<MainContentView> viewStacks : CONTENT_STACKS.values()) {
			for (MainContentView v : viewStacks) {
				v.uninit();
			}
			
			viewStacks.clear();
		}
		
		CONTENT_STACKS.clear();
	}

	public boolean startContentView(Class clz, Intent intent) {
		boolean started = false;
		try {
			// Needs a public (MainActivity, Intent) constructor; any reflection failure lands in
			// the catch below and returns false. The view is built even when login later blocks
			// it.
			final MainContentView v = (MainContentView) clz.getConstructor(MainActivity.class, Intent.class).newInstance(this, intent);
			// A view needing a session is never pushed without login; the user goes to the login
			// screen, with a prompt first unless the view opts out.
			if (v.isNeedSession() && !Global.hasLogin()) {
				if (v.isShowLoginWarinig()) {
					new AlertDialog.Builder(MainActivity.this).setMessage(R.string.msg_login).setTitle(R.string.confirm).setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							doForwardLogin(clz, intent);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
						}

					}).create().show();
				} else
					doForwardLogin(clz, intent);				
			} else {
				v.init();
				// A view that called finish() during init is discarded instead of pushed.
				if (!v.isFinishing()) {
					pushContentStack(v);
					doActiveContentView(v);
					started = true;
				}
			}
		} catch (Exception e) {
			// Every failure, reflection or init, is routed to the shared error handler, and false
			// is returned.
			handleServerError(e);
		}
		return started;
	}

	protected void pushContentStack(MainContentView v) {
		Icon icon = (Icon) v.getIntent().getSerializableExtra("icon");
		// An "icon" extra switches the current tab first, so the view goes onto that tab's stack.
		if (icon != null) {
			currentIcon = icon;
			doUpdateIcons();
		}		
		List<MainContentView> viewStacks = getContentStacks();
		viewStacks.add(v);
	}

	public boolean startContentViewForResult(Class clz, Intent intent, int request) {
		// The previous page is captured before starting, because mCurrContent changes on success;
		// the new page can then report back to it through setResult.
		MainContentView curr = mCurrContent; 
		boolean started = startContentView(clz, intent);
		if (started) {
			mCurrContent.setContentRequest(curr, request);
		}
		return started;
	}

	protected void doActiveContentView(MainContentView v) {
		if (msdFoot.isOpened()) msdFoot.close();

		// Each old child is told it is going inactive before removal, so only one page stays in
		// the frame.
		while(mContenWrap.getChildCount() > 0) {
			MainContentView child = (MainContentView)mContenWrap.getChildAt(0);
			child.doUnactive();
			mContenWrap.removeViewAt(0);
		}
		
		findViewById(R.id.main).setBackgroundResource(v.getMainBackground());

		mContenWrap.addView(v);
		mCurrContent = v;
		mCurrContent.doActive();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10001 only refreshes the current page's widgets and skips the superclass
		// handling.
		if (requestCode == 10001) {
			changeStatus();
		} else {
			if (mCurrContent != null) {
				// The page is reactivated before it receives the result.
				mCurrContent.doActive();
				mCurrContent.onContentResult(requestCode, resultCode, data);
			}
			if (REQ_LOGIN == requestCode) {
				onLoginResult(data);
			}

			super.onActivityResult(requestCode, resultCode, data);	
		}
	}

	protected void changeStatus(){
		System.out.println("mAINacitvity.changeStatus");
		// Assumes a current page exists.
		mCurrContent.onChangeWidgetStatus();
	}

	protected void onLoginResult(Intent data) {
		if (Global.hasLogin()) {
			// With a logged-in user and a "view" class in the result, a content view is started
			// in-app and an Activity subclass is launched; with no data the USER tab opens.
			if (data != null) {
				Class clz = (Class) data.getSerializableExtra("view");
				if (clz != null) {
					if (MainContentView.class.isAssignableFrom(clz)) {
						startContentView(clz, new Intent().putExtras(data));
					} else {
						if (Activity.class.isAssignableFrom(clz))
							startActivity(new Intent().setClass(this, clz).putExtras(data));
					}
				}
			} else
				forward2Content(FuncIcons.getIcon("USER"));
		} else if (mCurrContent != null && mCurrContent.isNeedSession())
			forward2Content(FuncIcons.getIcon("NEWS"));		
	}

	@Override
	public void forward2Content(Icon icon) {
		// Selecting the current tab does nothing.
		if (!icon.equals(currentIcon)) {
			List<MainContentView> viewStacks = getContentStacks(icon);
			// An empty stack starts the icon's root view; pushContentStack then sets currentIcon
			// from the intent.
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
		// The overlay is created on first use and added over the whole window; hideLoadingView
		// does the same so either call can come first.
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
		loadingView.getView().setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the activity resumes the visible page as well.
		if (mCurrContent != null) mCurrContent.doActive();
	}

	@Override
	public void doWeibo(View v) {
		doWeibo(new Intent());
	}
	
	public void doForwardLogin(Class dstClz, Intent data) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Data extras are copied after this, so a "view" key in data replaces dstClz.
		intent.putExtra("view", dstClz);
		if (data != null) intent.putExtras(data);
		startActivityForResult(intent, REQ_LOGIN);
	}

	public void doWeibo(Intent data) {
		// Switches to the Weibo tab unless a Weibo list or content page is already showing.
		if (!(mCurrContent instanceof WeiboListView) && !(mCurrContent instanceof WeiboContentView))
			forward2Content(FuncIcons.getIcon("WEIBO"));

		if (!Global.hasLogin()) {
			new AlertDialog.Builder(MainActivity.this).setMessage(R.string.msg_login).setTitle(R.string.confirm).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					doForwardLogin(WeiboActivity.class, data);
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}

			}).create().show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, WeiboActivity.class);
			if (data != null)
				intent.putExtras(data);
			startActivity(intent);			
		}
	}

	public void onLogout() {
		// The current tab is set to TRAN, and the EVENT, USER and YIYAO stacks are uninit from top
		// to bottom and emptied. Errors from uninit are ignored so every stack is still cleared.
		currentIcon = FuncIcons.getIcon("TRAN");
		Icon[] icons = {FuncIcons.getIcon("EVENT"), FuncIcons.getIcon("USER"), FuncIcons.getIcon("YIYAO")};

		for (Icon ic : icons) {
			List<MainContentView> views = getContentStacks(ic);
			for (int i = views.size() - 1; i > -1; i--) {
				try {views.get(i).uninit();} catch(Exception e) {}
			}
			views.clear();
		}
	}
}
