/*
 * Full-screen activity that shows one picture, whose URL comes from the "pic" extra, inside a
 * ViewPager with one page and one indicator dot. A worker thread downloads the bitmap with getImg
 * and posts it with its image and progress views in a Photo. The handler then hides the progress
 * bar and sets the image. The pager adapter serves the prebuilt page views from mListViews, and
 * the page listener makes the dot at the current position white and every other dot gray.
 */
package com.bravodex.turboradio.medicament;

import android.app.Activity;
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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.ticket.Photo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MedicinePhotos extends Activity {


	private float width_x;
	private ViewPager myViewPager;  
	private ViewGroup viewGroup; 
	private List<View> mListViews;
	private LayoutInflater mInflater;
	private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		width_x = Global.SIZE.x / 480;
		pic = getIntent().getStringExtra("pic");
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		viewGroup = (ViewGroup) findViewById(R.id.dot);

		mInflater = getLayoutInflater();
		mListViews = new ArrayList<View>();
		View layout = mInflater.inflate(R.layout.item_1, null);
		final ImageView img = (ImageView) layout.findViewById(R.id.img);
		final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because getImg blocks on the network; the views are
				// touched only in the handler.
				Bitmap bitmap = getImg(pic);
				Message msg = handler.obtainMessage();
				Photo photo = new Photo();
				photo.bitmap = bitmap;
				photo.imageView = img;
				photo.progressBar = progressBar;
				msg.obj = photo;
				handler.sendMessage(msg);
			}
		}).start();
		mListViews.add(layout);

		
		// One dot is added for the single page, already white because page 0 is shown first.
		ImageView imageView = new ImageView(this);
		// The same dimension is used for the dot's width, height and all four margins.
		int size = (int)getResources().getDimension(R.dimen.icon_margin);
		LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(size, size);
		img_param.setMargins(size, size, size, size);
		imageView.setImageResource(R.drawable.dot_white);
		viewGroup.addView(imageView, img_param);
		
		myViewPager.setAdapter(new MyPagerAdapter());
		myViewPager.setCurrentItem(0);
		
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < viewGroup.getChildCount(); i++) {  
					 if (i == position) {
						 ((ImageView) viewGroup.getChildAt(i)).setImageResource(R.drawable.dot_white);  
					} else {
						 ((ImageView) viewGroup.getChildAt(i)).setImageResource(R.drawable.dot_gray);  
					}
	             }  
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Photo photo = (Photo) msg.obj;
			// A failed download gives a null bitmap, so the progress bar is hidden and the image
			// is cleared.
			photo.progressBar.setVisibility(View.GONE);
			photo.imageView.setImageBitmap(photo.bitmap);
		}
	};
	
	public Bitmap getImg(String strurl) {
		Bitmap bitmap;
		try {
			URL url = new URL(strurl);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			bitmap = BitmapFactory.decodeStream(bis);
			// Any exception, such as a bad URL, a connection failure or an undecodable stream,
			// yields null instead of propagating.
			in.close();
	   } catch (Exception e) {
		   bitmap = null;
	   }
	   return bitmap;
	}

	private class MyPagerAdapter extends PagerAdapter {  
		public int getCount() {
			return mListViews.size();  
		}  

		/**
		 * The prebuilt view is its own key, which is why isViewFromObject compares by identity.
		 */
		public Object instantiateItem(View container, int position) {  
			((ViewPager) container).addView(mListViews.get(position), 0);  
			return mListViews.get(position);  
		} 

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));  
		}  

		@Override  
		public void finishUpdate(View container) {  
		}  

		@Override  
		public boolean isViewFromObject(View v, Object o) {  
			return v == o;  
		}  

		@Override  
		public void restoreState(Parcelable state, ClassLoader loader) {  
		}  

		@Override  
		public Parcelable saveState() {  
			// Returning null means the pager saves no adapter state.
			return null;  
		}  

		@Override  
		public void startUpdate(View container) {  
		}  
	}
}
