package com.branoren.turboradio.news;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branoren.turboradio.common.view.TRImageView;

import java.util.List;

/**
 * One cached picture page per URL. Each page is tagged "ShowPhotos" with the owner as click
 * listener, so a tap reaches the owner's doShowPhotos(View).
 */
public class NewsContentPictureAdapter extends PagerAdapter {
	protected List<String> picUrls;
	protected View.OnClickListener owner;

	public NewsContentPictureAdapter(List<String> picUrls,
			View.OnClickListener owner) {
		this.picUrls = picUrls;
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return picUrls.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		TRImageView iv = new TRImageView(container.getContext());
		iv.setShowLoading(true);
		iv.setImageURI(Uri.parse(picUrls.get(position)));
		iv.setTag("ShowPhotos");
		iv.setOnClickListener(owner);
		((ViewPager) container).addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
