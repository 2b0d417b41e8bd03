/*
 * Full-screen photo screen for an array of image URLs passed as the "data" extra. onCreate hands
 * the URLs to the TRGallery activity under TRGallery.IMAGES. initContent adds one dot per URL and
 * sets a pager over NewsPhotoAdapter. Each page selection recolors the dots so only the current
 * page's dot is white.
 */
package com.branoren.turboradio.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.view.TRGallery;

public class NewsPhotoActivity extends TRActivity implements ViewPager.OnPageChangeListener{
	protected ViewPager mvpContent;
	protected ImageView[] imgDots;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView, so the layout is shown without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.news_photo);
		String[] urls = (String[])getIntent().getSerializableExtra("data");
		Intent intent = new Intent();
		intent.setClass(this, TRGallery.class);
		intent.putExtra(TRGallery.IMAGES, urls);
		startActivity(intent);
	}
	
	protected void initContent() {
		String[] urls = (String[])getIntent().getSerializableExtra("data");
		int imgCount = urls.length;
		ViewGroup gDot  = (ViewGroup)findViewById(R.id.dot);
		// The icon_margin dimension serves as both the dot's width and height and its margin on
		// every side.
		int size = (int)getResources().getDimension(R.dimen.icon_margin);
		imgDots = new ImageView[urls.length];
		for(int i = 0; i < imgCount; i++){
			imgDots[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size, size, size, size);
			gDot.addView(imgDots[i], lp);
		}
		mvpContent.setOnPageChangeListener(this);
		mvpContent.setAdapter(new NewsPhotoAdapter(urls));
		// Colors the dots once for the starting page, before any page change has happened.
		updateDot();
	}
	
	protected void updateDot(){
		int idx;
		// imgDots is null until initContent has run, so page events before that change nothing.
		if(imgDots != null){
			idx = mvpContent.getCurrentItem();
			for(int i=0; i<imgDots.length; i++){
				imgDots[i].setImageResource(i==idx?R.drawable.dot_white:R.drawable.dot_gray);
			}
		}
	}
	
	private static final float FLING_MIN_DISTANCE = 100;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		updateDot();
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
