/*
 * Base activity for screens that share a banner, a footer of function icons with a sliding drawer,
 * a radio popup showing advertisements, and a comment chooser. Subclasses supply initContent and a
 * content layout, and may declare static FUNCNAME and BACKGROUND fields that are read by
 * reflection. onCreate builds the views in a fixed order, and onResume and onPause bind and unbind
 * MainService and start and cancel a timer that pulls the service's current advertisement. A new
 * advertisement is downloaded and scaled on the timer thread, then handed to the UI thread through
 * runOnUiThread and a handler message that may open the radio popup. Footer icons can be
 * long-pressed and dragged in overlay windows, and dropping one on another swaps the two in the
 * cached icon list and redraws every icon.
 */
package com.bravodex.turboradio.template;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.api.ProgramApi;
import com.bravodex.turboradio.common.BitmapUtil;
import com.bravodex.turboradio.common.DownloadUtil;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.IconUtil;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.IconSlidingDrawer;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.service.IMainService;
import com.bravodex.turboradio.service.MainService;
import com.bravodex.turboradio.service.MainServiceBinder;
import com.bravodex.turboradio.template.comment.CommentSelectView;
import com.bravodex.turboradio.template.comment.HotlineActivity;
import com.bravodex.turboradio.template.function.FuncListView;
import com.bravodex.turboradio.template.radio.RadioView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TemplateActivity extends TRActivity {
	protected static final String TOP = "TOP";
	/**
	 * Names of static fields looked up on the concrete subclass by initBackground and
	 * initFuncName.
	 */
	protected static final String BACKGROUND = "BACKGROUND";
	protected static final String FUNCNAME = "FUNCNAME";
	/**
	 * Cache key for the comment channel picked last; the stored value is COMMENT_HOTLINE or
	 * COMMENT_WEIBO.
	 */
	protected static final String KEY_DEFAULT_COMMENT = "default_comment";
	protected static final String COMMENT_HOTLINE = "Hotline";
	protected static final String COMMENT_WEIBO = "Weibo";
	/**
	 * 30,000 ms is the period of the advertisement timer, whose first run has no delay.
	 */
	protected static final int TIMER_INTERVAL = 1000 * 30;
	
	protected View content;
	protected ViewGroup banner;
	protected ViewGroup footer;
	protected PopupWindow pwRadio;
	protected PopupWindow pwCommentSelect;
	protected RadioView radio;
	protected Icon currentIcon;
	protected CommentSelectView commentSelect;
	protected IconSlidingDrawer msdFoot;
	protected FuncListView flvMain;
	protected ImageButton[] mibFuncIconButtons;
	protected Vibrator mVibrator;
	/**
	 * Floating drag image; it is non-null only while an icon drag is in progress, which is what
	 * dispatchTouchEvent tests.
	 */
	protected ImageView mivDrag;
	/**
	 * Last touch position, written by dispatchTouchEvent before any view sees the event.
	 */
	protected PointF mPoint;
	/**
	 * Drop target that is highlighted at the moment, or null.
	 */
	protected View mvDragOver;
	protected Date mAdTime;
	/**
	 * Banner-sized advertisement bitmap, replaced only in doUpdateAdvertisement.
	 */
	protected Bitmap mBmpAd;
	/**
	 * Its id is compared with each new ad so the same ad is not downloaded twice.
	 */
	protected Advertisement mCurrentAdvertisement;
	static SimpleDateFormat adtime = new SimpleDateFormat("HH:mm:ss");
	protected Timer mTimer;
	
	/**
	 * Set when a new advertisement opened the radio popup by itself; a touch on the footer drawer
	 * clears it.
	 */
	protected boolean isShowed=false;
	protected boolean isFirstClick=true;
	protected boolean isShow=true;
	/**
	 * Time of the first getIsShowed call, -1 until then; nothing resets it afterwards.
	 */
	protected long lastSystemTime=-1;

	/**
	 * msg.what values handled in onHandleMessage; other values go to the superclass.
	 */
	public static final int MSG_UPDATEICON = 10;
	public static final int MSG_UPDATEADVERTISEMENT = 11;
	public static final int MSG_NEXT_ADVERTISEMENT = 12;
	public static final int REQ_LOGIN  = 1;

	protected TemplateActivity() {
		// Created here so dispatchTouchEvent can write to it from the very first event.
		mPoint = new PointF();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		// Setup is skipped when the superclass has already finished the activity. The order
		// matters: the content view must exist before background, banner and footer look up their
		// views, and currentIcon must be set before initFooter passes it to the function list.
		if (!this.isFinishing()) {
			initService();
			initFuncName();
			initViewObject();
			initBackground();// 设置背景
			initBanner();
			initAdvertisement();
			initFooter();
			initContent();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Done on focus gain because view positions are known only after layout; banner_logo's
		// bottom becomes the drawer's top margin.
		if (hasFocus) {
			doUpdateSD();// 更新SD的布局
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATEICON:
			// 更新所有的图标
			doUpdateIcons();
			break;
		case MSG_UPDATEADVERTISEMENT:
			// 更新广告后要做的事情
			doUpdateAdvertisementUI(msg);
			break;
		default:
			super.onHandleMessage(msg);
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// initService and initAdvertisement check for existing objects, so on the first resume
		// after onCreate they do nothing; after onPause they bind again and restart the timer.
		initService();
		doUpdateIcons();
		initAdvertisement();
		updateCommonBtn();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		// Stops the timer and unbinds so no advertisement work runs while paused, then dismisses
		// both popups.
		uninitAdvertisement();
		uninitService();
		
		doCloseCommentEx();
		doCloseProgram();
		
		super.onPause();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed reach here, so tapping elsewhere closes both popups.
		doCloseCommentEx();
		doCloseProgram();
		
		return super.onTouchEvent(event);
	}

	IMainService mainService;

	@Override
	protected void onDestroy() {
		uninitService();
		stopIconDrag();
		// The highlight overlay is its own window added through the WindowManager, so it is
		// removed here explicitly.
		if (mllIconHilight != null) {
			getWindowManager().removeView(mllIconHilight);
			mllIconHilight = null;
			mivIconHilight = null;
		}
		super.onDestroy();

		// stacks comes from TRActivity; when it is empty after the superclass's onDestroy,
		// MainService is stopped too.
		if (stacks.size() == 0) {
			stopService();
		}

	}

	protected void stopService() {
		Intent intent = new Intent();
		intent.setClass(this, MainService.class);
		stopService(intent);
	}

	protected void initService() {
		// A non-null connection means a bind is already in place, which keeps onCreate and
		// onResume from binding twice. mainService stays null until onServiceConnected runs, so
		// its users check for null.
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				public void onServiceDisconnected(ComponentName name) {
					mainService = null;
				}

				public void onServiceConnected(ComponentName name,
						IBinder service) {
					MainServiceBinder mainBinder = (MainServiceBinder) service;
					mainService = mainBinder.getService();
				}
			};

			Intent intent = new Intent();
			intent.setClass(this, MainService.class);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	protected void uninitService() {
		// Clearing the field lets the next initService bind again.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	ServiceConnection serviceConnection;

	protected void initFuncName() {
		// An icon passed by forward2Content wins and is resolved through FuncIcons by name;
		// otherwise the subclass's static FUNCNAME names the function. getDeclaredField sees only
		// fields of the concrete class itself, and any failure leaves currentIcon null.
		Icon icon = (Icon) getIntent().getSerializableExtra("icon");
		if (icon != null) {
			currentIcon = FuncIcons.getIcon(icon.name);
		} else {
			Field field = null;
			try {
				field = this.getClass().getDeclaredField(FUNCNAME);
			} catch (Exception e) {
			}

			if (field != null) {
				field.setAccessible(true);
				try {
					String funcName = (String) field.get(null);
					currentIcon = FuncIcons.getIcon(funcName);
				} catch (Exception e) {
				}
			}
		}
	}

	protected void initViewObject() {
		setContentView(R.layout.template);
		banner = (ViewGroup) this.findViewById(R.id.banner);
		footer = (ViewGroup) this.findViewById(R.id.foot_funccontent);

		ViewGroup container = (ViewGroup) this.findViewById(R.id.content_wrap);
		// 0 means the subclass has no layout. Given a root, inflate attaches the layout to
		// container and returns container, so content refers to the container.
		int resId = this.getContentView();
		if (resId != 0) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.content = inflater.inflate(resId, container);
		}
	}

	protected void initBanner() {
		// The logo toggles the radio popup and the arrow button toggles the comment chooser; the
		// main comment button and the banner itself use the activity's own click handling.
		View v;
		v = this.findViewById(R.id.banner_logo);
		v.setOnClickListener(new View.OnClickListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				doShowRadio();
			}
		});

		v = this.findViewById(R.id.banner_comment);
		v.setOnClickListener(this);

		v = this.findViewById(R.id.banner_comment_ex);
		v.setOnClickListener(new View.OnClickListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onClick(View v) {
				doCommentEx();
			}
		});
		banner.setOnClickListener(this);
	}
	
	protected void updateCommonBtn(){
		// Any stored value other than Hotline, null included, falls back to Weibo; the tag records
		// the choice on the button.
		String defaultComment = mCache.getValue(KEY_DEFAULT_COMMENT);
		if(!COMMENT_HOTLINE.equals(defaultComment))
			defaultComment = COMMENT_WEIBO;

		ImageButton ivComment = (ImageButton)this.findViewById(R.id.banner_comment);
		ivComment.setTag(defaultComment);
		ivComment.setImageResource(COMMENT_WEIBO.equals(defaultComment)?R.drawable.weibo:R.drawable.hotline);
	}

	protected void initAdvertisement() {
		// Only one timer runs; its task starts at once and repeats every TIMER_INTERVAL on the
		// timer's own thread, doing nothing until the service is bound.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mainService != null) {
						isFirstClick=false;
						doUpdateAdvertisement(mainService.getCurrentAdvertisement());
					}
				}
			}, 0, TIMER_INTERVAL);
		}
	}

	protected void uninitAdvertisement() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// The timer and the radio popup's first opening both call this, one at a time, so mBmpAd has
	// one updater.
	protected synchronized void doUpdateAdvertisement(Advertisement ad) {
		// A null ad, or one whose id matches the current ad, is skipped. mCurrentAdvertisement is
		// set only after the new bitmap is in place, so if a TRException is thrown and swallowed,
		// a later call with the same ad tries again.
		if (mainService != null && ad != null && (mCurrentAdvertisement == null || ad.id!=mCurrentAdvertisement.id)) {
			try {
				// The file is saved under Global.LOCAL at the ad's first local path and decoded
				// from there.
				String localPath = Global.LOCAL + ad.getLocalPath(0);
				String url = ad.banner_pic;
				DownloadUtil.download2(url,localPath);
				Bitmap bmp = BitmapUtil.load(localPath);
				// The old scaled bitmap is recycled on the UI thread once the radio view shows the
				// new one. The unscaled source is recycled after scaling, since only the
				// banner-sized copy is kept.
				final Bitmap oldBmp = mBmpAd;
				mBmpAd = BitmapUtil.scale(bmp, banner.getWidth(), banner.getHeight());
				bmp.recycle();
				mCurrentAdvertisement = ad;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (radio != null) radio.setImageViewAdFromBitmap(mBmpAd);
						if (oldBmp != null) oldBmp.recycle();
					}
				});
				// The handler message runs doUpdateAdvertisementUI through onHandleMessage.
				handler.sendEmptyMessage(MSG_UPDATEADVERTISEMENT);
			} catch (TRException e) {
			}
		}
	}

	protected void doUpdateAdvertisementUI(Message msg) {
		// The popup opens by itself only when none is open and getIsShowed is false. Example:
		// first call at t=0 opens it and sets isShowed; a call at t=30 s gets true and opens
		// nothing; a call at t=31 min gets false again, since 1,860,000 exceeds 1,800,000.
		if (getIsShowed()==false) {
			if(pwRadio==null){
				isShowed=true;
				doShowRadio();
			}
		}
		mAdTime = new Date();
	}

	/**
	 * Returns true only when an automatic popup has already happened and no more than 1,800,000 ms
	 * have passed since the first call to this method.
	 */
	private boolean getIsShowed() {
		boolean isChangeShow=false;
		if(lastSystemTime==-1)
			lastSystemTime=System.currentTimeMillis();
		long currentSystemTime=System.currentTimeMillis();
		long clearTime=currentSystemTime-lastSystemTime;
		if(clearTime<=1800000)
			isChangeShow=true;
		return isShowed && isChangeShow;
	}
	
	private void toAdvertisement() {
		// Does nothing until an advertisement has been loaded.
		if(mCurrentAdvertisement!=null){
			Intent intent = new Intent();
			intent.setClass(this, AdvertisementActivity.class);
			intent.putExtra("data", mCurrentAdvertisement);
			startActivity(intent);
		}
	}

	protected void initBackground() {
		try {
			// Reads the subclass's static int BACKGROUND: 0 gives the dark colour and any other
			// value the light one; if the field is missing, the layout's own background stays.
			Field f = this.getClass().getDeclaredField(BACKGROUND);
			f.setAccessible(true);
			int bg = f.getInt(null);
			findViewById(R.id.main).setBackgroundResource(
					(bg == 0) ? R.color.bg_dark : R.color.bg_light);
		} catch (Exception e) {
		}
	}

	/**
	 * Subclasses return their content layout resource; 0 means nothing is inflated.
	 */
	protected int getContentView() {
		return 0;
	}
	
	protected void doShowRadio(){
		// Every call bumps clickTimes, which cancels the timed close of any earlier popup.
		doCloseCommentEx();
		clickTimes++;
		if (pwRadio == null) {
			// On the first open with no ad loaded yet, only a fetch is started and nothing is
			// shown; the new ad's message can then reopen the popup through
			// doUpdateAdvertisementUI.
			if (radio == null) {
				radio = new RadioView(this);
				
				if(mCurrentAdvertisement==null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (mainService != null) {
								doUpdateAdvertisement(mainService.doGetNextAdvertisement());
							}
						}
					}).start();
					return;
				}
			}
			
			radio.getImageViewAd().setOnClickListener(new View.OnClickListener() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onClick(View v) {
					toAdvertisement();
				}
			});
			radio.setImageViewAdFromBitmap(mBmpAd);
			radio.setMainService(mainService);
			radio.isUpdateProgram = true;
			radio.updatePlayStatus();
			// Full-width popup placed just below the banner's visible bottom edge.
			pwRadio = new PopupWindow(radio, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			Rect rc = new Rect();
			banner.getGlobalVisibleRect(rc);
			pwRadio.showAtLocation((View)(banner.getParent()),
					Gravity.TOP, 0, rc.bottom);
			pwRadio.setFocusable(true);
			pwRadio.setOutsideTouchable(true);
			//调用后台取节目信息的线程
			new Thread(new Runnable(){

				@Override
				public void run() {
					// Count read when this thread starts; after the 10-second wait the popup is
					// closed only if no later doShowRadio call changed it, so an old thread cannot
					// close a newer popup. The first two programs go to setCurrent; on failure
					// both are null and a toast reports it.
					final int itemIndex  = clickTimes;
					try {
						Program[] programs = ProgramApi.getCurrent();
						radio.setCurrent(programs[0],programs[1]);
					} catch (TRException e) {
						radio.setCurrent(null, null);
						final String strServerError = getResources().getText(R.string.msg_serverinfoerror).toString();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TemplateActivity.this, strServerError, Toast.LENGTH_SHORT).show();
							}
						});
					}
					
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The popup's window belongs to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doCloseProgram(itemIndex);
						}
					});
				}
				
			}).start();
		} else {
			// A click while the popup exists closes it, using the count just bumped, so the match
			// holds.
			doCloseProgram(clickTimes);
		}
	}

	
	//点击计数，防止点击两次
	private int clickTimes = 0;
	protected void doCloseProgram(int clickIndex){
		// Closes only when clickIndex matches the current count; pwRadio is nulled so the next
		// doShowRadio builds a fresh popup.
		if (clickTimes == clickIndex && pwRadio != null) {
			if (pwRadio.isShowing())
				pwRadio.dismiss();
			pwRadio = null;
		}
	}
	
	protected void doCloseProgram(){
		// Passes the current count, so an open popup is always closed.
		doCloseProgram(clickTimes);
	}
	
	public void doWeibo(View v) {
		
	}

	public void doHotline(View v) {
		Intent intent = new Intent();
		intent.setClass(this, HotlineActivity.class);
		startActivity(intent);
	}

	protected void doCommentEx() {	
		// Opening the chooser closes the radio popup first, and a call while the chooser exists
		// closes it instead.
		doCloseProgram();
		if (pwCommentSelect == null) {
			if (commentSelect == null) {
				commentSelect = new CommentSelectView(this);
				commentSelect.setOnActionListener(new CommentSelectView.OnActionListener() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public void OnAction(CommentSelectView view, int action) {
						//保存刚选择过的默认选项
						mCache.setValue(KEY_DEFAULT_COMMENT,
								(action == CommentSelectView.OnActionListener.WEIBO) ? COMMENT_WEIBO : COMMENT_HOTLINE);
						// The choice is stored before routing; the banner button picks it up in
						// updateCommonBtn on the next resume.
						doCloseCommentEx();
						if (action == CommentSelectView.OnActionListener.WEIBO) {
							doWeibo(null);
						} else {
							doHotline(null);
						}
					}
				});
			}

			pwCommentSelect = new PopupWindow(commentSelect, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			Rect rc = new Rect();
			banner.getGlobalVisibleRect(rc);
			pwCommentSelect.showAtLocation((View)(banner.getParent()),
					Gravity.TOP, findViewById(R.id.banner_comment_ex).getLeft(), rc.bottom);
			pwCommentSelect.setBackgroundDrawable(new BitmapDrawable());
			pwCommentSelect.setFocusable(true);
			pwCommentSelect.setOutsideTouchable(true);
		} else {
			doCloseCommentEx();
		}
	}

	protected void doCloseCommentEx() {
		if (pwCommentSelect != null) {
			if (pwCommentSelect.isShowing())
				pwCommentSelect.dismiss();
			// Nulling the field makes the next doCommentEx open a new popup.
			pwCommentSelect = null;
		}
	}

	protected void initFooter() {
		msdFoot = (IconSlidingDrawer) this.findViewById(R.id.foot_sliding);
		ViewGroup parent=(ViewGroup)msdFoot.getParent();
		msdFoot.setmOnFuncIconClick(new IconSlidingDrawer.OnFuncIconClick() {
			public void OnClick(Object tag) {
				if (tag instanceof Icon) {
					forward2Content((Icon) tag);
				}
			}
		});
		msdFoot.setOnTouchListenerEx(new View.OnTouchListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the drawer clears isShowed, so the next new advertisement may open
				// the radio popup again, and closes both popups. Returning false leaves the touch
				// to the drawer.
				isShowed = false;
				doCloseProgram();
				doCloseCommentEx();
				// slidingListener is told on every touch of the drawer, not only when it opens.
				if(slidingListener!=null)
					slidingListener.isOpen();
				return false;
			}
		});

		flvMain = (FuncListView) footer.getChildAt(0);
		flvMain.setOnIconClickListener(new FuncListView.OnIconClickListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onIconClick(Icon icon) {
				forward2Content(icon);
			}
		});

		// The four drop buttons are children 0, 1, 3 and 4 of foot_drop; child 2 is passed over.
		mibFuncIconButtons = new ImageButton[4];
		ViewGroup vgFoot = (ViewGroup) this.findViewById(R.id.foot_drop);
		mibFuncIconButtons[0] = (ImageButton) vgFoot.getChildAt(0);
		mibFuncIconButtons[1] = (ImageButton) vgFoot.getChildAt(1);
		mibFuncIconButtons[2] = (ImageButton) vgFoot.getChildAt(3);
		mibFuncIconButtons[3] = (ImageButton) vgFoot.getChildAt(4);
		// Each button's tag holds its Icon, set by doUpdateFootBtn; a long press starts a drag
		// with it.
		View.OnLongClickListener mibListener = new View.OnLongClickListener() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean onLongClick(View v) {
				Icon icon = (Icon) v.getTag();
				startIconDrag(v, icon);
				return false;
			}
		};
		for (ImageButton ib : mibFuncIconButtons) {
			ib.setOnLongClickListener(mibListener);
		}
		
		// flvMain gets the full FuncIcons list and currentIcon, which initFuncName set earlier.
		flvMain.init(FuncIcons.icons,currentIcon);
		flvMain.getIconGrid().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
						Icon icon = flvMain.getIcon(position);
						startIconDrag(view, icon);
						return false;
					}
				});
	}	
	
	public void setOnSlidingDrawOpenListener() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The position is saved for every event before dispatch, so a long-click handler that
		// starts a drag, and the drag code, read the latest finger position.
		mPoint.x = ev.getX();
		mPoint.y = ev.getY();
		
		// While a drag is active, UP or CANCEL drops the icon and MOVE moves it; the event still
		// goes on to the views.
		if (mivDrag != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				doIconDrop();
				break;

			case MotionEvent.ACTION_MOVE:
				doIconDrag();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void stopIconDrag() {
		// Restores the hovered button first, then removes the floating window; with no drag active
		// this does nothing.
		if (mvDragOver != null) {
			doIconDragHit(mvDragOver, false);
			mvDragOver = null;
		}
		if (mivDrag != null) {
			getWindowManager().removeView(mivDrag);
			mivDrag = null;
		}
	}

	protected void startIconDrag(View v, Icon icon) {
		stopIconDrag();
		initIconDragHit();

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), icon.icon);
		// The image is 1.5 times the bitmap, centred over the finger with its bottom at the
		// finger. Example: a 48x48 bitmap gives 72x72, and a finger at (200, 500) puts the window
		// at x=164, y=428.
		int w = (int) (bmp.getWidth() * 1.5);
		int h = (int) (bmp.getHeight() * 1.5);
		int x = (int) (mPoint.x - w / 2);
		int y = (int) (mPoint.y - h);

		mivDrag = new ImageView(this);
		mivDrag.setTag(icon);
		mivDrag.setImageBitmap(bmp);
		mivDrag.setBackgroundResource(R.color.bg_cover);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.width = w;
		layoutParams.height = h;
		// The window takes neither focus nor touches, so events keep arriving at this activity's
		// dispatchTouchEvent.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不需要获取焦点
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE // 设置不接收事件
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		getWindowManager().addView(mivDrag, layoutParams);
	}

	protected void doIconDrag() {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mivDrag
				.getLayoutParams();
		// Uses the view's laid-out size with the same placement as startIconDrag.
		int w = mivDrag.getWidth();
		int h = mivDrag.getHeight();

		int x = (int) (mPoint.x - w / 2);
		int y = (int) (mPoint.y - h);

		lp.x = x;
		lp.y = y;
		getWindowManager().updateViewLayout(mivDrag, lp);

		View v = getHitIconButton();
		// The highlight changes only when the target changes: the old target is restored before
		// the new one is shown.
		if (v != mvDragOver) {
			if (mvDragOver != null)
				doIconDragHit(mvDragOver, false);
			mvDragOver = v;
			if (v != null){
				doIconDragHit(mvDragOver, true);
			}
		}
	}

	ImageView mivIconHilight;
	LinearLayout mllIconHilight;
	Animation manimIconHilight;

	protected void initIconDragHit() {
		// The full-screen overlay is added once and reused by every drag; onDestroy removes it.
		if (mivIconHilight == null) {
			mivIconHilight = new ImageView(this);

			mllIconHilight = new LinearLayout(this);
			mllIconHilight.addView(mivIconHilight, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不需要获取焦点
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE // 设置不接收事件
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.format = PixelFormat.TRANSLUCENT;

			getWindowManager().addView(mllIconHilight, layoutParams);
		}
	}

	protected void doIconDragHit(View v, boolean isShow) {
		// The animation is loaded on first use and kept.
		if (manimIconHilight == null) {
			manimIconHilight = AnimationUtils.loadAnimation(this, R.anim.icon_drag_hilight);
		}

		if (isShow) {
			Icon icon = (Icon) v.getTag();

			int iconId = icon.icon;
			// The current function shows its icon2 image, and a non-zero count is drawn onto the
			// icon by IconUtil.addCount.
			if (currentIcon != null && icon.equals(currentIcon))
				iconId = icon.icon2;

			Drawable drawIcon = this.getResources().getDrawable(iconId);
			if (icon.getCount() == 0)
				mivIconHilight.setImageDrawable(drawIcon);
			else {
				Bitmap bmp = IconUtil.addCount(this, drawIcon, icon.getCount());
				mivIconHilight.setImageBitmap(bmp);
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mivIconHilight
					.getLayoutParams();

			int[] pos = new int[2];
			v.getLocationInWindow(pos);
			// Centres the copy over the target. Example: a target at x=100 that is 96 wide with a
			// 64-wide icon gives leftMargin 100 + 16 = 116.
			lp.leftMargin = pos[0] + (v.getWidth() - drawIcon.getIntrinsicWidth()) / 2;
			lp.topMargin = pos[1] + (v.getHeight() - drawIcon.getIntrinsicHeight()) / 2;
			mllIconHilight.updateViewLayout(mivIconHilight, lp);
			mivIconHilight.clearAnimation();
			mllIconHilight.setVisibility(View.VISIBLE);
			mivIconHilight.startAnimation(manimIconHilight);
		} else {
			mivIconHilight.clearAnimation();
			mivIconHilight.setImageBitmap(null);
			mllIconHilight.setVisibility(View.GONE);
		}
		// The target is hidden while its animated copy shows, and made visible again on hide.
		v.setVisibility((isShow) ? View.INVISIBLE : View.VISIBLE);
	}

	protected void doIconDrop() {
		// Icon and target are read before stopIconDrag, which nulls mivDrag that getHitIconButton
		// needs.
		Icon icon = (Icon) mivDrag.getTag();
		View v = getHitIconButton();
		stopIconDrag();

		if (v != null && v.getTag() instanceof Icon) {
			Icon icon2 = (Icon) v.getTag();
			// Dropping onto the same icon, empty space or a view without an Icon tag only ends the
			// drag; otherwise the two icons swap places in the cached list and every icon view is
			// redrawn.
			if (!icon.name.equals(icon2.name)) {
				// 交换
				ArrayList<Icon> icons = mCache.getIconList();
				int pos = icons.indexOf(icon);
				int pos2 = icons.indexOf(icon2);
				Collections.swap(icons, pos, pos2);
				mCache.setIconList(icons);

				doUpdateIcons();
			}
		}
	}

	protected View getHitIconButton() {
		View vTarget = null;
		int w = mivDrag.getWidth();
		int h = mivDrag.getHeight();
		int x = (int) mPoint.x;
		// The probe point is the centre of the drag image, half its height above the finger.
		// Example: h=72 and finger y=500 give y=464, midway through the image's span of 428 to
		// 500.
		int y = (int) (mPoint.y - h / 2);

		Rect rc = new Rect();
		for (View v : mibFuncIconButtons) {
			v.getGlobalVisibleRect(rc);
			if (rc.contains(x, y)) {
				vTarget = v;
				break;
			}
		}

		// Footer buttons are checked first; grid cells count only while the drawer is open.
		if (vTarget == null && msdFoot.isOpened()) {
			GridView gvIcon = flvMain.getIconGrid();
			for (int i = 0; i < gvIcon.getChildCount(); i++) {
				View v = gvIcon.getChildAt(i);
				v.getGlobalVisibleRect(rc);
				if (rc.contains(x, y)) {
					vTarget = v;
					break;
				}
			}
		}

		return vTarget;
	}

	protected void doUpdateSD() {
		View sdFoot=findViewById(R.id.foot_sliding);
		// Needs layout to have run; requestLayout applies the new margin.
		int mSDFootTopMargin=findViewById(R.id.banner_logo).getBottom();
		FrameLayout.LayoutParams layoutParam=(FrameLayout.LayoutParams)sdFoot.getLayoutParams();
		layoutParam.topMargin=mSDFootTopMargin;
		sdFoot.requestLayout();
	}

	public void doUpdateFootBtn(ArrayList<Icon> icons) {
		// Fills the four buttons from the first four entries of icons in order, so the list must
		// hold at least four.
		int index = 0;
		for (ImageButton imgBtn : mibFuncIconButtons) {
			Icon icon = icons.get(index++);
			int iconId = icon.icon;
			if (currentIcon != null && icon.equals(currentIcon))
				iconId = icon.icon2;
			Drawable drawIcon = this.getResources().getDrawable(iconId);

			if (icon.getCount() == 0)
				imgBtn.setImageDrawable(drawIcon);
			else {
				Bitmap bmp = IconUtil.addCount(this, drawIcon, icon.getCount());
				imgBtn.setImageBitmap(bmp);
			}
			imgBtn.setTag(icon);
			imgBtn.setVisibility(View.VISIBLE);
		}
	}

	public void forward2Content(Icon icon) {
		// Choosing the function already shown does nothing; otherwise MainActivity is started with
		// the icon extra that initFuncName reads. If starting fails, the icon's desc is shown as a
		// toast.
		if (currentIcon == null || !currentIcon.equals(icon)) {
			try {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("icon", icon);
				this.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, icon.desc, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void doUpdateIcons() {
		// Reads the order from the cache, so a swap saved by doIconDrop shows in both the footer
		// buttons and the grid.
		ArrayList<Icon> icons = mCache.getIconList();

		doUpdateFootBtn(icons);
		flvMain.setCurrentIcon(currentIcon);
		flvMain.setIcons(icons);
		msdFoot.postInvalidate();
	}

	public RadioView getRadioView() {
		// Lazily creates the same RadioView the popup uses; the service is attached only once
		// bound.
		if (radio == null) {
			radio = new RadioView(this);
		}
		if (mainService != null)
			radio.setMainService(mainService);

		radio.updatePlayStatus();

		return radio;
	}
	
	public interface SlidingOpneListener{
		/**
		 * Called from the footer drawer's touch listener on each touch.
		 */
		public void isOpen();
	}
	
	protected SlidingOpneListener slidingListener;
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void setOnSlidingOpenListener(SlidingOpneListener slidingListener){
		this.slidingListener=slidingListener;
	}

	/**
	 * Called last in onCreate, after views, banner, advertisement timer and footer are set up.
	 */
	protected abstract void initContent();
}
