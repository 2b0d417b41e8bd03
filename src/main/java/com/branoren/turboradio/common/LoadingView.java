/*
 * Builds the loading view from a layout on first use and sizes its two logo images to the full
 * loading drawable.
 */
package com.branoren.turboradio.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.branoren.turboradio.R;

public class LoadingView {
	protected View mView;

	protected Context context;
	
	public LoadingView(Context context) {
		this.context = context;
	}

	public View getView() {
		// Inflated on the first call and reused afterwards, so initView runs only once.
		if (mView == null) {
			mView = View.inflate(context, R.layout.common_loading, null);
			initView();
		}
		return mView;
	}
	
	/**
	 * 初始化
	 */
	protected void initView(){
		final ImageView ivZero=(ImageView)mView.findViewById(R.id.logo_zero);
		final ImageView ivFull=(ImageView)mView.findViewById(R.id.logo_full);
		Drawable dFull=context.getResources().getDrawable(R.drawable.loading_full);
		int w=dFull.getIntrinsicWidth();
		int h=dFull.getIntrinsicHeight();
		// Both images take the intrinsic size of loading_full, so the two match each other.
		ivZero.getLayoutParams().width=w;
		ivZero.getLayoutParams().height=h;
		ivFull.getLayoutParams().width=w;
		ivFull.getLayoutParams().height=h;
	}
}
