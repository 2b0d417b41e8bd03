/*
 * Shows one advertisement's title, text and up to six pictures in a pager with dot indicators, and
 * lets a logged-in user add it to their collection. initContent starts a worker that refetches the
 * advertisement when it arrived without a main picture or came from the collection list. The same
 * worker checks whether it is already collected, then posts MSG_SHOW so showContent can fill the
 * views. isCollected is shared by that worker, by the recheck in onResume and by doCollect, and
 * MSG_COLLECT_ALREADY switches the collect icon once it is true. isLoading decides whether a
 * server error closes the screen or is only reported.
 */
package com.bravodex.turboradio.template;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.api.AdvertisementApi;
import com.bravodex.turboradio.api.ArticleApi;
import com.bravodex.turboradio.api.CollectionApi;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.LoadingView;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.news.NewsContentPictureAdapter;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends TRActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Posted by the loading worker whether or not loading succeeded; showContent does nothing if
	 * an error cleared the advertisement.
	 */
	public static final int MSG_SHOW = 100;
	
	protected static final int BACKGROUND = 0;
	// 收藏广告表示已经收藏了，消息id号
	private static final int MSG_COLLECT_ALREADY = 102;
	
	protected ViewPager mvpPicture;
	private ImageView[] imgDots;
		
	protected List<String> mlstPictures;
	
	protected boolean isLoading;
	
	protected boolean isCollected;
	
	protected Advertisement advertisement;
	
	/**
	 * Starts true because showContent calls doSetTextStyle once, which flips it, so the first
	 * display uses the normal news_content style.
	 */
	boolean isZoom = true;
	
	/**
	 * True when the intent's "from" extra is "collect". It forces a refetch and hides the collect
	 * button.
	 */
	protected boolean isFromCollect;
	
	private ImageButton collect;
	protected Toast mToastCollection;
	

	private LoadingView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.advertisement_detail);
		initContent();
		
	}
	
	@Override
	protected void onHandleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case MSG_SHOW:
			showContent();
			break;
		case MSG_COLLECT_ALREADY:
			if(isCollected && collect != null)
			{
				collect.setImageResource(R.drawable.collected);
			}
			break;
		default:
			super.onHandleMessage(msg);
			break;
		}
	}
	
	public void showLoadingView()
	{
		// Both show and hide create the overlay on first use, so either one may be called first.
		if(loadingView == null)
		{
			loadingView = new LoadingView(this);
			addContentView(loadingView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		loadingView.getView().setVisibility(View.VISIBLE);
	}
	public void hideLoadingView()
	{
		if(loadingView == null)
		{
			loadingView = new LoadingView(this);
			addContentView(loadingView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		loadingView.getView().setVisibility(View.INVISIBLE);
	}
	
	protected void initContent()
	{
		advertisement = (Advertisement) getIntent().getSerializableExtra("data");
		isFromCollect = "collect".equals(getIntent().getStringExtra("from"));
		
		findViewById(R.id.news_detail_collect).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		
		showLoadingView();
		
		new Thread(new Runnable(){
			public void run() 
			{
				try
				{
					// Set before any server call, so an error during loading makes
					// onServerErrorConfirm close the screen.
					isLoading = true;
					
					boolean isUpdate = false;
					
					// The advertisement from the intent is replaced by a server copy when it has
					// no main picture or was opened from the collection.
					if(advertisement.main_pic == null || "".equals(advertisement.main_pic) || isFromCollect)
					{
						advertisement = AdvertisementApi.getAdvertisement(advertisement.id);
						isUpdate = true;
					}
					
					// 检查广告是否被收藏过，收藏过，第一个图标显示已收藏状态
					if (Global.hasLogin())
					{
						// The user's collected advertisements are scanned for one with the same
						// id.
						List<Advertisement> datas = CollectionApi.getDatas(3, Advertisement.class);
						for (Advertisement item : datas)
						{
							if (advertisement.id.equals(item.id))
							{
								isCollected = true;
								break;
							}
						}
					}
					
					// Only a refetched advertisement is handed back as the result, under the same
					// "data" key it arrived with.
					if(isUpdate)
					{
						Intent data = new Intent();
						data.putExtra("data", advertisement);
						setResult(RESULT_OK, data);
					}
				}
				catch(TRException ex)
				{
					// Clearing it makes showContent skip filling the views.
					advertisement = null;
					handleServerError(ex);
				}
				handler.sendEmptyMessage(MSG_SHOW);
			} 
		}).start();
	}
	
	/**
	 * 提示广告已经收藏
	 */
	public boolean collectAlreadyHint()
	{
		// 收藏过，直接返回，并显示显示conllect图标
		if( isCollected && collect!=null)
		{
			collect.setImageResource(R.drawable.collected);
			String msg = String.format(getResources().getText(R.string.news_collect_error).toString(), "");
			// One Toast is reused; the showing one is cancelled and its text replaced, so repeated
			// taps don't queue up messages.
			if(mToastCollection == null)
			{
				mToastCollection = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			}
			else
			{
				mToastCollection.cancel();
				mToastCollection.setText(msg);
				mToastCollection.setDuration(Toast.LENGTH_SHORT);
			}
			mToastCollection.show();
			return true;
		}   
		return false;
	}
	
	protected void showContent()
	{
		if(advertisement != null)
		{
			isLoading = false;
			
			TextView titleView = (TextView)findViewById(R.id.news_detail_title);
			titleView.setText(advertisement.title);
			
			TextView subtitleView = (TextView)findViewById(R.id.news_detail_subtitle);
			subtitleView.setText(advertisement.title);
			
			findViewById(R.id.news_detail_line1).setVisibility(View.GONE);
			
			TextView contentView = (TextView)findViewById(R.id.news_detail_content);
			contentView.setText(advertisement.content);
			
			//收藏图标状态
			collect = (ImageButton) findViewById(R.id.news_detail_collect);
			if(isCollected)
			{
				collect.setImageResource(R.drawable.collected);
			}
			else
			{
				collect.setImageResource(R.drawable.no_collect);
			}
			
			//图片
			mvpPicture = (ViewPager)findViewById(R.id.news_detail_pic);
			mlstPictures = new ArrayList<String>();
			// The icon_margin dimension is used both as the dot size and as its margin on every
			// side.
			int size = (int) getResources().getDimension(R.dimen.icon_margin);
			int picNum = 0;
			String[] pics = new String[] {advertisement.main_pic, advertisement.content_pic_1, advertisement.content_pic_2, advertisement.content_pic_3, advertisement.content_pic_4, advertisement.content_pic_5};

			// Null or empty picture fields are skipped, so picNum counts only real pictures, from
			// 0 to 6. For example, a main picture plus content_pic_2 gives two pages and two dots.
			for(String path : pics)
			{
				if(path != null && !"".equals(path))
				{
					picNum++;
					mlstPictures.add(path);
				}
			}
			
			ViewGroup vgDots = (ViewGroup) findViewById(R.id.dot);
			imgDots = new ImageView[picNum];
			for(int i = 0; i < picNum; i++)
			{
				imgDots[i] = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size, size, size, size);
				vgDots.addView(imgDots[i], lp);
			}
			
			mvpPicture.setOnPageChangeListener(AdvertisementActivity.this);
			mvpPicture.setAdapter(new NewsContentPictureAdapter(mlstPictures, this));
			// Called after setAdapter so the dot for the current page, at first the first page, is
			// lit.
			updateDot();
			
			Button btn = (Button)findViewById(R.id.news_detail_piccount);
			btn.setText(mlstPictures.size()+""); // 显示图片张数
			
			ImageView ivTxtStyle = (ImageView) findViewById(R.id.news_detail_btn_style);
			ivTxtStyle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doSetTextStyle();
				}
			});
			// Applies the starting text style and icon; see isZoom.
			doSetTextStyle();
			
			if(isFromCollect)
			{
				findViewById(R.id.news_detail_collect).setVisibility(View.GONE);
			}
			
			hideLoadingView();
		}
	}
	
	protected void updateDot()
	{
		if(imgDots != null)
		{
			// Exactly one dot, the one at the pager's current index, is white; the rest are gray.
			int idx = mvpPicture.getCurrentItem();
			for(int i = 0; i < imgDots.length; i++)
			{
				imgDots[i].setImageResource(i == idx ? R.drawable.dot_white : R.drawable.dot_gray);
			}
		}
	}
	
	protected void doSetTextStyle()
	{
		isZoom = !isZoom;
		TextView tview = (TextView)findViewById(R.id.news_detail_content);
		tview.setTextAppearance(this, isZoom ? R.style.news_content_lardge : R.style.news_content);
		
		ImageView styleView = (ImageView) findViewById(R.id.news_detail_btn_style); 
		styleView.setImageResource(isZoom ? R.drawable.news_word_yes: R.drawable.news_word_not);
	}
	
	protected void doCollect(View v)
	{
		
		// An advertisement already collected only gets the hint and the collected icon, and no
		// server call is made.
		if(isCollected)
		{
			if(mToastCollection == null)
			{
				mToastCollection = Toast.makeText(this, R.string.ad_collect_error, Toast.LENGTH_SHORT);
			}
			else
			{
				mToastCollection.cancel();
				mToastCollection.setText(R.string.ad_collect_error);
				mToastCollection.setDuration(Toast.LENGTH_SHORT);
			}
			collect.setImageResource(R.drawable.collected);
			mToastCollection.show();
			return;
		}
		// Without a login, a dialog offers to open LoginActivity, and nothing is collected.
		if(!Global.hasLogin())
		{
			new AlertDialog.Builder(this)
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						startActivity(new Intent().setClass(AdvertisementActivity.this, LoginActivity.class));
					}})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}}).create().show();
		}
		else
		{
			// The flag is set before the server calls so repeated taps are refused, and it is
			// reset on failure or refusal. The calls run off the main thread.
			isCollected = true;
			new Thread(new Runnable(){
				public void run() {
					try
					{
						// The reply is read as a boolean. When it is false, the reply text itself
						// is shown as the toast.
						final String rs = ArticleApi.collect(advertisement.id, "2");
						if(!JSONUtil.toBoolean(rs))
						{
							isCollected = false;
							runOnUiThread(new Runnable(){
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
						
					}
					catch(TRException tre)
					{
						isCollected = false;
						handleServerError(tre);
					}
				}
			}).start();
		}
	}
	
	protected void doShowPhotos(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, TRGallery.class);
		// The gallery opens at the page the pager is currently showing.
		intent.putExtra(TRGallery.IMAGES_INDEX, mvpPicture.getCurrentItem());
		
		intent.putExtra(TRGallery.IMAGES, mlstPictures.toArray(new String[0]));
		startActivity(intent);
	}

	@Override
	protected void onServerErrorConfirm(Exception ex) 
	{
		// A server error while the first load is pending closes the screen. isLoading is cleared
		// only when showContent runs with a loaded advertisement.
		if(isLoading)
		{
			finish();
		}
		else
		{
			super.onServerErrorConfirm(ex);
		}
	}

	public void onPageScrollStateChanged(int state) {
		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
	}

	public void onPageSelected(int position) 
	{
		// Each page change redraws the dots so the new page's dot is lit.
		updateDot();
	}
	
	@Override
	protected void onResume() {
		// On every resume, checks again whether the advertisement is in the collection, for
		// example after returning from LoginActivity.
		if(Global.hasLogin()){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The field is read once into a local, so the loop uses one value even if the
				// loading worker replaces or clears the field meanwhile. Nothing is checked while
				// it is null.
				Advertisement current = advertisement;
				if(current == null) return;
				List<Advertisement> datas = CollectionApi.getDatas(3, Advertisement.class);
				boolean isHave = false;
				for ( Advertisement item : datas)
				{
					if(current.id.equals(item.id))
					{
						isHave = true;
						isCollected=true;
						handler.sendEmptyMessage(MSG_COLLECT_ALREADY);
						break;
					}
				}
				// Only the flag is reset here; the icon is changed only through
				// MSG_COLLECT_ALREADY when a match is found.
				if(!isHave) isCollected=false;
				
			}
		}).start();
		}
		super.onResume();
	}
	
}
