/*
 * Full-screen, swipeable gallery of the image URLs passed in the IMAGES extra, starting at the
 * IMAGES_INDEX position when one is given. onCreate checks for an active connection. A background
 * thread then walks the URLs in order. For each one, it reuses a cached file or downloads it, then
 * posts the local path to MyHandler, or an empty Message on failure. The handler runs on the main
 * thread. It appends each path to images and refreshes the adapter, the dot indicator and the
 * start selection. A download button saves the selected picture, and onTouch resizes the selected
 * view on a two-finger pinch.
 */
package com.branoren.turboradio.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.DownloadUtil;
import com.branoren.turboradio.common.FileUtils;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.medicament.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 进来的图片String[]  IMAGES ,启动的开始项  IMAGES_INDEX
 */
public class TRGallery extends Activity implements View.OnTouchListener {

    /**
     * Intent extra keys. IMAGES carries a String array of image URLs. IMAGES_INDEX carries an int
     * start position, and a missing value reads as -1.
     */
    public static String IMAGES = "IMAGES";
    public static String IMAGES_INDEX = "IMAGES_INDEX";
    /**
     * Static, so they hold the size measured by the latest onCreate that reached the download
     * branch, shared across instances.
     */
    public static int screenWidth;
    public static int screenHeight;
    static ExecutorService service = Executors.newFixedThreadPool(1);
    /**
     * Start position within images. The handler lowers it when earlier downloads fail, so it keeps
     * pointing at the intended picture.
     */
    public int index = -1;
    private List<String> images = null;
    private String[] imageUrls = null;
    private TRGalleryInternel gallery;
    /**
     * Written by doDownload(Uri) and read by doDownload() right after it, both on the download
     * thread. Each URL's paths must be set before its download call.
     */
    private String mPathLocal = "";
    private String mPathRemote = "";
    private Handler handler = null;
    private ImageView imageDownload = null;
    private GalleryAdapter galleryAdapter = null;
    private CircleView circleView = null;
    /**
     * Counts failure messages. When it reaches imageUrls.length while images is still empty, every
     * download has failed.
     */
    private int failedCount = 0;
    /**
     * Pinch state: the finger distance at the last applied step, the distance at the current move,
     * whether a pinch is active, and the size factor of the selected view. All four are reset on
     * each page change.
     */
    float beforeLenght = 0.0f;
    float afterLenght = 0.0f;
    boolean isScale = false;
    float currentScale = 1.0f;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // Without an active network, only a toast is shown; no layout is set and no download
        // starts.
        if (info != null && info.isConnected()) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.mygallery);

            imageUrls = getIntent().getStringArrayExtra(IMAGES);
            circleView = (CircleView) findViewById(R.id.circle_view);

            index = getIntent().getIntExtra(IMAGES_INDEX, -1);
            // A missing or empty URL array is reported and the activity closes.
            if (imageUrls == null || imageUrls.length == 0) {
                ActivityHelper.getToastLinearSmall(
                        this,
                        new Toast(
                                this),
                        "图片地址没有传入！需String数组").show();
                this.finish();
            } else {
                images = new ArrayList<String>();
                gallery = (TRGalleryInternel) findViewById(R.id.gallery);
                setImageDownEvent();
                gallery.setVerticalFadingEdgeEnabled(false);
                gallery.setHorizontalFadingEdgeEnabled(false);
                //为Gallery控件添加OnItemSelectedListener，用于圆点效果显示
                gallery.setOnItemSelectedListener(new GalleryChangeListener());

                // The handler is created on the main thread before the download thread starts, so
                // the main thread handles every message it receives.
                handler = new MyHandler();
                screenWidth = this.getWindow().getWindowManager()
                        .getDefaultDisplay().getWidth();
                screenHeight = this.getWindow().getWindowManager()
                        .getDefaultDisplay().getHeight();

                // One thread downloads the URLs one after another, so handler messages arrive in
                // URL order. The index bookkeeping in MyHandler relies on that order.
                new Thread(new Runnable() {
                    public void run() {
                        for (String str : imageUrls) {
                            doDownload(Uri.parse(str));
                        }
                    }
                }).start();
            }
        } else {
            ActivityHelper.getToastLinearSmall(getApplicationContext(),
                    R.string.msg_serverinfoerror);
        }

    }

    /**
     * 下载按钮处理
     */
    private void setImageDownEvent() {
        imageDownload = (ImageView) findViewById(R.id.image_download);
        imageDownload.setAlpha(200);
        imageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the selected view is a TRGalleryImageView. Its drawable must be a
                // BitmapDrawable, and its tag string is passed along with the bitmap.
                View view = gallery.getSelectedView();
                if (view instanceof TRGalleryImageView) {
                    Drawable drawable = ((TRGalleryImageView) view).getDrawable();
                    int result = FileUtils.saveImageToSd(((BitmapDrawable) drawable).getBitmap(), view.getTag().toString());
                    int msg = R.string.msg_download_error;
                    // Codes 1, 2 and 3 each pick their own message. Any other value shows the
                    // download error.
                    if (result == 1) {
                        msg = R.string.msg_download_exist;
                    } else if (result == 2) {
                        msg = R.string.msg_download_sd_ok;
                    } else if (result == 3) {
                        msg = R.string.msg_download_mobile_ok;
                    } else {
                        msg = R.string.msg_download_error;
                    }

                    ActivityHelper.getToastLinearSmall(TRGallery.this,
                            getResources().getString(msg));
                }
            }
        });
    }

    //下载图片地址，并且发送消息展示图片
    public void doDownload(final Uri uri) {
        String url = uri.toString();
        // The cache file is named by the URL string's hashCode, so a URL fetched before is loaded
        // from disk instead of downloaded again.
        mPathLocal = Global.LOCAL + "img/" + uri.toString().hashCode();
        mPathRemote = url;

        File file = new File(mPathLocal);
        if (file.exists()) {
            Message message = new Message();
            message.obj = mPathLocal;
            handler.sendMessage(message);
        } else {
            doDownload();
        }
    }

    //执行下载
    protected void doDownload() {

        try {
            DownloadUtil.download2(mPathRemote, mPathLocal);

            Message message = new Message();
            message.obj = mPathLocal;
            handler.sendMessage(message);

        } catch (TRException e) {
            // A message without a path tells the handler that this download failed.
            e.printStackTrace();
            handler.sendMessage(new Message());
        }
    }

    /**
     * @category 处理图片加载时的Handler
     */
    class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // Example: with index 3 and the first URL failing, images is empty, so index drops to
            // 2. Once three images arrive, position 2 holds the fourth URL's picture. If the start
            // image itself fails, index equals images.size() and stays, so the next image takes
            // its place.
            if (msg.obj == null) {
                // Images after the failed one move up by one position.
                if (index > images.size()) {
                    index--;
                }
                failedCount++;
                // The progress view is hidden and the error shown only when all URLs have failed.
                if (images.isEmpty() && failedCount == imageUrls.length) {
                    findViewById(R.id.process).setVisibility(View.GONE);
                    ActivityHelper.getToastLinearSmall(TRGallery.this,
                            R.string.msg_serverinfoerror);
                }
                super.dispatchMessage(msg);
                return;
            }
            // Each success hides the progress view and shows the gallery. The adapter is built on
            // the first image and only notified afterwards. The dot indicator is hidden below two
            // images; otherwise its page count follows the image count.
            images.add(msg.obj.toString());
            if (null != imageDownload) {
                imageDownload.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.process).setVisibility(View.GONE);

            gallery.setVisibility(View.VISIBLE);

            if (galleryAdapter == null) {
                galleryAdapter = new GalleryAdapter(TRGallery.this, images);
                gallery.setAdapter(galleryAdapter);
            } else {
                galleryAdapter.notifyDataSetChanged();
            }
            //初始化显示的index
            // Applied once, when the start image arrives.
            if (index != -1 && images.size() == index + 1) {
                gallery.setSelection(index);
            }
            //显示多少个圆点
            if (images.size() < 2) {
                circleView.setVisibility(View.GONE);
            } else {
                circleView.setVisibility(View.VISIBLE);
                circleView.setPageSize(images.size());
            }
            super.dispatchMessage(msg);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking off the pointer index bits lets second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only when the two fingers are more than 5 px
                // apart.
                beforeLenght = spacing(event);
                if (beforeLenght > 5f) {
                    isScale = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isScale = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScale) {
                    afterLenght = spacing(event);
                    if (afterLenght < 5f) {
                        break;
                    }
                    // Steps of 5 px or less are skipped and leave beforeLenght unchanged, so small
                    // moves add up until one passes the threshold.
                    float gapLenght = afterLenght - beforeLenght;
                    if (gapLenght == 0) {
                        break;
                    } else if (Math.abs(gapLenght) > 5f) {

                        // The change in finger distance becomes a scale step relative to 854.
                        // Example: a distance growing from 200 to 285 gives 85 / 854 ≈ 0.0995, so
                        // currentScale goes from 1.0 to about 1.0995. The selected view is then
                        // laid out at roughly 527 by 939.
                        float scaleRate = gapLenght / 854;

                        Animation scaleAnimation = new ScaleAnimation(currentScale,
                                currentScale + scaleRate, currentScale,
                                currentScale + scaleRate,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(100);
                        scaleAnimation.setFillAfter(true);
                        scaleAnimation.setFillEnabled(true);

                        currentScale = currentScale + scaleRate;

                        gallery.getSelectedView()
                                .setLayoutParams(
                                        new Gallery.LayoutParams(
                                                (int) (480 * currentScale),
                                                (int) (854 * currentScale)));
                        // Later moves are measured from this distance, so each step scales only by
                        // the newest change.
                        beforeLenght = afterLenght;
                    }
                    // Reached whenever the distance changed while pinching, even if the step was
                    // too small to apply. A distance under 5 px or no change returns false
                    // instead.
                    return true;
                }
        }
        return false;
    }

    /**
     * Distance between the first two pointers. The event must carry at least two, as it does once
     * a pinch has started.
     */
    private float spacing(MotionEvent event) {
        float lenghtX = event.getX(0) - event.getX(1);
        float lenghtY = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(lenghtX * lenghtX + lenghtY * lenghtY);
    }

    private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
        /**
         * Each newly selected page starts unzoomed, dropping any pinch in progress, and the dot
         * indicator follows the position.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // 当图片选择进行不同的显示
            currentScale = 1.0f;
            isScale = false;
            beforeLenght = 0f;
            afterLenght = 0f;

            // 圆点效果显示
            circleView.setChangePage(position);
            // Writes the current position back into the launching intent, so later reads of
            // IMAGES_INDEX from it give the page on screen.
            TRGallery.this.getIntent().putExtra(IMAGES_INDEX, position);

        }

        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

}
