/*
 * Shows a five-page swipeable guide of step images, with a row of dots that marks the current
 * page. onCreate builds every page view in advance from one layout and puts a finish button on the
 * last page. A PagerAdapter adds and removes these prebuilt views as the ViewPager asks for them.
 * A page-change listener repaints the dots, and the button ends the guide with result 1001, after
 * which InitActivity continues startup.
 */
package com.bravodex.turboradio.init;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入时显示的引导页，点击最后一页的按钮结束
 */
public class InitShowHelpActivity extends Activity implements View.OnClickListener {
	/**
	 * Static fields that each onCreate overwrites with the display size in pixels.
	 */
	public static int screenWidth = 0;
	public static int screenHeigh = 0;
	// 这个是导航原点List
	private ViewGroup viewGroup;
	private ViewPager myViewPager;
	private LayoutInflater mInflater;
	private List<View> mListViews;
	// 引导页图片的集合
	int[] imgs;
	/**
	 * Never assigned here, so it stays 0 and the pager and highlighted dot start on the first
	 * page.
	 */
	private int index;
	ImageButton imageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 获取屏幕的大小 **/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigh = dm.heightPixels;
		screenWidth = dm.widthPixels;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must precede setContentView or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.viewpager);
		
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		viewGroup = (ViewGroup) findViewById(R.id.dot);
		/** 设置导航位置 **/
		if (isSmallDisplay()) {
			FrameLayout.LayoutParams mParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			mParam.bottomMargin = CommonUtil.dip2px(getApplication(), 30);
			viewGroup.setLayoutParams(mParam);
		}
		
		mInflater = getLayoutInflater();
		mListViews = new ArrayList<View>();
		imgs = new int[] { R.drawable.step_1, R.drawable.step_2,
				R.drawable.step_3, R.drawable.step_4, R.drawable.step_5};

		/** View对象添加到Viewpager中显示 **/
		for (int i = 0; i < imgs.length; i++) {
			View page = null;
			// Every page inflates the same item layout; the progress bar is hidden because the
			// images are local drawables.
			page = mInflater.inflate(
					R.layout.hotel_page_item_view, null);
			ImageView img = (ImageView) page.findViewById(R.id.img);
			final ProgressBar progress = (ProgressBar) page
					.findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			
			// Index 4 is the last of the five images, so changing the imgs array means changing
			// this index too.
			if(i==4){
				imageButton = (ImageButton) page.findViewById(R.id.ini_finish_help_viwe);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(this);
			}
			 
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageDrawable(getResources().getDrawable(imgs[i]));
			mListViews.add(page);
		}

		/** 显示导航List **/
		for (int i = 0; i < imgs.length; i++) {

			ImageView imageView = new ImageView(this);
			// The icon_margin dimension sets both the dot size (twice the value) and the margin on
			// each side; for example, 5 px gives a 10×10 dot with 5 px around it.
			int size = (int) getResources().getDimension(R.dimen.icon_margin);
			System.out.println("IniShowHelpActivity.oncreate.size:" + size
					+ ":" + i);
			LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(
					size * 2, size * 2);
			img_param.setMargins(size, size, size, size);
			imageView.setImageResource(R.drawable.step_default);
			viewGroup.addView(imageView, img_param);
		}

		myViewPager.setAdapter(new MyPagerAdapter());
		myViewPager.setCurrentItem(index);
		// Dots and pages are both built by walking imgs in order, so child i of viewGroup belongs
		// to page i.
		ImageView imageView = (ImageView) viewGroup.getChildAt(index);
		imageView.setImageResource(R.drawable.step_point);

		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {

				// Resets every dot and highlights only the selected one, so exactly one dot is
				// marked.
				for (int i = 0; i < viewGroup.getChildCount(); i++) {

					if (i == index) {
						((ImageView) viewGroup.getChildAt(i))
								.setImageResource(R.drawable.step_point);
					} else {
						((ImageView) viewGroup.getChildAt(i))
								.setImageResource(R.drawable.step_default);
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
	 * Serves the prebuilt views from mListViews instead of creating new ones, so each page keeps
	 * its view for the life of the activity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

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
			// Pager state is not saved, so the pager falls back to its defaults when restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Apart from the super call, both orientation branches are empty and exceptions are
			// swallowed, so no layout changes on rotation.
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void onClick(View v) {
		// InitActivity checks the request code rather than this value.
		setResult(1001);
		this.finish();
	}
	
	/**
	 * 判断是否为较小型手机
	 * 
	 * @return
	 */
	protected boolean isSmallDisplay() {
		Display display = getWindowManager().getDefaultDisplay();

		// Compares pixel area with 320×480 = 153600, so a 480×320 landscape display counts as
		// small while 480×800 does not.
		if (display.getWidth() * display.getHeight() <= 320 * 480) {
			return true;
		}
		return false;
	}
}
