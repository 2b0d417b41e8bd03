/*
 * Shows a five-step help tour as full-screen images in a ViewPager, with a row of dot indicators
 * that follows the selected page. onCreate stores the screen size in static fields, builds every
 * page and every dot up front, and hands the prebuilt pages to MyPagerAdapter. The page listener
 * swaps the dot drawables as pages change. The last page carries a button whose click returns
 * result code 1001 and closes the activity.
 */
package com.branoren.turboradio.init;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class InitShowHelpActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled from the default display's metrics on each onCreate and readable by other classes
	 * without an instance.
	 */
	public static int screenWidth = 0;
	public static  int screenHeigh = 0;
	ImageButton imageButton;
	int[] imgs;
	private ViewPager myViewPager;
	private ViewGroup viewGroup;
	private List<View> mListViews;
	private LayoutInflater mInflater;
	private int index ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 DisplayMetrics dm = new DisplayMetrics();
	       getWindowManager().getDefaultDisplay().getMetrics(dm);
	       screenHeigh = dm.heightPixels;
	       screenWidth = dm.widthPixels;
		// Both window changes come before setContentView, because the platform throws if
		// requestWindowFeature is called after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);	
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		viewGroup = (ViewGroup) findViewById(R.id.dot);
		// On small screens the dot row is re-anchored to the bottom center, 30 dp above the edge.
		if (isSmallDisplay()){
			android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams
		            (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		        params.gravity = android.view.Gravity.CENTER_HORIZONTAL |android.view.Gravity.BOTTOM;
		        params.bottomMargin = CommonUtil.dip2px(getApplication(), 30);
			viewGroup.setLayoutParams(params);	
		}
		mInflater = getLayoutInflater();
		mListViews = new ArrayList<View>();
		imgs = new int[]{R.drawable.step_1,R.drawable.step_2,R.drawable.step_3,R.drawable.step_4,R.drawable.step_5};
		
		
		for (int i=0;i<imgs.length;i++){
			View page = mInflater.inflate(R.layout.hotel_page_item_view, null);
			ImageView img = (ImageView) page.findViewById(R.id.img);
			ProgressBar pb = (ProgressBar) page.findViewById(R.id.progress);
			// The images are local drawables, so the page's progress spinner is hidden.
			pb.setVisibility(View.GONE);
			// Only the final page, index 4 for five images, shows the finish button and wires it
			// to onClick.
			if (i==imgs.length-1){
				imageButton = (ImageButton) page.findViewById(R.id.ini_finish_help_viwe);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(this);
			}
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageDrawable(getResources().getDrawable(imgs[i]));
			mListViews.add(page);
		}
		for(int i=0;i<imgs.length;i++) {
            ImageView img=new ImageView(this);
            // Each dot is a square twice the icon_margin dimension, with that margin on every
            // side: with a size of 8 px a dot is 16 px and takes 32 px of row width.
            int size =(int) getResources().getDimension(R.dimen.icon_margin);
            System.out.println("IniShowHelpActivity.oncreate.size:"+size+":"+i);
            android.widget.LinearLayout.LayoutParams img_param=new android.widget.LinearLayout.LayoutParams(size*2,size*2);
            img_param.setMargins(size, size, size, size);
            img.setImageResource(R.drawable.step_default);
            viewGroup.addView(img,img_param);
        }
		myViewPager.setAdapter(new MyPagerAdapter());
		// index is never assigned, so it keeps 0: the pager opens on the first page and the first
		// dot is marked.
		myViewPager.setCurrentItem(index);
		((ImageView) viewGroup.getChildAt(index)).setImageResource(R.drawable.step_point);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				// The parameter shadows the index field; every dot is reset, so only the one
				// matching the selected page shows step_point.
				for(int i=0;i<viewGroup.getChildCount();i++) {
	            	if (i==index){
	                    ((ImageView) viewGroup.getChildAt(i)).setImageResource(R.drawable.step_point);
	            	}else{
	                    ((ImageView) viewGroup.getChildAt(i)).setImageResource(R.drawable.step_default);
	            	}
	            }
				
			}
		});
	
	}

	/**
	 * Serves the prebuilt page views, and each view doubles as its own key object, so
	 * isViewFromObject is an identity check.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the view from the pager only; mListViews keeps it, so instantiateItem can re-add
		 * the same instance when the page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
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

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
              	
			}
			
		} catch (Exception ex) {
			
		}
	}
	@Override
	public void onClick(View v) {
		// Fires only from the last page's button, since that is the one view given this listener.
		setResult(1001);
		finish();
	}
	/**
	 * A display is small when its pixel area is at most 153600, so 320x480 counts as small and
	 * 480x800 (384000) does not.
	 */
	protected boolean isSmallDisplay() {
        Display display = getWindowManager().getDefaultDisplay();
        return (display.getWidth() * display.getHeight() <= 153600);
    }
}
