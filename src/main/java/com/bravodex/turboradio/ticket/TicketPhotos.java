/*
 * Shows the scenic spot's images full screen in a ViewPager, with one page per image and a row of
 * dots marking the current page. Every page view is built up front in onCreate, and each one
 * starts its own thread that downloads the image with getImg. The thread hands the bitmap, the
 * image view and the progress bar to handler in a Photo, and handler hides the spinner and sets
 * the image on the UI thread. The pager opens on the "index" extra, and the page listener repaints
 * the dots.
 */
package com.bravodex.turboradio.ticket;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SceneryDetail;
import com.bravodex.turboradio.common.Global;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/****
 * 景点图片
 *
 */
public class TicketPhotos extends Activity {
	
	private ViewPager viewPager;
	private List<View> mListViews;
	private LayoutInflater mInflater;
	private SceneryDetail detial;
	private ViewGroup viewGroup;
	private int index;
	private float width_x;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch the views the download threads cannot.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Photo photo = (Photo) msg.obj;
			// A failed download gives a null bitmap, which clears the image; the spinner is hidden
			// either way.
			photo.progressBar.setVisibility(View.GONE);
			photo.imageView.setImageBitmap(photo.bitmap);
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, since Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		this.width_x = Global.SIZE.x / 480;
		
		Intent intent = getIntent();
		this.detial =(SceneryDetail) intent.getSerializableExtra("detail");
		this.index = intent.getIntExtra("index", 0);
		this.viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		this.viewGroup = (ViewGroup) findViewById(R.id.dot);
		this.mInflater = getLayoutInflater();
		this.mListViews = new ArrayList<View>();
		
		for(int i = 0;i<detial.image.size();i++){
			
			View layout =mInflater.inflate(R.layout.item_1, null);
		    final ImageView img = (ImageView) layout.findViewById(R.id.img);
			final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress);
			// Copied into a final local so the anonymous Runnable can read this loop's index.
			final int position = i;
		    new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Uses the last sizeCodes entry for the full-screen page, while the gallery
					// adapter uses the first.
					final Bitmap bitmap = getImg(detial.imageBaseUrl+detial.sizeCodes.get(detial.sizeCodes.size()-1).sizeCode+"/"+detial.image.get(position).imagePath);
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
		}
		// One dot per image, in the same order as the pages, so dot i marks page i; the dot at the
		// starting index is white.
		for(int i=0; i<detial.image.size(); i++){
			ImageView img_dot = new ImageView(TicketPhotos.this);
			int margin = (int)getResources().getDimension(R.dimen.icon_margin);
			LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(margin,margin);
			img_param.setMargins(margin, margin, margin, margin);
			if(i == index){
				img_dot.setImageResource(R.drawable.dot_white);
			}else{
				img_dot.setImageResource(R.drawable.dot_gray);
			}
			
			viewGroup.addView(img_dot, img_param);
		}
		MyPagerAdapter adapter = new MyPagerAdapter();
		this.viewPager.setAdapter(adapter);
		this.viewPager.setCurrentItem(index);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
                // Every dot is repainted, so the selected page is white and all the rest are gray.
                for(int i=0; i< viewGroup.getChildCount();i++){
                	if(i == arg0){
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
	  * Downloads and decodes one image; any exception is swallowed and null is returned, which
	  * handler then shows as an empty image.
	  */
	 public Bitmap getImg(String strurl){
	    	
	    	 //获取网络图片，参数为网络地址
	    	 Bitmap bmp = null;
	    	 try{
	    		 URL url = new URL(strurl);
	    		 URLConnection conn = url.openConnection();
	    		 conn.connect();
	    		 InputStream in = conn.getInputStream();
	    		 BufferedInputStream bis = new BufferedInputStream(in);
	    		 bmp = BitmapFactory.decodeStream(bis);
	    		 in.close();
	    		 return bmp;
	    	 }catch(Exception e){
	    		 
	    	 }
	    	 return bmp;
	     }
	
	/**
	 * Serves the prebuilt views in mListViews and uses each view as its own page key.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mListViews.get(position));
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			 ((ViewPager)container).addView(mListViews.get(position), 0);  
		     return mListViews.get(position);  
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable container, ClassLoader state) {
			
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
