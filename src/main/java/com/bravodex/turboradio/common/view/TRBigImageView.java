/*
 * A TRImageView whose only change is the fallback bitmap; the two-argument constructor passes
 * defStyle 0 to the three-argument one.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.bravodex.turboradio.R;

/**
 * 药品详细信息中大图
 *
 */
public class TRBigImageView extends TRImageView {
    
	public TRBigImageView(Context context) {
        super(context);
    }

    public TRBigImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TRBigImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 下载中或处理失败时显示的位图
     */
    @Override
    public Bitmap defaultBitmap() {
        // Decodes the resource anew on every call, so each caller gets its own Bitmap.
        return BitmapFactory.decodeResource(getResources(),
                R.drawable.medicament_default);
    }

}
