/*
 * Shows one article inside MainActivity as a content view: title, subtitle, body text, a swipeable
 * pager of its non-empty pictures with a dot per page, a text-size toggle and a collect button.
 * initContent takes the article from the intent. If the article lacks a main picture or was opened
 * from the collection list, a worker thread reloads it, returns it as this view's result and posts
 * MSG_SHOW. The handler then runs showContent on the handler's thread. onResume checks the first
 * page of the user's collection on another thread and posts MSG_COLLECT_ALREADY. That message and
 * showContent both paint the collect button from the shared isCollected flag, so whichever runs
 * last still shows the right icon.
 */
package com.bravodex.turboradio.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.api.ArticleApi;
import com.bravodex.turboradio.api.CollectionApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsContentView extends MainContentView implements ViewPager.OnPageChangeListener {
    /**
     * Message codes dispatched by onHandleMessage; only MSG_SHOW is public.
     */
    public static final int MSG_SHOW = 100;
    private static final int MSG_COLLECT = 101;
    private static final int MSG_COLLECT_ALREADY = 102;
    protected static final int BACKGROUND = 0;
    protected Icon icon;
    protected Article article;
    protected ViewPager mvpPicture;
    protected List<String> mlstPictures;
    protected ImageView[] imgDots;
    private ImageButton collect;
    protected boolean isCollected;
    protected Toast mToastCollection;
    protected boolean isFromCollect;
    /**
     * Starts true because showContent toggles it once, so the first display uses the normal
     * news_content style with the news_word_not icon.
     */
    boolean isZoom = true;

    public NewsContentView(MainActivity context, Intent intent) {
        super(context, intent);
        // The icon extra supplies the category that doCollect uses to pick the collection type.
        icon = (Icon) intent.getSerializableExtra("icon");
    }

    protected int getContentView() {
        return R.layout.news_detail;
    }

    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW:
                showContent();
                break;
            case MSG_COLLECT:
                collect.setImageResource(R.drawable.collected);
                break;
            case MSG_COLLECT_ALREADY:
                // collect is null until showContent has run; in that case showContent applies
                // isCollected itself when it runs.
                if (isCollected && collect != null)
                    collect.setImageResource(R.drawable.collected);
                break;
            default:
                // Codes this class does not know go to MainContentView's handling.
                super.onHandleMessage(msg);
                break;
        }
    }

    protected void initContent() {
        article = (Article) getIntent().getSerializableExtra("data");
        isFromCollect = "collect".equals(getIntent().getStringExtra("from"));
        findViewById(R.id.news_detail_collect).setOnClickListener(this);
        doShowLoading(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    boolean isUpdate = false;
                    //加载文章的图片
                    if (article.main_pic == null || "".equals(article.main_pic) || isFromCollect) {
                        article = ArticleApi.getArticle(article.id);
                        isUpdate = true;
                    }
                    // The reloaded article is handed back as the result, letting the opener
                    // replace its stale copy.
                    if (isUpdate) {
                        Intent data = new Intent();
                        data.putExtra("data", article);
                        NewsContentView.this.setResult(Activity.RESULT_OK, data);
                    }
                } catch (TRException e) {
                    article = null;
                    // An error whose message contains 20205 is reported as a missing article ID,
                    // and the thread returns without posting MSG_SHOW.
                    if (e.getMessage().contains("20205")) {
                        handleServerError(new Exception("文章 ID 不存在"));
                        return;
                    } else
                        handleServerError(e);
                }
                // Any other error still reaches this line with article null, so showContent takes
                // its finish() branch.
                handler.sendEmptyMessage(MSG_SHOW);
            }
        }).start();
    }


    /**
     * The collection check only runs when logged in; the superclass resume runs right away,
     * without waiting for the thread.
     */
    protected void onResume() {
        if (Global.hasLogin()) {
            new Thread(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {

                    List<Article> datas = CollectionApi.getDatas(1, Article.class);
                    for (Article a : datas) {
                        // While the article is still null no entry can match, and isCollected ends
                        // false.
                        if (article != null && article.id.equals(a.id)) {
                            isCollected = true;
                            handler.sendEmptyMessage(MSG_COLLECT_ALREADY);
                            return;
                        }
                    }
                    // Reached only when no article on page 1 of the collection matches, so it
                    // clears any earlier true.
                    isCollected = false;
                }
            }).start();
        }
        super.onResume();
    }

    protected void showContent() {
        if (article == null) {
            finish();
        } else {
            TextView text;
            text = (TextView) content.findViewById(R.id.news_detail_title);
            text.setText(article.title);
            text = (TextView) content.findViewById(R.id.news_detail_subtitle);
            text.setText(article.subtitle);
            text = (TextView) content.findViewById(R.id.news_detail_content);
            text.setText(article.content);
            collect = (ImageButton) content.findViewById(R.id.news_detail_collect);
            if (isCollected) {
                collect.setImageResource(R.drawable.collected);
            } else {
                collect.setImageResource(R.drawable.no_collect);
            }
            mvpPicture = (ViewPager) content.findViewById(R.id.news_detail_pic);
            mlstPictures = new ArrayList<String>();
            // One dimension value serves as both the dot's side length and its margin on every
            // side.
            int size = (int) getResources().getDimension(R.dimen.icon_margin);
            String[] pics = new String[]{
                    article.main_pic,
                    article.content_pic_1,
                    article.content_pic_2,
                    article.content_pic_3,
                    article.content_pic_4,
                    article.content_pic_5
            };
            int picNum = 0;
            // Null and empty paths are skipped, e.g. a main_pic plus content_pic_2 with the rest
            // empty gives two pages and two dots.
            for (String path : pics) {
                if (path != null && !"".equals(path)) {
                    ++picNum;
                    mlstPictures.add(path);
                }
            }

            //把dot的图片dynamic添加进去
            ViewGroup vgDots = (ViewGroup) findViewById(R.id.dot);
            // picNum always equals mlstPictures.size(), so dots and pager pages line up index for
            // index.
            imgDots = new ImageView[picNum];
            for (int i = 0; i < picNum; ++i) {
                imgDots[i] = new ImageView(main);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size, size, size, size);
                vgDots.addView(imgDots[i], lp);
            }
            mvpPicture.setOnPageChangeListener(this);
            mvpPicture.setAdapter(new NewsContentPictureAdapter(mlstPictures, this));
            // Called after the adapter is set, so the dot for the pager's current page is white
            // and the rest gray.
            updateDot();

            ImageView ivTxtStyle = (ImageView) content.findViewById(R.id.news_detail_btn_style);
            ivTxtStyle.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    NewsContentView.this.doSetTextStyle();
                }
            });
            // The single call flips isZoom from its initial true to false and applies the matching
            // style and icon.
            doSetTextStyle();
            if (isFromCollect)
                collect.setVisibility(View.GONE);
            doShowLoading(true);
        }
    }

    /**
     * Each call flips isZoom and then restyles the body text and the toggle icon to match the new
     * value.
     */
    protected void doSetTextStyle() {
        isZoom = !isZoom;
        TextView tview = (TextView) content.findViewById(R.id.news_detail_content);
        tview.setTextAppearance(main, isZoom ? R.style.news_content_lardge : R.style.news_content);
        ImageView iv = ((ImageView) content.findViewById(R.id.news_detail_btn_style));
        iv.setImageResource(isZoom ? R.drawable.news_word_yes : R.drawable.news_word_not);

    }


    /**
     * An already-collected article only gets the hint. A logged-out user gets a dialog whose OK
     * opens LoginActivity. Otherwise the article is collected on the server and added to the local
     * collection.
     */
    protected void doCollect(View v) {
        if (!this.collectAlreadyHint()) {
            if (!Global.hasLogin()) {
                new AlertDialog.Builder(main).setMessage(R.string.msg_login)
                        .setTitle(R.string.confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                main.startActivity(new Intent().setClass(main, LoginActivity.class));
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
            try {
                // Set before the server call and reset in the catch, so a failed call leaves the
                // flag false.
                isCollected = true;
                // Category "1" sends type "1"; any other category value sends "2".
                ArticleApi.collect(article.id, "1".equals(icon.category) ? "1" : "2");
                CollectionApi.addCollection(article);
                main.doShowInfo(R.string.news_collect_ok);
                // The icon change goes through the handler as MSG_COLLECT rather than being set
                // directly.
                handler.sendEmptyMessage(MSG_COLLECT);
            } catch (TRException e) {
                isCollected = false;
                handleServerError(e);
            }
        }
    }

    /**
     * Returns true and shows the hint only when collected and the button exists; before
     * showContent runs it returns false even if isCollected is set.
     */
    public boolean collectAlreadyHint() {
        if (isCollected && collect != null) {
            collect.setImageResource(R.drawable.collected);
            String msg = String.format(getResources().getText(R.string.news_collect_error).toString(), "");
            if (mToastCollection == null) {
                mToastCollection = Toast.makeText(main, msg, Toast.LENGTH_SHORT);
            } else {
                // The single toast is cancelled and reused, so repeated taps replace the message
                // rather than queueing more toasts.
                mToastCollection.cancel();
                mToastCollection.setText(msg);
                mToastCollection.setDuration(Toast.LENGTH_SHORT);
            }
            mToastCollection.show();
            return true;
        }
        return false;
    }

    /**
     * Relies on showContent having filled the pager and path list; the gallery opens at the page
     * currently shown.
     */
    protected void doShowPhotos(View v) {
        Intent intent = new Intent();
        intent.setClass(getContext(), TRGallery.class);
        intent.putExtra(TRGallery.IMAGES_INDEX, mvpPicture.getCurrentItem());
        intent.putExtra(TRGallery.IMAGES, mlstPictures.toArray(new String[0]));
        getContext().startActivity(intent);
    }

    /**
     * 新闻内容图片浏览的实现
     */
    protected void updateDot() {
        // Returns early when showContent has not built the dots yet.
        if (imgDots == null) return;
        int idx = mvpPicture.getCurrentItem();
        for (int i = 0; i < imgDots.length; ++i) {
            imgDots[i].setImageResource(i == idx ? R.drawable.dot_white : R.drawable.dot_gray);
        }
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the white dot on the newly selected page.
     */
    public void onPageSelected(int arg0) {
        updateDot();
    }

}
