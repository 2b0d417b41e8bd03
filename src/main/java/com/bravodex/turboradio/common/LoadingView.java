/*
 * Wraps the shared loading layout, which is inflated on the first getView call and reused after
 * that. initView gives both logo images the intrinsic width and height of the loading_full
 * drawable, so both share one size.
 */
package com.bravodex.turboradio.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bravodex.turboradio.R;

public class LoadingView {
	/**
	 * 构造方法
	 * @param context
	 */
	public LoadingView(Context context) {
			 this.context = context;
	}
	/**
	 * context must be non-null; the view is built from it only once and the same instance is
	 * returned on every later call.
	 */
	public View getView() {
		if (mView == null) {
			mView = View.inflate(context, R.layout.common_loading, null);
			initView();
		}
		return mView;
	}
	protected void initView() {
		ImageView zeroImg = (ImageView) mView.findViewById(R.id.logo_zero);
		ImageView fullImg = (ImageView) mView.findViewById(R.id.logo_full);
		Drawable fullDrawable = context.getResources().getDrawable(R.drawable.loading_full);
		int w = fullDrawable.getIntrinsicWidth();
		int h = fullDrawable.getIntrinsicHeight();
		zeroImg.getLayoutParams().width=w;
		zeroImg.getLayoutParams().height=h;
		fullImg.getLayoutParams().width=w;
		fullImg.getLayoutParams().height=h;
	}

	protected View mView;

	protected Context context;
}
