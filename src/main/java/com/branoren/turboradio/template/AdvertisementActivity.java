/*
 * Shows one advertisement passed in the intent's "data" extra: its title, its text, a picture
 * pager with page dots, and a collect button. A worker thread in initContent may refetch the
 * advertisement, checks whether it is already collected, and posts MSG_SHOW. showContent then
 * builds the views on the main thread. Collecting runs on a worker thread and posts
 * MSG_COLLECT_ALREADY to update the button, and onResume rechecks the collected state. isLoading
 * marks the time before content is shown, during which confirming a server error closes the
 * activity.
 */
package com.branoren.turboradio.template;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.AdvertisementApi;
import com.branoren.turboradio.api.ArticleApi;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.LoadingView;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.news.NewsContentPictureAdapter;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends TRActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * MSG_SHOW makes the handler call showContent; MSG_COLLECT_ALREADY switches the collect button
	 * to its collected image.
	 */
	public static final int MSG_SHOW = 100;
	private static final int MSG_COLLECT_ALREADY = 102;
	private LoadingView loadingView;
	
	protected Advertisement advertisement;
	protected boolean isCollected;
	/**
	 * Set when loading starts and cleared only when showContent runs with an advertisement; after
	 * a failed load it stays true, so onServerErrorConfirm finishes the activity.
	 */
	protected boolean isLoading;
	protected static final int BACKGROUND = 0;
	protected ViewPager mvpPicture;
	protected List<String> mlstPictures;
	private ImageButton collect;
	/**
	 * One dot per non-empty picture, dot i standing for pager page i.
	 */
	private ImageView[] imgDots;
	protected boolean isFromCollect;
	/**
	 * Starts true so the doSetTextStyle call in showContent flips it to false and the normal style
	 * shows first.
	 */
	boolean isZoom = true;
	protected Toast mToastCollection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.advertisement_detail);
		initContent();
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW :
				showContent();
				break;
			case MSG_COLLECT_ALREADY:
				// collect is null until showContent has run, so an earlier message changes nothing
				// visible; showContent reads isCollected itself.
				if(isCollected && null != collect){
					collect.setImageResource(R.drawable.collected);
				}
				break;	
			default :
				super.onHandleMessage(msg);	
		}
	}
	
	/**
	 * The loading view is added over the content on first use and only toggled afterwards.
	 */
	public void showLoadingView() {
		if (null == loadingView) {
            loadingView = new LoadingView(AdvertisementActivity.this);
            addContentView(loadingView.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        }
        loadingView.getView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Creates and adds the view too when absent, so either show or hide may be called first.
	 */
	public void hideLoadingView() {
		if (null == loadingView) {
            loadingView = new LoadingView(AdvertisementActivity.this);
            addContentView(loadingView.getView(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        }
        loadingView.getView().setVisibility(View.INVISIBLE);
	}
	
	protected void initContent() {
		advertisement = (Advertisement) getIntent().getSerializableExtra("data");
		// Opening from the collection forces a reload and later hides the collect button.
		isFromCollect = "collect".equals(getIntent().getStringExtra("from"));
		
		findViewById(R.id.news_detail_collect).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		showLoadingView();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					isLoading = true;
					boolean isUpdate = false;
					// Load the full advertisement when its main picture is missing or it was opened from the collection
					if (advertisement.main_pic == null || "".equals(advertisement.main_pic ) || isFromCollect)
					{
						advertisement = AdvertisementApi.getAdvertisement(advertisement.id);
						isUpdate = true;
					}
					
					// The collection is checked only for a logged-in user; otherwise isCollected
					// stays false.
					if(Global.hasLogin()){
						List<Advertisement> datas = CollectionApi.getDatas(3,Advertisement.class);
				        for (Advertisement item : datas) {
				            if (advertisement.id.equals(item.id)) {
				                isCollected = true;
				                break;
				            }
				        }
					}
					// A refetched advertisement is handed back as the activity result so the
					// caller can replace its copy.
					if (isUpdate) {
						Intent data = new Intent();
						data.putExtra("data", advertisement);
						setResult(RESULT_OK,data);
					}
				} catch (TRException e) {
					// Clearing the advertisement makes showContent skip all setup; because
					// isLoading stays true, confirming the error closes the screen.
					advertisement = null;
					handleServerError(e);
				}
				// MSG_SHOW is posted after both success and failure.
				handler.sendEmptyMessage(MSG_SHOW);
			}
		}).start();
	
		
	}
	
	 /**
	  * Returns true, marks the button and shows a toast when the advertisement is already
	  * collected. The one toast is reused, and a toast still showing is cancelled first so
	  * repeated calls don't queue. The message resource is formatted with an empty string
	  * argument.
	  */
	 public boolean collectAlreadyHint(){
    	//判断是否已经收藏了该推荐
    	if(isCollected && null != collect){
    			collect.setImageResource(R.drawable.collected);
    			String msg = String.format(getResources().getText(R.string.news_collect_error).toString(), "");
    			if(null == mToastCollection){
    				mToastCollection = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    			}else{
    				mToastCollection.cancel();
    				mToastCollection.setText(msg);
    				mToastCollection.setDuration(Toast.LENGTH_SHORT);
    			}
    			mToastCollection.show();	
    	  return true;
    	}
    	return false;
    }
	
	
	protected void showContent() {
		LinearLayout.LayoutParams lp ;
		if (null != advertisement) {
			isLoading = false;
			TextView title = (TextView) findViewById(R.id.news_detail_title);
			title.setText(advertisement.title);
			TextView subtitle = (TextView)findViewById(R.id.news_detail_subtitle);
			subtitle.setText(advertisement.title);
			findViewById(R.id.news_detail_line1).setVisibility(View.GONE);
			TextView content = (TextView) findViewById(R.id.news_detail_content);
			content.setText(advertisement.content);

			collect = (ImageButton) findViewById(R.id.news_detail_collect);
			if (isCollected)
					collect.setImageResource(R.drawable.collected);
			else
					collect.setImageResource(R.drawable.no_collect);
			
			mvpPicture = (ViewPager) findViewById(R.id.news_detail_pic);

			mlstPictures = new ArrayList<String>();
				
			// The icon_margin dimension serves as both the dot size and its margin on every side.
			int size = (int)getResources().getDimension(R.dimen.icon_margin);
			int picNum = 0;
			// At most six pictures in this order, main_pic then content_pic_1 to 5, skipping null
			// or empty paths; with main_pic, content_pic_1 and content_pic_4 set, picNum is 3 and
			// three dots are made.
			for (String path : new String[]{
				advertisement.main_pic, 
				advertisement.content_pic_1,
				advertisement.content_pic_2,
				advertisement.content_pic_3,
				advertisement.content_pic_4,
				advertisement.content_pic_5}) {
				if (null != path && !"".equals(path)) {
					picNum ++;
					mlstPictures.add(path);
				}
			}
			
			ViewGroup vgDots = (ViewGroup) findViewById(R.id.dot);
			imgDots = new ImageView[picNum];
			for (int i = 0; i < picNum; i++) {
				imgDots[i] = new ImageView(this);
				lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size,size, size,size);
				vgDots.addView(imgDots[i], lp);
			}
			mvpPicture.setOnPageChangeListener(this);
			mvpPicture.setAdapter(new NewsContentPictureAdapter(mlstPictures, this));
			// Called after the adapter is set so the dot for the current page, 0 at first, is
			// white.
			updateDot();
			Button btn = (Button) findViewById(R.id.news_detail_piccount);
			btn.setText(new StringBuilder().append(mlstPictures.size()).toString());
			
			ImageView ivTxtStyle = (ImageView) findViewById(R.id.news_detail_btn_style);
			ivTxtStyle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSetTextStyle();
				}
			});
			// This first call flips isZoom from true to false, so the text starts in the
			// news_content style.
			doSetTextStyle();
			
			if(this.isFromCollect) {
				findViewById(R.id.news_detail_collect).setVisibility(View.GONE);
			}
			hideLoadingView();
		}
	}
	
	protected void updateDot() {
		if(null != imgDots) {
			// The dot at the pager's current item is white and all others gray.
			int idx = mvpPicture.getCurrentItem();
			for (int i=0; i<imgDots.length; i++) {
				imgDots[i].setImageResource(i == idx ? R.drawable.dot_white :R.drawable.dot_gray);
			}
		}
	}
	
	protected void doSetTextStyle() {
		// Each call toggles between the large and normal styles, and the button image follows.
		isZoom  = !isZoom;
		TextView tview = (TextView)findViewById(R.id.news_detail_content);
		
		tview.setTextAppearance(this, (isZoom ? R.style.news_content_lardge : R.style.news_content) );
		
		ImageView iv = (ImageView) findViewById(R.id.news_detail_btn_style);
		iv.setImageResource((isZoom ? R.drawable.news_word_yes: R.drawable.news_word_not));
	}
	
	protected void doCollect(View v) {
		// Already collected: only a toast is shown and the collected image kept; no server call is
		// made.
		if(isCollected){
			if(null == mToastCollection){
				mToastCollection = Toast.makeText(this, R.string.ad_collect_error, Toast.LENGTH_SHORT);
			}else{
				mToastCollection.cancel();
				mToastCollection.setText(R.string.ad_collect_error);
				mToastCollection.setDuration(Toast.LENGTH_SHORT);
			}
			collect.setImageResource(R.drawable.collected);
			mToastCollection.show();
		}else{
			// Without a login, a dialog offers the login screen and nothing is collected.
			if(!Global.hasLogin()){
				new AlertDialog.Builder(this).setMessage(R.string.msg_login).setTitle(R.string.confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						startActivity(new Intent().setClass(AdvertisementActivity.this, LoginActivity.class));
					}						
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
			}else{
				// Set before the server calls and reset to false if either of them throws or the
				// server refuses. The calls run off the main thread.
				isCollected = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final String rs = ArticleApi.collect(advertisement.id, "2");
							// The server reply is read as a boolean; on a false reply the reply
							// text itself is shown as the toast.
							if (!JSONUtil.toBoolean(rs)) {
								isCollected = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(AdvertisementActivity.this, rs, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							// The local collection is updated only after the server accepts.
							CollectionApi.addCollection(advertisement);
							handler.sendEmptyMessage(MSG_COLLECT_ALREADY);
							doShowInfo(R.string.news_collect_ok);
						}catch (TRException e) {
							isCollected = false;
							handleServerError(e);
						}
					}
				}).start();
			}
		}
	}
	
	protected void doShowPhotos(View v) {	
		Intent intent = new Intent();
		intent.setClass(this, TRGallery.class);
		// The gallery opens at the pager's current page. mvpPicture and mlstPictures are only set
		// by showContent, so this needs content to be shown.
		intent.putExtra(TRGallery.IMAGES_INDEX, mvpPicture.getCurrentItem());
		intent.putExtra(TRGallery.IMAGES, mlstPictures.toArray(new String[0]));
		startActivity(intent);
	}

	@Override
	protected void onServerErrorConfirm(Exception ex) {
		// While still loading, confirming an error closes the screen instead of running the base
		// handling.
		if (isLoading) finish();
		else super.onServerErrorConfirm(ex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The position argument is not used; updateDot reads the current item from the pager.
		updateDot();
	}
	
	@Override
	protected void onResume() {
		if(Global.hasLogin()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// A local copy is checked so a reassignment by the loading thread does not
					// change it mid-check. A null value, as after a failed load, ends the check.
					Advertisement current = advertisement;
					if (null == current) return;
					List<Advertisement> datas = CollectionApi.getDatas(3,Advertisement.class);
			        // isCollected is recomputed from the collection on each resume; only a match
			        // posts MSG_COLLECT_ALREADY to update the button.
			        isCollected = false;
			        for (Advertisement item : datas) {
			            if (current.id.equals(item.id)) {
			                isCollected = true;
			                handler.sendEmptyMessage(MSG_COLLECT_ALREADY);
			                break;
			            }
			        }
				}
			}).start();
		}
		super.onResume();
	}
}
