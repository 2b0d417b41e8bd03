/*
 * Builds the shared screen that every function page extends: a banner, a content area that a
 * subclass fills, and a footer of function icons, all kept in step with a bound background
 * service. onCreate runs the init steps in a fixed order, and onResume and onPause rebind the
 * service and start or stop a 30-second timer. On each tick the timer takes the service's current
 * advertisement, downloads and scales its picture, and posts a message whose handler may open the
 * radio popup. The banner opens two popups, a radio panel and a comment chooser, which close each
 * other and also close on touch or pause. Long-pressing a footer icon starts a drag drawn in
 * overlay windows, and dropping it on another icon swaps the two in the cached icon order.
 */
package com.branoren.turboradio.template;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.api.ProgramApi;
import com.branoren.turboradio.common.BitmapUtil;
import com.branoren.turboradio.common.DownloadUtil;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.IconUtil;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.IconSlidingDrawer;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.service.IMainService;
import com.branoren.turboradio.service.MainService;
import com.branoren.turboradio.service.MainServiceBinder;
import com.branoren.turboradio.template.comment.CommentSelectView;
import com.branoren.turboradio.template.comment.HotlineActivity;
import com.branoren.turboradio.template.function.FuncListView;
import com.branoren.turboradio.template.radio.RadioView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must implement initContent, may override getContentView, and may declare static
 * fields named FUNCNAME and BACKGROUND, which this class reads by reflection.
 */
public abstract class TemplateActivity extends TRActivity {
    public static final int REQ_LOGIN = 1;
    /**
     * Handler message codes; onHandleMessage handles MSG_UPDATEICON and MSG_UPDATEADVERTISEMENT
     * and passes every other code to the superclass.
     */
    public static final int MSG_UPDATEICON = 10;
    public static final int MSG_UPDATEADVERTISEMENT = 11;
    public static final int MSG_NEXT_ADVERTISEMENT = 12;

    /**
     * FUNCNAME and BACKGROUND are field names looked up on the concrete subclass, not values in
     * their own right.
     */
    protected static final String FUNCNAME = "FUNCNAME";
    protected static final String BACKGROUND = "BACKGROUND";
    protected static final String TOP = "TOP";
    /**
     * Cache key for the preferred comment channel, stored as COMMENT_WEIBO or COMMENT_HOTLINE.
     */
    protected static final String KEY_DEFAULT_COMMENT = "default_comment";
    protected static final String COMMENT_WEIBO = "Weibo";
    protected static final String COMMENT_HOTLINE = "Hotline";
    /**
     * Milliseconds between advertisement polls, so 30 seconds.
     */
    protected static final int TIMER_INTERVAL = 30 * 1000;

    /**
     * Set when the radio popup is opened automatically for an ad; getIsShowed honours it only
     * within 30 minutes of lastSystemTime, and a touch on the footer drawer clears it.
     */
    protected boolean isShowed = false;
    /**
     * Cleared on the first timer tick that finds the service bound.
     */
    protected boolean isFirstClick = true;
    protected boolean isShow = true;
    /**
     * -1 means not yet stamped; getIsShowed sets it on its first call, and nothing else in this
     * class reassigns it.
     */
    protected long lastSystemTime = -1;

    protected ViewGroup banner;
    protected ViewGroup footer;
    protected View content;
    protected RadioView radio;
    protected PopupWindow pwRadio;
    protected CommentSelectView commentSelect;
    protected PopupWindow pwCommentSelect;
    protected IconSlidingDrawer msdFoot;
    protected FuncListView flvMain;
    protected Timer mTimer;
    protected Vibrator mVibrator;
    protected Icon currentIcon;
    /**
     * Time of the most recent advertisement UI update.
     */
    protected Date mAdTime;

    /**
     * Counts doShowRadio calls and acts as a generation number, so a delayed close only dismisses
     * the popup opened under the same count.
     */
    private int clickTimes = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Skips setup if the superclass's onCreate has already finished the activity.
        // initViewObject must run before the banner and footer steps because they look up its
        // views, and initFuncName must run before initFooter because the footer marks currentIcon.
        if(!isFinishing()){
            initService();
            initFuncName();
            initViewObject();
            initBackground();
            initBanner();
            initAdvertisement();
            initFooter();
            initContent();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The drawer margin depends on the banner logo's laid-out bottom, which is only known once
        // the window has focus and layout has run.
        if (hasFocus) {
            doUpdateSD();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATEICON:
                doUpdateIcons();
                break;
            case MSG_UPDATEADVERTISEMENT:
                doUpdateAdvertisementUI(msg);
                break;
            default:
                super.onHandleMessage(msg);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initService and initAdvertisement do nothing when already set up, so the first resume
        // after onCreate neither binds twice nor starts a second timer.
        initService();
        doUpdateIcons();
        initAdvertisement();
        updateCommonBtn();
    }

    @Override
    protected void onPause() {
        // The timer is cancelled before unbinding, and both popups are dismissed because they are
        // attached to this activity's window.
        uninitAdvertisement();
        uninitService();
        doCloseCommentEx();
        doCloseProgram();
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child consumes closes both popups.
        doCloseCommentEx();
        doCloseProgram();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Unbinding again after onPause does nothing because serviceConnection is already null.
        // The drag and highlight overlays were added straight to the WindowManager, so they must
        // be removed explicitly.
        uninitService();
        stopIconDrag();
        if (mllIconHilight != null) {
            getWindowManager().removeView(mllIconHilight);
            mllIconHilight = null;
            mivIconHilight = null;
        }
        super.onDestroy();

        // stacks belongs to the superclass and is checked after super.onDestroy has run.
        if (stacks.size() == 0) {
            //退出程序了
            this.stopService();
        }
    }


    /**
     * The call inside is the Context.stopService(Intent) overload, not a recursive call to this
     * method.
     */
    protected void stopService() {
        Intent intent = new Intent();
        intent.setClass(this, MainService.class);
        this.stopService(intent);
    }

    /**
     * Non-null exactly while a bind request is outstanding; it serves as the bound flag for
     * initService and uninitService.
     */
    ServiceConnection serviceConnection;

    protected void initService() {
        if (this.serviceConnection == null) {
            // The service arrives asynchronously, so mainService stays null until
            // onServiceConnected runs, and every user checks for null first.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mainService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MainServiceBinder mainBinder = (MainServiceBinder) service;
                    mainService = mainBinder.getService();
                }
            };

            Intent service = new Intent();
            service.setClass(this, MainService.class);

            // BIND_AUTO_CREATE starts MainService if it is not already running.
            bindService(service, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    protected void uninitService() {
        if (this.serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Written by the connection callbacks and read from the timer thread and worker threads.
     */
    IMainService mainService;


    /**
     * Resolves currentIcon from the "icon" extra put by forward2Content, looked up again by name
     * in FuncIcons, or else from the subclass's static FUNCNAME string. If neither works,
     * currentIcon stays null and no icon is drawn as current.
     */
    protected void initFuncName() {
        Icon icon = (Icon) getIntent().getSerializableExtra("icon");

        if (icon != null) {
            currentIcon = FuncIcons.getIcon(icon.name);
        } else {
            Field f = null;
            try {
                // getDeclaredField sees only fields declared on the concrete class, not inherited
                // ones; a missing field leaves f null.
                f = this.getClass().getDeclaredField(FUNCNAME);
            } catch (Exception e) {
            }

            if (f != null) {
                f.setAccessible(true);
                try {
                    // get(null) succeeds only for a static field; otherwise the exception is
                    // swallowed and currentIcon stays null.
                    String funcName = (String) f.get(null);
                    currentIcon = FuncIcons.getIcon(funcName);
                } catch (Exception e) {
                }
            }
        }
    }

    protected void initViewObject() {
        setContentView(R.layout.template);
        banner = (ViewGroup) findViewById(R.id.banner);
        footer = (ViewGroup) findViewById(R.id.foot_funccontent);

        ViewGroup contentContainer = (ViewGroup) findViewById(R.id.content_wrap);
        int contentId = getContentView();
        // 0 is getContentView's default and means the subclass adds no layout.
        if (contentId != 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate with a non-null root attaches the layout and returns the root, so content
            // refers to contentContainer, not to the inflated layout's own root.
            content = inflater.inflate(contentId, contentContainer);
        }
    }

    protected void initBanner() {
        //电台
        findViewById(R.id.banner_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowRadio();
            }
        });

        //微博折叠
        findViewById(R.id.banner_comment_ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommentEx();
            }
        });

        // Clicks on the banner and the comment button go to the activity's own onClick listener.
        banner.setOnClickListener(this);

        //评论
        findViewById(R.id.banner_comment).setOnClickListener(this);
    }

    /**
     * Any stored value other than "Hotline", including a missing one, falls back to Weibo. The
     * button's tag carries the chosen channel and its image matches it.
     */
    protected void updateCommonBtn() {
        String defaultComment = mCache.getValue(KEY_DEFAULT_COMMENT);

        if (!COMMENT_HOTLINE.equals(defaultComment)) {
            defaultComment = COMMENT_WEIBO;
        }

        ImageButton ivComment = (ImageButton) findViewById(R.id.banner_comment);
        ivComment.setTag(defaultComment);
        ivComment.setImageResource(COMMENT_WEIBO.equals(defaultComment) ? R.drawable.weibo : R.drawable.hotline);
    }

    /**
     * With a delay of 0 the first tick runs at once on the Timer's own thread, so the download in
     * doUpdateAdvertisement stays off the UI thread. The null check keeps a single timer alive.
     */
    protected void initAdvertisement() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mainService != null) {
                        isFirstClick = false;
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

    /**
     * Runs off the UI thread because it downloads. An ad with the same id as the current one is
     * not fetched again. The old scaled bitmap is recycled on the UI thread once the radio view
     * shows the new one, and the UI work is posted through the handler. The timer and the radio
     * popup's first opening both call it, one at a time, so mBmpAd has one updater.
     */
    protected synchronized void doUpdateAdvertisement(Advertisement ad) {
        // Nothing happens when the service is not bound yet or when it has no ad.
        if (mainService != null && ad != null) {
            // Ads are compared by id; if every 30-second poll returns ad id 7, the picture is
            // downloaded only on the first one.
            if (mCurrentAdvertisement == null || ad.id != mCurrentAdvertisement.id) {
                try {
                    //下载广告图片
                    String localPath = Global.LOCAL + ad.getLocalPath(0);
                    DownloadUtil.download2(ad.banner_pic, localPath);

                    Bitmap bmp = BitmapUtil.load(localPath);

                    // The previous bitmap is captured before mBmpAd is reassigned, so the UI
                    // runnable recycles exactly the one the radio view is replacing.
                    final Bitmap oldBmp = mBmpAd;

                    // Scaled to the banner's current size; the unscaled source is recycled right
                    // after because only the scaled copy is kept.
                    mBmpAd = BitmapUtil.scale(bmp, banner.getWidth(), banner.getHeight());
                    bmp.recycle();
                    // Recorded only after a successful download, so if download2 throws
                    // TRException, the same ad counts as new on the next tick and is tried again.
                    mCurrentAdvertisement = ad;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (radio != null) {
                                radio.setImageViewAdFromBitmap(mBmpAd);
                            }
                            if (oldBmp != null) {
                                oldBmp.recycle();
                            }
                        }
                    });


                    // Handled by onHandleMessage, which calls doUpdateAdvertisementUI.
                    handler.sendEmptyMessage(MSG_UPDATEADVERTISEMENT);
                } catch (TRException e) {
                    //下载图片失败
                }
            }
        }
    }

    static SimpleDateFormat adtime = new SimpleDateFormat("HH:mm:ss");


    /**
     * Opens the radio popup for a new ad unless getIsShowed reports a recent automatic opening.
     * For example, with the first ad at minute 0 the popup opens and isShowed becomes true, an ad
     * at minute 10 is skipped, and from minute 31 every new ad reopens a closed popup, because
     * lastSystemTime is never restamped.
     */
    protected void doUpdateAdvertisementUI(Message msg) {
        if (!getIsShowed()) {
            //显示电台
            if (pwRadio == null) {
                // isShowed is set before doShowRadio, which also advances clickTimes.
                isShowed = true;
                doShowRadio();
            }
        }
        //记录时间
        mAdTime = new Date();
    }

    private boolean getIsShowed() {
        // First call stamps the start of the 30-minute window as a side effect.
        if (lastSystemTime == -1) {
            lastSystemTime = System.currentTimeMillis();
        }

        if (isShowed && System.currentTimeMillis() - lastSystemTime <= 30 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    protected Bitmap mBmpAd;
    protected Advertisement mCurrentAdvertisement;


    /**
     * Does nothing before any advertisement has loaded; otherwise it passes the ad to
     * AdvertisementActivity under "data".
     */
    private void toAdvertisement() {
        if (mCurrentAdvertisement != null) {
            //进入广告页面
            Intent intent = new Intent();

            intent.setClass(TemplateActivity.this, AdvertisementActivity.class);
            intent.putExtra("data", mCurrentAdvertisement);

            startActivity(intent);
        }
    }


    /**
     * Reads the subclass's static int BACKGROUND: 0 gives the dark colour and any other value the
     * light one. A missing field leaves the layout's own background.
     */
    protected void initBackground() {
        try {
            Field f = this.getClass().getDeclaredField(BACKGROUND);

            f.setAccessible(true);
            int bg = f.getInt(null);
            findViewById(R.id.main).setBackgroundResource(bg == 0 ? R.color.bg_dark : R.color.bg_light);
        } catch (Exception e) {
        }
    }

    /**
     * 返回具体内容的资源ID
     */
    protected int getContentView() {
        // 0 makes initViewObject skip inflation.
        return 0;
    }


    //显示电台
    protected void doShowRadio() {
        doCloseCommentEx();

        // Advanced on every call, closes included, so pending timed closes from earlier openings
        // no longer match.
        clickTimes++;
        if (pwRadio == null) {
            if (radio == null) {
                radio = new RadioView(this);

                // On the very first call with no ad yet, only the radio view is built and a thread
                // asks the service for the next ad. The popup then opens later, through
                // MSG_UPDATEADVERTISEMENT, doUpdateAdvertisementUI and this method again.
                if (mCurrentAdvertisement == null) {
                    //直接查询

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mainService != null) {
                                doUpdateAdvertisement(mainService.doGetNextAdvertisement());
                            }
                        }
                    });

                    thread.start();

                    return;
                }
            }

            radio.getImageViewAd().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toAdvertisement();
                }
            });

            radio.setImageViewAdFromBitmap(mBmpAd);
            radio.setMainService(mainService);
            radio.isUpdateProgram = true;
            radio.updatePlayStatus();

            // Full width, placed just under the banner's bottom edge as measured by
            // getGlobalVisibleRect.
            pwRadio = new PopupWindow(radio, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Rect rc = new Rect();
            banner.getGlobalVisibleRect(rc);

            pwRadio.showAtLocation((View) banner.getParent(), Gravity.TOP, 0, rc.bottom);
            pwRadio.setFocusable(true);
            pwRadio.setOutsideTouchable(true);

            // Loads the programme data, keeps the popup up for 10 seconds, then asks for it to
            // close.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Read when the thread starts. For example, open (count 1), tap the logo to
                    // close (2), then open again (3): after 10 seconds the first thread calls
                    // doCloseProgram(1), which no longer matches, so the reopened popup stays.
                    final int itemIndex = clickTimes;

                    try {
                        Program[] programs = ProgramApi.getCurrent();
                        // The first two entries of the result are handed to the radio view.
                        radio.setCurrent(programs[0], programs[1]);
                    } catch (TRException e) {
                        // On failure the radio view gets nulls, and the error toast is posted to
                        // the UI thread.
                        radio.setCurrent(null, null);

                        final String showMessage = getResources().getText(R.string.msg_serverinfoerror).toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TemplateActivity.this, showMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    try {
                        // An interrupt only cuts the wait short; the close still follows.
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
            doCloseProgram(clickTimes);
        }
    }

    /**
     * Acts only when clickIndex equals the current clickTimes. Clearing pwRadio lets the next
     * doShowRadio build a new PopupWindow around the same radio view.
     */
    protected void doCloseProgram(int clickIndex) {
        if (clickTimes == clickIndex) {
            if (pwRadio != null) {
                if (pwRadio.isShowing()) {
                    pwRadio.dismiss();
                }
                pwRadio = null;
            }
        }
    }

    protected void doCloseProgram() {
        // Passes the current count, so it always closes.
        doCloseProgram(clickTimes);
    }

    //显示微博
    public void doWeibo(View v) {
    }

    //显示热线
    public void doHotline(View v) {
        // The view argument is not read; the comment chooser passes null.
        Intent intent = new Intent();
        intent.setClass(this, HotlineActivity.class);
        this.startActivity(intent);
    }

    protected void doCommentEx() {
        // The radio popup is closed first because both popups drop down under the banner.
        doCloseProgram();
        if (pwCommentSelect == null) {
            if (commentSelect == null) {
                commentSelect = new CommentSelectView(this);
                commentSelect.setOnActionListener(new CommentSelectView.OnActionListener() {
                    @Override
                    public void OnAction(CommentSelectView view, int action) {
                        // The choice is stored before navigating, so updateCommonBtn shows the
                        // matching icon on the next resume.
                        mCache.setValue(KEY_DEFAULT_COMMENT, action == CommentSelectView.OnActionListener.WEIBO ? COMMENT_WEIBO : COMMENT_HOTLINE);

                        doCloseCommentEx();

                        //跳转
                        if (action == CommentSelectView.OnActionListener.WEIBO) {
                            // The chooser calls this with null.
                            doWeibo(null);
                        } else {
                            doHotline(null);
                        }
                    }
                });
            }

            pwCommentSelect = new PopupWindow(commentSelect, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Rect rc = new Rect();
            banner.getGlobalVisibleRect(rc);

            //显示在折叠按钮下方
            pwCommentSelect.showAtLocation((View) banner.getParent(), Gravity.TOP, findViewById(R.id.banner_comment_ex).getLeft(), rc.bottom);

            // A background drawable is set so the popup can be dismissed by outside touches.
            pwCommentSelect.setBackgroundDrawable(new BitmapDrawable());
            pwCommentSelect.setFocusable(true);
            pwCommentSelect.setOutsideTouchable(true);
        } else {
            doCloseCommentEx();
        }
    }

    protected void doCloseCommentEx() {
        if (pwCommentSelect != null) {
            if (pwCommentSelect.isShowing()) {
                pwCommentSelect.dismiss();
            }
            pwCommentSelect = null;
        }
    }


    /**
     * The four quick-slot buttons in the footer's drop bar, filled by doUpdateFootBtn.
     */
    protected ImageButton[] mibFuncIconButtons;

    protected void initFooter() {
        msdFoot = (IconSlidingDrawer) findViewById(R.id.foot_sliding);
        ViewGroup parent1 = (ViewGroup) msdFoot.getParent();

        msdFoot.setmOnFuncIconClick(new IconSlidingDrawer.OnFuncIconClick() {
            @Override
            public void OnClick(Object tag) {
                if (tag instanceof Icon) {
                    forward2Content((Icon) tag);
                }
            }
        });

        msdFoot.setOnTouchListenerEx(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the drawer clears isShowed, so the next ad can open the radio popup
                // again. Returning false leaves the touch to the drawer.
                isShowed = false;
                doCloseProgram();
                doCloseCommentEx();
                if (slidingListener != null) {
                    slidingListener.isOpen();
                }
                return false;
            }
        });


        // The footer's first child is taken to be the FuncListView.
        flvMain = (FuncListView) footer.getChildAt(0);
        flvMain.setOnIconClickListener(new FuncListView.OnIconClickListener() {
            @Override
            public void onIconClick(Icon icon) {
                forward2Content(icon);
            }
        });

        //快速选择工具栏
        mibFuncIconButtons = new ImageButton[4];

        ViewGroup vgFoot = (ViewGroup) findViewById(R.id.foot_drop);
        // Children 0, 1, 3 and 4 become the slots; the child at index 2 is not one.
        mibFuncIconButtons[0] = (ImageButton) vgFoot.getChildAt(0);
        mibFuncIconButtons[1] = (ImageButton) vgFoot.getChildAt(1);
        mibFuncIconButtons[2] = (ImageButton) vgFoot.getChildAt(3);
        mibFuncIconButtons[3] = (ImageButton) vgFoot.getChildAt(4);

        //图标拖动
        View.OnLongClickListener mibListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag is the Icon that doUpdateFootBtn set. Returning false does not consume
                // the long click.
                Icon icon = (Icon) v.getTag();
                //显示被拖动图标
                startIconDrag(v, icon);
                return false;
            }
        };

        for (ImageButton ib : mibFuncIconButtons) {
            ib.setOnLongClickListener(mibListener);
        }


        // Needs currentIcon, which initFuncName has already resolved.
        flvMain.init(FuncIcons.icons, currentIcon);


        flvMain.getIconGrid().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Icon icon = flvMain.getIcon(position);
                //显示被拖动图标
                startIconDrag(view, icon);
                return false;
            }
        });
    }

    public void setOnSlidingDrawOpenListener() {

    }


    /**
     * Last touch position from dispatchTouchEvent, used to place the drag image and to hit-test
     * drop targets.
     */
    protected PointF mPoint = new PointF();
    protected ImageView mivDrag;
    protected View mvDragOver;
    Animation manimIconHilight;
    ImageView mivIconHilight;
    LinearLayout mllIconHilight;

    /**
     * Sees every touch before any child does, so a drag keeps tracking over any view. The drag
     * window is not touchable, so events keep arriving here, and they are always passed on to
     * super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mPoint.x = ev.getX();
        mPoint.y = ev.getY();

        if (mivDrag != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //图标拖动中 :)
                    doIconDrag();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //图标拖动结束
                    doIconDrop();
                    break;

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Restores the hovered target's visibility and removes the drag window; does nothing when no
     * drag is active.
     */
    protected void stopIconDrag() {
        if (mvDragOver != null) {
            doIconDragHit(mvDragOver, false);
            mvDragOver = null;
        }

        if (mivDrag != null) {
            getWindowManager().removeView(mivDrag);
            mivDrag = null;
        }
    }

    /**
     * The drag image is 1.5 times the icon bitmap, centred on the finger horizontally with its
     * bottom at the finger. For example, a 60×60 icon at touch (200, 500) gives a 90×90 window at
     * x = 200 − 45 = 155 and y = 500 − 90 = 410.
     */
    protected void startIconDrag(View v, Icon icon) {
        stopIconDrag();

        initIconDragHit();

        //显示被拖动图标
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), icon.icon);

        int w = (int) (bmp.getWidth() * 1.5);
        int h = (int) (bmp.getHeight() * 1.5);
        int x = (int) (mPoint.x - w / 2);
        int y = (int) (mPoint.y - h);

        mivDrag = new ImageView(this);
        mivDrag.setTag(icon);
        mivDrag.setImageBitmap(bmp);
        mivDrag.setBackgroundResource(R.color.bg_cover);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = w;
        layoutParams.height = h;
        // Not touchable and not focusable, so the activity keeps receiving the move and up events.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        getWindowManager().addView(mivDrag, layoutParams);
    }

    /**
     * Re-places the drag image with the same formula as startIconDrag, using its laid-out size.
     * When the hovered target changes, the old target is unhighlighted before the new one is
     * highlighted.
     */
    protected void doIconDrag() {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mivDrag.getLayoutParams();

        int w = mivDrag.getWidth();
        int h = mivDrag.getHeight();
        int x = (int) (mPoint.x - w / 2);
        int y = (int) (mPoint.y - h);

        lp.x = x;
        lp.y = y;

        getWindowManager().updateViewLayout(mivDrag, lp);

        //处理命中控件状态
        View v = getHitIconButton();

        if (v != mvDragOver) {
            if (mvDragOver != null) {
                doIconDragHit(mvDragOver, false);
            }

            mvDragOver = v;
            if (mvDragOver != null) {
                doIconDragHit(mvDragOver, true);
            }

        }
    }

    /**
     * The full-screen highlight overlay is created once and kept until onDestroy removes it.
     */
    protected void initIconDragHit() {

        if (mivIconHilight == null) {

            mivIconHilight = new ImageView(this);

            mllIconHilight = new LinearLayout(this);
            mllIconHilight.addView(mivIconHilight, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;

            getWindowManager().addView(mllIconHilight, layoutParams);
        }
    }

    /**
     * Highlighting draws a copy of the target's icon in the overlay over the target, animates it
     * and hides the real view; passing false clears the overlay and shows the view again.
     */
    protected void doIconDragHit(View v, boolean isShow) {

        if (manimIconHilight == null) {
            manimIconHilight = AnimationUtils.loadAnimation(this, R.anim.icon_drag_hilight);
        }

        if (isShow) {
            Icon icon = (Icon) v.getTag();
            int iconId = 0;

            // As in doUpdateFootBtn, the current page's icon uses icon2 and others use icon; a
            // non-zero count adds a badge.
            if (currentIcon != null && icon.equals(currentIcon)) {
                iconId = icon.icon2;
            } else {
                iconId = icon.icon;
            }

            Drawable drawIcon = getResources().getDrawable(iconId);

            if (icon.getCount() == 0) {
                mivIconHilight.setImageDrawable(drawIcon);
            } else {
                mivIconHilight.setImageBitmap(IconUtil.addCount(this, drawIcon, icon.getCount()));
            }


            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mivIconHilight.getLayoutParams();

            int[] pos = new int[2];
            v.getLocationInWindow(pos);

            // Centres the drawable on the target; for example, a view at x 100 and 80 wide with a
            // 48-wide drawable gives a margin of 100 + 16 = 116.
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

        v.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }


    protected void doIconDrop() {
        Icon icon = (Icon) mivDrag.getTag();

        // Hit-testing must come before stopIconDrag, because it reads mivDrag's height and
        // stopIconDrag clears mivDrag.
        View v = getHitIconButton();
        stopIconDrag();

        //完成拖动图标处理
        if (v != null && v.getTag() instanceof Icon) {
            Icon icon2 = (Icon) v.getTag();
            //完成快速选择栏中的图片交换
            if (!icon.name.equals(icon2.name)) {

                ArrayList<Icon> icons = mCache.getIconList();
                int pos = icons.indexOf(icon);
                int pos2 = icons.indexOf(icon2);
                // Positions come from indexOf, so Icon equality decides which cached entries swap;
                // the new order is saved and redrawn.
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
        // The probe point is the finger's x and the drag image's vertical middle, since the
        // image's bottom sits at the finger.
        int y = (int) (mPoint.y - h / 2);

        Rect rc = new Rect();

        // Quick slots are tested first, and the first rectangle containing the point wins.
        for (View v : mibFuncIconButtons) {
            v.getGlobalVisibleRect(rc);

            if (rc.contains(x, y)) {
                vTarget = v;
                break;
            }
        }

        //当快速选择栏中未命中的情况下，并且抽屉展开了，把桌面上的图标也处理一下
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


    /**
     * Sets the drawer's top margin to the banner logo's bottom so the drawer opens beneath the
     * banner.
     */
    protected void doUpdateSD() {
        View sdFoot = findViewById(R.id.foot_sliding);
        int mSDFootTopMargin = findViewById(R.id.banner_logo).getBottom();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sdFoot.getLayoutParams();
        lp.topMargin = mSDFootTopMargin;
        sdFoot.requestLayout();
    }


    /**
     * Fills the four slots from the first four entries in order; icons must hold at least four, or
     * get throws IndexOutOfBoundsException.
     */
    public void doUpdateFootBtn(ArrayList<Icon> icons) {

        int k = 0;

        for (ImageButton imgBtn : mibFuncIconButtons) {
            Icon icon = icons.get(k++);
            int iconId = 0;

            if (currentIcon != null && icon.equals(currentIcon)) {
                iconId = icon.icon2;
            } else {
                iconId = icon.icon;
            }

            Drawable drawIcon = getResources().getDrawable(iconId);

            if (icon.getCount() == 0) {
                imgBtn.setImageDrawable(drawIcon);
            } else {
                imgBtn.setImageBitmap(IconUtil.addCount(this, drawIcon, icon.getCount()));
            }

            // The tag is what drag, drop and hit highlighting read back.
            imgBtn.setTag(icon);
            imgBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Tapping the current page's icon does nothing. Otherwise MainActivity starts with the icon as
     * its "icon" extra, and if starting it throws, the icon's desc is shown as a toast.
     */
    public void forward2Content(Icon icon) {
        if (currentIcon != null && currentIcon.equals(icon)) {
            //do nothing
        } else {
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

    /**
     * Rereads the cached icon order and redraws the quick slots, the grid and the drawer.
     */
    public void doUpdateIcons() {
        ArrayList<Icon> icons = mCache.getIconList();

        doUpdateFootBtn(icons);
        flvMain.setCurrentIcon(currentIcon);
        flvMain.setIcons(icons);
        msdFoot.postInvalidate();
    }

    /**
     * Lazily creates the same radio view instance that doShowRadio uses and attaches the service
     * when it is bound.
     */
    public RadioView getRadioView() {
        if (radio == null) {
            radio = new RadioView(this);
        }

        if (mainService != null) {
            radio.setMainService(mainService);
        }

        radio.updatePlayStatus();

        return radio;
    }

    /**
     * Notified through isOpen on every touch that reaches the footer drawer.
     */
    protected SlidingOpneListener slidingListener;

    public interface SlidingOpneListener {
        public void isOpen();
    }

    public void setOnSlidingOpenListener(SlidingOpneListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    //初始化主体内容
    protected abstract void initContent();
}
