/*
 * Shows one remote image full screen in a ViewPager that has a single page and a single dot
 * indicator. The URL comes from the "pic" extra. A background thread downloads and decodes it with
 * getImg, packs the bitmap, ImageView and ProgressBar into a Photo, and posts that to handler. On
 * the UI thread the handler hides the progress bar and sets the bitmap. The bitmap is null when
 * the download failed, so the spinner goes away either way.
 */
package com.branoren.turboradio.medicament;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.ticket.Photo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 药品查看图片 
 */
public class MedicinePhotos extends Activity{
	private List<View> mListViews;
	private LayoutInflater mInflater;
	private ViewGroup viewGroup;
	private float width_x;
	private String pic;
	private ViewPager myViewPager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature are applied before setContentView, because the
		// framework rejects feature requests made after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
		
		// The download runs off the UI thread. Views are touched only later, inside handler.
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap=getImg(pic);
				Message msg = handler.obtainMessage();
				Photo photo=new Photo();
				photo.bitmap=bitmap;
				photo.imageView=img;
				photo.progressBar=progressBar;
				msg.obj=photo;
				handler.sendMessage(msg);
			}
		}).start();
		
		// The single page and its dot are added before the adapter is set, so getCount is already
		// 1 when the pager first asks.
		mListViews.add(layout);
		ImageView imageView = new ImageView(this);
		// Each dot is a square of icon_margin per side, with the same margin on every side.
		int size=(int) getResources().getDimension(R.dimen.icon_margin);
		LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(
				size, size);
		img_param.setMargins(size, size, size, size);
		imageView.setImageResource(R.drawable.dot_white);
		viewGroup.addView(imageView,img_param);
		myViewPager.setAdapter(new MyPagerAdapter());
		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// The dot whose index equals the selected page turns white and all others turn
				// gray. With one page, only dot 0 exists.
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					if (i == position) {
						((ImageView) viewGroup.getChildAt(i))
								.setImageResource(R.drawable.dot_white);
					} else {
						((ImageView) viewGroup.getChildAt(i))
								.setImageResource(R.drawable.dot_gray);
					}
				}
			}
		});
	}
	

	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Only the container's child is removed; mListViews keeps the view, so instantiateItem can
		 * add it again.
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

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mListViews.get(position), 0);
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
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
	  * The Handler is created while the activity is being constructed, so it binds to that
	  * thread's Looper and handleMessage runs there.
	  */
	 Handler handler = new Handler() {  
		    @Override  
		    public void handleMessage(Message msg) {  
		        super.handleMessage(msg);  
		        Photo photo=(Photo) msg.obj; 
		        photo.progressBar.setVisibility(View.GONE);
		        photo.imageView.setImageBitmap(photo.bitmap);  
		    }  
		};
		/**
		 * 根据图片URL地址获取图片，并返回图片对象
		 */
		public Bitmap getImg(String strurl) {  
		    // Any exception during connect, read or decode yields null instead of propagating.
		    // BitmapFactory also returns null for data it cannot decode.
		    Bitmap bitmap;  
		    try {  
		        URL url = new URL(strurl);  
		        URLConnection conn = url.openConnection();  
		        conn.connect();  
		        InputStream in = conn.getInputStream();  
		        BufferedInputStream bis = new BufferedInputStream(in);  
		        bitmap = BitmapFactory.decodeStream(bis);  
		        in.close();  
		    } catch (Exception e) {  
		        bitmap = null;  
		    }  
		    return bitmap;  
		}  
		
}
