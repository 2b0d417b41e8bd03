/*
 * Shows one advertisement in the news-detail layout. The item arrives as the "data" extra, is
 * completed from the server on a background thread when needed, and is drawn by showContent once
 * MSG_SHOW reaches the handler. The worker thread also sets isCollected by scanning the stored
 * collection. showContent and doCollect later read that flag to hide the collect button or skip
 * collecting. mlstPictures is filled in showContent and reused by doShowPhotos, so the gallery
 * depends on content having been shown.
 */
package com.bravodex.turboradio.template;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.api.AdvertisementApi;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.api.ArticleApi;
import com.bravodex.turboradio.api.CollectionApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.news.NewsContentPictureAdapter;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementView extends MainContentView {
	protected static final int BACKGROUND = 0;
	public static final int MSG_SHOW = 100;

	protected Advertisement advertisement;
	protected List<String> mlstPictures;
	protected ViewPager mvpPicture;
	protected boolean isCollected;

	/**
	 * Pixel sizes from getDimension; textSize holds whichever of textSize1 and textSize2 is
	 * currently applied to the body text.
	 */
	protected float textSize, textSize1, textSize2;

	public AdvertisementView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.news_detail;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// MSG_SHOW is posted by the loader thread in initContent; any other code goes to the
		// parent's handling.
		switch (msg.what) {
		case MSG_SHOW:
			showContent();
			break;
		default:
			super.onHandleMessage(msg);
			break;
		}
	}

	@Override
	protected void initContent() {
		advertisement = (Advertisement) getIntent().getSerializableExtra("data");
		findViewById(R.id.news_detail_collect).setOnClickListener(this);
		doShowLoading(false);
		// Network calls run off the calling thread, and results reach the views only through the
		// MSG_SHOW message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isUpdate = false;
				try {
					// An empty main picture is taken to mean the extra holds a partial item, so
					// the full advertisement is fetched by id and the replacement is returned as
					// the result under the same "data" key.
					if (advertisement.main_pic == null || "".equals(advertisement.main_pic)) {
						advertisement = AdvertisementApi.getAdvertisement(advertisement.id);
						isUpdate = true;
					}
					// The first stored entry whose id matches sets isCollected and ends the scan;
					// no match leaves it false.
					List<Article> datas = CollectionApi.getDatas(1, Article.class);
					for (Article a : datas) {
						if (advertisement.id.equals(a.id)) {
							isCollected = true;
							break;
						}
					}
					if (isUpdate) {
						Intent data = new Intent();
						data.putExtra("data", advertisement);
						setResult(Activity.RESULT_OK, data);
					}
				} catch (TRException e) {
					handleServerError(e);
				}
				// Sent after success and after a server error alike, so showContent always runs;
				// after an error it draws whatever advertisement is held.
				handler.sendEmptyMessage(MSG_SHOW);
			}
		}).start();
	}

	protected void showContent() {
		textSize1 = getResources().getDimension(R.dimen.textsize_t1);
		textSize2 = getResources().getDimension(R.dimen.textsize_t2);
		// Starts at textSize2 because doSetTextStyle below flips it once, so the first display
		// uses textSize1 with the news_word_not icon.
		textSize = textSize2;

		TextView titleView = (TextView) content.findViewById(R.id.news_detail_title);
		titleView.setText(advertisement.title);

		// 广告频道，一般不需要副标题，也不需要采编员
		TextView subtitleView = (TextView) content.findViewById(R.id.news_detail_subtitle);
		subtitleView.setVisibility(View.GONE);
		findViewById(R.id.news_detail_line1).setVisibility(View.GONE);

		TextView contentView = (TextView) content.findViewById(R.id.news_detail_content);
		contentView.setText(advertisement.content);

		mvpPicture = (ViewPager) content.findViewById(R.id.news_detail_pic);
		mlstPictures = new ArrayList<String>();
		// Up to five picture fields are gathered and null or empty ones skipped, so with only
		// pictures 1 and 3 set the pager gets two pages and the counter button reads "2".
		for (String p : new String[] { advertisement.content_pic_1, advertisement.content_pic_2, advertisement.content_pic_3, advertisement.content_pic_4, advertisement.content_pic_5 }) {
			if (p != null && !"".equals(p))
				mlstPictures.add(p);
		}
		mvpPicture.setAdapter(new NewsContentPictureAdapter(mlstPictures, AdvertisementView.this));

		Button btn = (Button) findViewById(R.id.news_detail_piccount);
		btn.setText("" + mlstPictures.size());

		// 字体切换
		ImageView ivTxtStyle = (ImageView) content.findViewById(R.id.news_detail_btn_style);
		ivTxtStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSetTextStyle();
			}
		});
		
		doSetTextStyle();

		if (isCollected)
			findViewById(R.id.news_detail_collect).setVisibility(View.GONE);

		// Pairs with the doShowLoading(false) call in initContent and runs once every view is
		// filled.
		doShowLoading(true);
	}

	protected void doSetTextStyle() {
		// Each call switches to the other size, and the value is applied in pixels because
		// getDimension has already converted it.
		if (textSize == textSize2)
			textSize = textSize1;
		else
			textSize = textSize2;
		TextView tview = (TextView) content.findViewById(R.id.news_detail_content);
		tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		ImageView iv = (ImageView) content.findViewById(R.id.news_detail_btn_style);
		// news_word_yes marks the textSize2 state, news_word_not the textSize1 state.
		iv.setImageResource(textSize == textSize2 ? R.drawable.news_word_yes : R.drawable.news_word_not);
	}

	@Override
	protected void doCollect(View v) {
		if (!isCollected) { //没有收藏过的，需要检查LOGIN
			// Without a login only a confirmation dialog appears; OK opens LoginActivity, and the
			// collect itself is not retried here afterwards.
			if (!Global.hasLogin()) {
				new AlertDialog.Builder(main).setMessage(R.string.msg_login).setTitle(R.string.confirm)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								main.startActivity(new Intent().setClass(main, LoginActivity.class));
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
			} else {
				try {
					// Marked as collected before the request and reset if it throws or is refused, so a
					// failed request leaves the item collectable again.
					isCollected = true;
					// The request runs on whichever thread called doCollect; a reply that parses
					// as true also records the item in the local collection.
					String rs = ArticleApi.collect(advertisement.id, "1");
					if (JSONUtil.toBoolean(rs))
						CollectionApi.addCollection(advertisement);
					else
						isCollected = false;
					// On success a fixed message is shown, otherwise the raw server reply becomes
					// the toast text.
					Toast.makeText(getContext(), JSONUtil.toBoolean(rs) ? "收藏成功！" : rs, Toast.LENGTH_SHORT).show();
				} catch (TRException e) {
					isCollected = false;
					handleServerError(e);
				}
			}
		}
	}

	@Override
	protected void doShowPhotos(View v) {
		Intent intent = new Intent();
		intent.setClass(getContext(), TRGallery.class);
		// Passes the same non-empty URL list the pager shows, so mlstPictures must already have
		// been built by showContent.
		intent.putExtra(TRGallery.IMAGES, mlstPictures.toArray(new String[0]));
		getContext().startActivity(intent);
	}

}
