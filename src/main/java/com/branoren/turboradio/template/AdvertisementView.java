/*
 * Shows an advertisement's detail page inside the main activity, reusing the news-detail layout.
 * initContent reads the advertisement from the intent extra "data". On a background thread it
 * fetches the full record if needed and checks whether the id is already in the user's collection.
 * It then posts MSG_SHOW, so showContent fills the views on the handler's thread. doCollect either
 * asks the user to log in or sends a collect request. doShowPhotos opens a gallery over the
 * picture list that showContent builds, so it depends on showContent having run.
 */
package com.branoren.turboradio.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.AdvertisementApi;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.ArticleApi;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.news.NewsContentPictureAdapter;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementView extends MainContentView {
	/**
	 * Posted by the loader thread when data is ready; onHandleMessage routes it to showContent and
	 * passes every other code to the superclass.
	 */
	public static final int MSG_SHOW		= 100;

	protected Advertisement advertisement;
	/**
	 * The size currently applied to the body text; after showContent it holds either textSize1 or
	 * textSize2.
	 */
	protected float textSize;
	protected float textSize1;
	protected float textSize2;
	protected ViewPager mvpPicture;
	protected List<String> mlstPictures;
	/**
	 * Set by the loader thread when the id appears in the collection list, and by doCollect; if
	 * true when content is shown, the collect button is hidden.
	 */
	protected boolean isCollected;
	protected static final int BACKGROUND = 0;

	public AdvertisementView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.news_detail;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW:
			showContent();
			break;
		default:
			super.onHandleMessage(msg);
		}
	}

	@Override
	protected void initContent() {
		advertisement = (Advertisement)getIntent().getSerializableExtra("data");

		findViewById(R.id.news_detail_collect).setOnClickListener(this);

		doShowLoading(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					boolean isUpdate = false;
					// An empty main_pic marks a partial record, so the full one is fetched by id
					// and returned to the caller through setResult below.
					if(advertisement.main_pic == null || "".equals(advertisement.main_pic)) {
						advertisement = AdvertisementApi.getAdvertisement(advertisement.id);
						isUpdate = true;
					}
					// Type 1 here is the same type value that doCollect sends; a match is by id
					// only.
					List<Article> datas = CollectionApi.getDatas(1, Article.class);
					for(Article article : datas) {
						if(advertisement.id.equals(article.id)) {
							isCollected = true;
							break;
						}
					}
					if(isUpdate) {
						Intent data = new Intent();
						data.putExtra("data", advertisement);
						setResult(Activity.RESULT_OK, data);
					}
				} catch (TRException e) {
					handleServerError(e);
				}
				// Sent even after a server error, so showContent still renders whatever
				// advertisement currently holds.
				handler.sendEmptyMessage(MSG_SHOW);
			}
		}).start();
	}

	protected void showContent() {
		textSize1 = getResources().getDimension(R.dimen.textsize_t1);
		textSize2 = getResources().getDimension(R.dimen.textsize_t2);
		// Set to textSize2 only so that the doSetTextStyle call below flips it; the first display
		// uses textSize1.
		textSize = textSize2;

		TextView titleView = (TextView)content.findViewById(R.id.news_detail_title);
		titleView.setText(advertisement.title);

		TextView subtitleView = (TextView)content.findViewById(R.id.news_detail_subtitle);
		subtitleView.setVisibility(View.GONE);
		findViewById(R.id.news_detail_line1).setVisibility(View.GONE);

		TextView contentView = (TextView)content.findViewById(R.id.news_detail_content);
		contentView.setText(advertisement.content);

		mvpPicture = (ViewPager) content.findViewById(R.id.news_detail_pic);
		mlstPictures = new ArrayList<String>();

		// Null or empty slots are skipped; with only pictures 1 and 3 set, the list has two paths
		// and the count button shows "2".
		for(String path : new String[] {
				advertisement.content_pic_1,
				advertisement.content_pic_2,
				advertisement.content_pic_3,
				advertisement.content_pic_4,
				advertisement.content_pic_5
				}) {
			if(path == null || "".equals(path)) {
				continue;
			} else {
				mlstPictures.add(path);
			}
		}

		mvpPicture.setAdapter(new NewsContentPictureAdapter(mlstPictures, this));
		Button btn = (Button)findViewById(R.id.news_detail_piccount);
		btn.setText(mlstPictures.size() + "");

		ImageView ivTxtStyle = (ImageView)content.findViewById(R.id.news_detail_btn_style);
		ivTxtStyle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSetTextStyle();
			}
		});

		doSetTextStyle();
		if(isCollected) {
			findViewById(R.id.news_detail_collect).setVisibility(View.GONE);
		}
		doShowLoading(true);
	}

	/**
	 * Alternates between the two sizes, applied in pixels because getDimension returns pixels; the
	 * button shows news_word_yes while textSize2 is active.
	 */
	protected void doSetTextStyle() {
		if(textSize == textSize2) {
			textSize = textSize1;
		} else {
			textSize = textSize2;
		}
		TextView tview = (TextView)content.findViewById(R.id.news_detail_content);
		tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ImageView iv = (ImageView)content.findViewById(R.id.news_detail_btn_style);
		iv.setImageResource(textSize == textSize2 ? R.drawable.news_word_yes : R.drawable.news_word_not);
	}

	protected void doCollect(View v) {
		// Does nothing once the item is collected.
		if(!isCollected) {
			if(!Global.hasLogin()) {
				new AlertDialog.Builder(main)
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								main.startActivity(new Intent().setClass(main, LoginActivity.class));
							}
						})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
			} else {
				try {
					// Reset in the catch block or on a refused reply, so a failed request leaves the
					// item collectable again.
					isCollected = true;
					String rs = ArticleApi.collect(advertisement.id, "1");
					if(JSONUtil.toBoolean(rs)) {
						CollectionApi.addCollection(advertisement);
					} else {
						isCollected = false;
					}
					// On success a fixed message is shown; otherwise the raw server reply text is
					// displayed.
					Toast.makeText(getContext(), JSONUtil.toBoolean(rs) ? "收藏成功！" : rs, Toast.LENGTH_SHORT ).show();
				} catch (TRException e) {
					isCollected = false;
					handleServerError(e);
				}
			}
		}
	}

	/**
	 * Reads mlstPictures, which is null until showContent has run.
	 */
	protected void doShowPhotos(View v) {
		Intent intent = new Intent();
		intent.setClass(getContext(), TRGallery.class);
		intent.putExtra(TRGallery.IMAGES, mlstPictures.toArray(new String[0]));
		getContext().startActivity(intent);
	}
}
