/*
 * Shows a scenery's images full screen in a swipeable pager, starting at the index passed in the
 * intent, with a row of dots marking the current page. onCreate builds one page per image and
 * starts a download thread for each. Each thread posts its decoded bitmap to handler, which hides
 * that page's progress bar and sets the image on the main thread. The pages are kept in
 * mListViews, the adapter adds and removes those same views, and the page listener recolors the
 * dots.
 */
package com.branoren.turboradio.ticket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SceneryDetail;
import com.branoren.turboradio.common.Global;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class TicketPhotos extends Activity {
	private ViewPager viewPager;
	private int index;
	private LayoutInflater mInflater;
	private List<View> mListViews;
	private ViewGroup viewGroup;
	private float width_x;
	private SceneryDetail detial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features have to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		width_x = Global.SIZE.x/480;
		Intent intent = getIntent();
		detial = (SceneryDetail) intent.getSerializableExtra("detail");
		index = intent.getIntExtra("index", 0);
		viewPager= (ViewPager) findViewById(R.id.viewpagerLayout);
		viewGroup = (ViewGroup) findViewById(R.id.dot);
		mInflater = getLayoutInflater();
		mListViews = new ArrayList<View>();
		for(int i=0;i<detial.image.size();i++){
			View view = mInflater.inflate(R.layout.item_1, null);
			final ImageView img = (ImageView) view.findViewById(R.id.img);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
			// Captures the loop index for the thread. The URL uses the last entry of sizeCodes,
			// whereas the gallery thumbnails use the first.
			final int position = i;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = getImg(detial.imageBaseUrl+detial.sizeCodes.get(detial.sizeCodes.size()-1).sizeCode+"/"+detial.image.get(position).imagePath);
					Message msg = handler.obtainMessage();
					Photo photo = new Photo();
					photo.bitmap = bitmap;
					photo.imageView = img;
					photo.progressBar = progressBar;
					msg.obj = photo;
					handler.sendMessage(msg);
				}
			}).start();
			mListViews.add(view);
		}
		// Adds one dot per image, with the dot at the start index white; onPageSelected later
		// keeps exactly one white dot, matching the selected page.
		for(int i=0;i<detial.image.size();i++){
			ImageView imageView = new ImageView(this);
			int margins = (int) getResources().getDimension(R.dimen.icon_margin);
			LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(margins, margins);
			img_param.setMargins(margins, margins, margins, margins);
			if(i == index){
				imageView.setImageResource(R.drawable.dot_white);
			}else{
				imageView.setImageResource(R.drawable.dot_gray);
			}
			viewGroup.addView(imageView, img_param);
		}
		MyPagerAdapter adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				int count = viewGroup.getChildCount();
				for(int i=0;i<count;i++){
					if(i == position){
						((ImageView)viewGroup.getChildAt(i)).setImageResource(R.drawable.dot_white);
					}else{
						((ImageView)viewGroup.getChildAt(i)).setImageResource(R.drawable.dot_gray);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * Runs on the main thread. A failed download delivers a null bitmap, which leaves the page
	 * without an image but still hides its progress bar.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Photo photo = (Photo) msg.obj;
			photo.progressBar.setVisibility(View.GONE);
			photo.imageView.setImageBitmap(photo.bitmap);
		};
	};
	
	private class MyPagerAdapter extends PagerAdapter{

		/**
		 * Only detaches the view. It stays in mListViews and is added again when the page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the prebuilt page and returns the view itself as the key, which isViewFromObject
		 * then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
	
	/**
	 * Blocking download and decode, called from the worker threads in onCreate. Any exception, or
	 * a stream that cannot be decoded, gives null.
	 */
	public Bitmap getImg(String strurl){
		Bitmap bitmap = null;
		try {

			URL url = new URL(strurl);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in;
			in = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);

			bitmap = BitmapFactory.decodeStream(bis);

			in.close();
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
