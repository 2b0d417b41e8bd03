/*
 * TRImageView variant whose default bitmap is decoded from a drawable resource; each defaultBitmap
 * call decodes a new Bitmap.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.branoren.turboradio.R;

public class TRBigImageView extends TRImageView {

	public TRBigImageView(Context context) {
		super(context);
	}
	
	public TRBigImageView(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0, so both attribute constructors reach the same superclass
		// constructor.
		this (context, attrs, 0);
	}
 
	public TRBigImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap defaultBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.medicament_default);
	}
	
}
