/*
 * Shows one news article. A background thread loads the full article when needed, then a handler
 * message fills in the title, text, picture pager with its page dots and the collect button. The
 * collected state lives in isCollected: a lookup started in onResume for logged-in users sets it,
 * and so does doCollect, while MSG_COLLECT_ALREADY repaints the button if the lookup finishes
 * after the page is shown. Opening from the collection always refetches the article and hides the
 * collect button, and doShowPhotos opens the picture list in TRGallery at the current page.
 */
package com.branoren.turboradio.news;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.ArticleApi;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * the content view of news
 */
public class NewsContentView extends MainContentView implements ViewPager.OnPageChangeListener {
	/**
	 * Both collect messages only repaint the button and come from code in this class; MSG_SHOW is
	 * public.
	 */
	private static final int MSG_COLLECT 			= 101;
	private static final int MSG_COLLECT_ALREADY 	= 102;

	public static final int MSG_SHOW 				= 100;

	protected static final int BACKGROUND 			= 0;
	/**
	 * Non-empty picture URIs in field order, filled by showContent; the pager, the dots and the
	 * gallery all index this same list.
	 */
	protected List<String> mlstPictures;
	protected ViewPager mvpPicture;

	protected Article article;
    private ImageButton collect;
    /**
     * Written by the onResume lookup thread and by doCollect, and read when the button is drawn
     * and when a tap is checked.
     */
    protected boolean isCollected;
    protected boolean isFromCollect;
    protected Toast mToastCollection;

	/**
	 * Starts true because showContent calls doSetTextStyle once, which flips it to false and
	 * applies the normal style with the news_word_not icon.
	 */
	boolean isZoom = true;

	protected Icon icon;

	/**
	 * Holds one dot per picture; it stays null until showContent runs, and updateDot checks for
	 * that.
	 */
	protected ImageView[] imgDots;

	public NewsContentView(MainActivity main, Intent data) {
		super(main, data);
        icon = (Icon) data.getSerializableExtra("icon");
	}

	protected int getContentView() {
		return R.layout.news_detail;
	}

	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW:
				showContent();
				break;

            case NewsContentView.MSG_COLLECT:
                collect.setImageResource(R.drawable.collected);
                break;

            case NewsContentView.MSG_COLLECT_ALREADY:
            	if (isCollected && collect != null) {
            		collect.setImageResource(R.drawable.collected);
				}
                break;

			default:
				super.onHandleMessage(msg);
				break;
		}
	}

	protected void initContent() {
		// The "data" extra must hold an Article, since the loading thread reads its fields without
		// checking for null.
		article = (Article) getIntent().getSerializableExtra("data");
		isFromCollect = "collect".equals(getIntent().getStringExtra("from"));
		findViewById(R.id.news_detail_collect).setOnClickListener(this);
        doShowLoading(false);
		new Thread(new Runnable() {
			public void run() {
				boolean isUpdate = false;
				try {
					// The stored article is replaced by a server copy when it has no main picture
					// or was opened from the collection. The copy is then set as the RESULT_OK
					// data, so the caller can take the fuller article.
					if (article.main_pic == null || "".equals(article.main_pic) || isFromCollect) {
						article = ArticleApi.getArticle(article.id);
						isUpdate = true;
					}
					if (isUpdate) {
                    	Intent data = new Intent();
                    	data.putExtra("data", article);
                        setResult(Activity.RESULT_OK, data);
					}
				} catch (TRException e) {
					article = null;
					// A server message containing 20205 is reported as a missing article ID, and
					// the thread returns without sending MSG_SHOW. Other errors still send
					// MSG_SHOW with a null article, which leads showContent to finish.
					if (e.getMessage().contains("20205")) {
						handleServerError(new Exception("文章 ID 不存在"));
						return;
					}
					handleServerError(e);
				}
				handler.sendEmptyMessage(MSG_SHOW);
			}

		}).start();
	}
	
    protected void onResume() {
    	if (Global.hasLogin()) {
    		new Thread(new Runnable() {
				public void run() {
					List<Article> articles = CollectionApi.getDatas(1, Article.class);
					for (Article articleHistroy : articles) {
						// The article can still be null here if loading has not finished or has
						// failed, so a match needs the id to be present.
						if (NewsContentView.this.article != null && NewsContentView.this.article.id.equals(articleHistroy.id) ) {
							isCollected = true;
							handler.sendEmptyMessage(MSG_COLLECT_ALREADY);
							return ;
						}
					}
					// No match in the returned list resets the flag, so an article removed from
					// the collection elsewhere shows as not collected.
					isCollected = false;
				}
			}).start();
		} 
        super.onResume();
    }

	protected void showContent() {
		if (article != null) {
			TextView tv = (TextView) content.findViewById(R.id.news_detail_title);
			tv.setText(article.title);
			tv = (TextView) content.findViewById(R.id.news_detail_subtitle);
			tv.setText(article.subtitle);
			tv = (TextView) content.findViewById(R.id.news_detail_content);
			tv.setText(article.content);

			collect = (ImageButton) content.findViewById(R.id.news_detail_collect);
			if (isCollected) {
				collect.setImageResource(R.drawable.collected);
			} else {
				collect.setImageResource(R.drawable.no_collect);
			}

			mvpPicture = (ViewPager) content.findViewById(R.id.news_detail_pic);
			mlstPictures = new ArrayList<String>();
			// icon_margin serves as both the dot size and its margin on each side.
			int size = (int) getResources().getDimension(R.dimen.icon_margin);
			int nCount = 0;
			String[] items = new String[] { article.main_pic, article.content_pic_1, 
					article.content_pic_2, article.content_pic_3, 
					article.content_pic_4, article.content_pic_5 };

			for (String pic : items) {
				if (pic == null || "".equals(pic)) continue;
				++nCount;
				mlstPictures.add(pic);
			}
			ViewGroup dot = (ViewGroup) findViewById(R.id.dot);
			// The dot count equals the picture count; for example, three pictures give three dots,
			// and page 1 turns the second dot white.
			imgDots = new ImageView[nCount];
			for (int i = 0; i < nCount; ++i) {
				imgDots[i] = new ImageView(main);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size, size, size, size);
				dot.addView(imgDots[i], lp);
			}
			// The page listener is set before the adapter, so every page change updates the dots.
			mvpPicture.setOnPageChangeListener(this);

			mvpPicture.setAdapter(new NewsContentPictureAdapter(mlstPictures, this));

			updateDot();

			ImageView btnStyle = (ImageView) content.findViewById(R.id.news_detail_btn_style);
			btnStyle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doSetTextStyle();
				}
			});
			doSetTextStyle();
			// The button is hidden after its image is set, so from the collection it is never
			// shown.
			if (isFromCollect) {
				collect.setVisibility(View.GONE);
			}
			doShowLoading(true);
		} else {
			// A null article means loading failed, so the page closes.
			finish();
		}
	}

	protected void doSetTextStyle() {
		isZoom = !isZoom;
		TextView tview = (TextView) content.findViewById(R.id.news_detail_content);
		tview.setTextAppearance(main, isZoom ? R.style.news_content_lardge : R.style.news_content);
		ImageView ivStyle = (ImageView) content.findViewById(R.id.news_detail_btn_style);
		ivStyle.setImageResource(isZoom ? R.drawable.news_word_yes : R.drawable.news_word_not);
	}

	protected void doCollect(View v) {
		// A tap on an article already collected only shows the hint.
		if (!collectAlreadyHint()) {
			if (!Global.hasLogin()) {
				new AlertDialog.Builder(main).setMessage(R.string.msg_login).setTitle(R.string.confirm)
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
			} else {
				try {
					// The flag is set before the server calls and reset on TRException, so it
					// stays true only when both calls return normally. These calls run on the
					// thread that delivered the click.
					isCollected = true;
					// The category sent is "1" when the icon's category is "1" and "2" for every
					// other value.
					ArticleApi.collect(article.id, "1".equals(icon.category) ? "1" : "2");
					CollectionApi.addCollection(article);
					main.doShowInfo(R.string.news_collect_ok);
					handler.sendEmptyMessage(MSG_COLLECT);
				} catch (TRException e) {
					isCollected = false;
					handleServerError(e);
				}
			}
		}
	}
	
	public boolean collectAlreadyHint() {
		if (isCollected && collect != null) {
			collect.setImageResource(R.drawable.collected);
			String format = getResources().getText(R.string.news_collect_error).toString();
			// The hint format is filled with an empty string for its placeholder.
			String msg = String.format(format, "");
			// One Toast is kept and reused; an earlier one is cancelled first, so repeated taps
			// replace the hint instead of queueing copies.
			if (mToastCollection == null) {
				mToastCollection = Toast.makeText(main, msg, Toast.LENGTH_SHORT);
			} else {
				mToastCollection.cancel();
				mToastCollection.setText(msg);
				mToastCollection.setDuration(Toast.LENGTH_SHORT);
			}
			mToastCollection.show();
			return true;
		}
		return false;
	}

	protected void doShowPhotos(View v) {
	    Intent intent = new Intent();
	    intent.setClass(getContext(), TRGallery.class);
	    // The gallery opens at the page now shown in the pager, and it gets the same picture list.
	    intent.putExtra(TRGallery.IMAGES_INDEX, mvpPicture.getCurrentItem());
	    intent.putExtra(TRGallery.IMAGES, mlstPictures.toArray(new String[0]));
	    getContext().startActivity(intent);
	}

	protected void updateDot() {
		if (imgDots != null) {
			int idx = mvpPicture.getCurrentItem();
			for (int i = 0; i < imgDots.length; ++i) {
				// Only the dot at the pager's current index is white; all the others are gray.
				imgDots[i].setImageResource(i == idx ? R.drawable.dot_white : R.drawable.dot_gray);
			}
		}
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int arg0) {
		updateDot();
	}

}
