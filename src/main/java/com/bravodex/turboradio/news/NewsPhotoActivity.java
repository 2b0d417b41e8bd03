/*
 * Opens the TRGallery activity full screen with the string array from the "data" extra, and has
 * code for a pager with one dot per image that marks the current page.
 */
package com.bravodex.turboradio.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.TRActivity;
import com.bravodex.turboradio.common.view.TRGallery;

public class NewsPhotoActivity extends TRActivity implements ViewPager.OnPageChangeListener {
	
	private static final float FLING_MIN_DISTANCE = 100;
	protected ViewPager mvpContent;
	protected ImageView[] imgDots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);       
		setContentView(R.layout.news_photo);
		
		String[] data = (String[])getIntent().getSerializableExtra("data");
		Intent intent = new Intent();
		intent.setClass(this, TRGallery.class);
		// The array is passed on as it came, under TRGallery.IMAGES.
		intent.putExtra(TRGallery.IMAGES, data);
		startActivity(intent);
	}
	
	protected void initContent() {
		String[] data = (String[])getIntent().getSerializableExtra("data");
		int imgCount = data.length;
		ViewGroup vgDots = (ViewGroup)findViewById(R.id.dot);
		int size = (int)getResources().getDimension(R.dimen.icon_margin);
		imgDots = new ImageView[data.length];
		
		// One dot per image, each icon_margin square with the same value as margin on every side.
		for (int i = 0; i < imgCount; i++) {
			imgDots[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size, size, size, size); // 两个图片的间隔
			vgDots.addView(imgDots[i], lp);
		}
		mvpContent.setOnPageChangeListener(this);
		mvpContent.setAdapter(new NewsPhotoAdapter(data));
		updateDot();
	}
	/**
	 * Marks the dot at the pager's current index white and the rest gray, and does nothing before
	 * the dots exist.
	 */
	protected void updateDot() {
		if (imgDots != null) {
			int idx = mvpContent.getCurrentItem();
			for (int i = 0; i < imgDots.length; i++) {
				imgDots[i].setImageResource(i == idx ? R.drawable.dot_white : R.drawable.dot_gray);			
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
	}

	@Override
	public void onPageSelected(int position) {		
		// Each page change repaints the dots.
		updateDot();
	}
}
