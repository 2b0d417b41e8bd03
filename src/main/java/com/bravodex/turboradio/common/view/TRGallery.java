/*
 * Full-screen activity that shows a swipeable set of images whose URLs arrive as a String array
 * extra. After checking for a connected network, onCreate starts one background thread. That
 * thread fetches the URLs in order, reuses files already cached under Global.LOCAL, and posts each
 * local path, or an empty message on failure, to MyHandler. The handler appends paths to images,
 * which the GalleryAdapter shares, selects the start image, hides the progress view and updates
 * the page dots. The download button saves the selected bitmap, and onTouch scales the selected
 * view during a two-finger pinch.
 */
package com.bravodex.turboradio.common.view;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.DownloadUtil;
import com.bravodex.turboradio.common.FileUtils;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.medicament.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片过渡列表显示处理
 *
 */
public class TRGallery extends Activity implements View.OnTouchListener {
    /**
     * Extra keys: IMAGES carries the URL array, and IMAGES_INDEX carries the position to show
     * first, with -1 for none.
     */
    public static String IMAGES = "IMAGES";
    public static String IMAGES_INDEX = "IMAGES_INDEX";
    static ExecutorService service = Executors.newFixedThreadPool(1);
    private TRGalleryInternel gallery;
    /**
     * Start position read from the intent; MyHandler lowers it when an earlier image fails, so it
     * still points at the same picture among the loaded ones.
     */
    public int index = -1;
    private List<String> images = null;
    private String[] imageUrls = null;
    /**
     * mPathLocal and mPathRemote carry the current target from doDownload(Uri) to doDownload(), so
     * the no-argument form needs the other to have run first; both are written only on the
     * download thread.
     */
    private String mPathLocal = "";
    private String mPathRemote = "";
    private Handler handler = null;
    private ImageView imageDownload = null;
    private GalleryAdapter galleryAdapter = null;
    private CircleView circleView = null;
    private int failedCount = 0;
    public static int screenWidth;
    public static int screenHeight;
    float beforeLenght = 0.0f; // 两触点距离
    float afterLenght = 0.0f; // 两触点距离
    /**
     * isScale is true while a pinch that began with the fingers more than 5 px apart is in
     * progress; currentScale starts at 1 and adds each applied step since the last selection
     * change.
     */
    boolean isScale = false;
    float currentScale = 1.0f;

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 检测网络是否可用
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Without a connected network, only a toast is shown; no content view is set and the
        // activity is not finished.
        if (null == info || !info.isConnected()) {
            ActivityHelper.getToastLinearSmall(getApplicationContext(),
                    R.string.msg_serverinfoerror);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.mygallery);
            imageUrls = getIntent().getStringArrayExtra(IMAGES);

            circleView = (CircleView) findViewById(R.id.circle_view);

            // 第一次显示哪张图片。
            index = getIntent().getIntExtra(IMAGES_INDEX, -1);
            if (null == imageUrls || imageUrls.length == 0) {
                ActivityHelper.getToastLinearSmall(this, new Toast(this),
                        "图片地址没有传入！需String数组").show();
                finish();
            } else {
                images = new ArrayList<String>();
                // 图片显示处理
                gallery = (TRGalleryInternel) findViewById(R.id.gallery);
                // 下载处理
                setImageDownEvent();
                gallery.setVerticalFadingEdgeEnabled(false);
                gallery.setHorizontalFadingEdgeEnabled(false);
                gallery.setOnItemSelectedListener(new GalleryChangeListener());

                // 显示异步处理
                handler = new MyHandler();
                // These values, and handler just above, are set before the download thread below
                // starts, because that thread posts through handler.
                screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = getWindowManager().getDefaultDisplay()
                        .getHeight();
                // URLs are fetched one after another in array order on a single thread; results
                // reach the main thread through handler, which was created there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 显示图片
                        for (String str : imageUrls) {
                            Uri uri = Uri.parse(str);
                            doDownload(uri);
                        }
                    }
                }).start();

            }
        }
    }

    /**
     * 下载处理
     *
     */
    private void setImageDownEvent() {
        imageDownload = (ImageView) findViewById(R.id.image_download);
        imageDownload.setAlpha(200);
        imageDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = gallery.getSelectedView();
                // Covers having no selection yet (null) as well as any other view type; nothing is
                // saved in either case.
                if (!(view instanceof TRGalleryImageView)) {
                    return;
                }
                TRGalleryImageView imageView = (TRGalleryImageView) view;
                Drawable drawable = imageView.getDrawable();
                // The drawable must be a BitmapDrawable and the view's tag must be non-null, since
                // both are used directly; the tag's string becomes the saving name.
                int result = FileUtils.saveImageToSd(
                        ((BitmapDrawable) drawable).getBitmap(), view.getTag()
                                .toString());
                int msgID;
                // Return codes 1, 2 and 3 each pick their own message; every other value shows the
                // error message.
                if (result == 1) {
                    msgID = R.string.msg_download_exist;
                } else if (result == 2) {
                    msgID = R.string.msg_download_sd_ok;
                } else if (result == 3) {
                    msgID = R.string.msg_download_mobile_ok;
                } else {
                    msgID = R.string.msg_download_error;
                }
                ActivityHelper.getToastLinearSmall(TRGallery.this, getResources().getString(msgID));
            }

        });

    }

    /**
     * 执行下载处理
     * 
     * @param uri
     *            需要下载图片地址
     */
    public void doDownload(Uri uri) {
        String url = uri.toString();
        // The cache name is the URL string's hashCode, so a URL always maps to the same file, and
        // two URLs with equal hash codes share one.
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

    /**
     * 下载图片处理
     */
    protected void doDownload() {
        try {
            DownloadUtil.download2(mPathRemote, mPathLocal);
            Message message = new Message();
            message.obj = mPathLocal;
            handler.sendMessage(message);
        } catch (TRException e) {
            e.printStackTrace();
            // MyHandler recognises a failure by a message whose obj is null; only TRException is
            // turned into one.
            handler.sendMessage(new Message());
        }
    }

    /**
     * 显示异步处理
     *
     */
    class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Runs on the main thread; a message without a path marks a failed download. images is
            // changed only here, and the adapter shares this list.
            if (msg.obj == null) {
                // Images after the failed one move up by one position.
                if (index > images.size()) {
                    // Example: start index 2, and the first URL fails while images is empty, so 2
                    // > 0 and index becomes 1; after the next two loads images.size() is 2 and
                    // position 1 is selected. If the start image itself fails, index equals
                    // images.size() and stays, so the next loaded image is selected instead.
                    index--;
                }
                failedCount++;
                if (images.isEmpty() && failedCount == imageUrls.length) {
                    findViewById(R.id.process).setVisibility(View.GONE);
                    ActivityHelper.getToastLinearSmall(TRGallery.this,
                            R.string.msg_serverinfoerror);
                }
                super.dispatchMessage(msg);
                return;
            }
            images.add(msg.obj.toString());
            if (null != imageDownload) {
                imageDownload.setVisibility(View.VISIBLE);
            }
            // The first successful image hides the progress view and shows the gallery.
            findViewById(R.id.process).setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            // The adapter is built once around the images list; later additions to that same list
            // need only a change notification.
            if (galleryAdapter == null) {
                galleryAdapter = new GalleryAdapter(TRGallery.this, images);
                gallery.setAdapter(galleryAdapter);
            } else {
                galleryAdapter.notifyDataSetChanged();
            }
            // Applied once, when the start image arrives.
            if (index != -1 && images.size() == index + 1) {
                gallery.setSelection(index);
            }
            // The page dots appear only once two or more images are loaded.
            if (images.size() < 2) {
                circleView.setVisibility(View.GONE);
            } else {
                circleView.setVisibility(View.VISIBLE);
                circleView.setPageSize(images.size());
            }

            super.dispatchMessage(msg);
        }
    }

    private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            currentScale = 1.0f;
            isScale = false;
            beforeLenght = 0.0f;
            afterLenght = 0.0f;

            circleView.setChangePage(position);
            getIntent().putExtra(IMAGES_INDEX, position);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits so that second-finger down and up events match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            beforeLenght = spacing(event);
            if (beforeLenght > 5f) {
                isScale = true;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (isScale) {

                afterLenght = spacing(event); // 获取新的连接长度
                if (afterLenght < 5f) {

                } else {
                    float gapLenght = afterLenght - beforeLenght;// 变化的长度
                    if (gapLenght == 0) {

                    } else {
                        // Changes of 5 px or less are not applied and beforeLenght keeps its
                        // value, so small moves add up until they pass the threshold.
                        if (Math.abs(gapLenght) > 5f) {
                            float scaleRate = gapLenght / 854;// 当前图片宽度的变化倍数

                            Animation scaleAnimation = new ScaleAnimation(
                                    currentScale,
                                    currentScale + scaleRate,
                                    currentScale,
                                    currentScale + scaleRate,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(100);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setFillEnabled(true);
                            // Example: the fingers go from 200 to 285 px apart, giving a gap of 85
                            // and a scaleRate of 85 / 854 ≈ 0.0995, so currentScale goes from 1.0
                            // to about 1.0995 and a 480 x 800 screen yields a selected view of 527
                            // x 879.
                            currentScale += scaleRate;

                            // The selected view becomes the screen size times the scale.
                            gallery.getSelectedView().setLayoutParams(
                                    new Gallery.LayoutParams((int) (screenWidth * currentScale),
                                            (int) (screenHeight * currentScale)));
                            // 记录上一次的长度
                            beforeLenght = afterLenght;

                        }
                        // Any nonzero change with the fingers at least 5 px apart consumes the
                        // event, whether applied or not; every other path returns false.
                        return true;
                    }
                }

            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting a secondary finger ends the pinch; later moves are ignored until a new
            // second finger goes down.
            isScale = false;
            break;
        }
        return false;
    }

    /**
     * 两触点距离
     * 
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called while a second finger is down: on
        // ACTION_POINTER_DOWN, and on moves while isScale is set.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
}
