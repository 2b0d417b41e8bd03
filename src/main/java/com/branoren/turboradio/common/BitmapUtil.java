package com.branoren.turboradio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

	/**
	 * Longest side a down-sampled thumbnail keeps at least.
	 */
	private static final int THUMB_SIZE = 200;

	/**
	 * Decodes a local file at full size; null when it is missing or not an image.
	 */
	public static Bitmap load(String localPath) {
		return load(localPath, false);
	}

	/**
	 * With scale, the file is decoded at a power-of-two fraction so its longest side stays at
	 * least THUMB_SIZE: a 1600x1200 photo gives 400x300.
	 */
	public static Bitmap load(String localPath, boolean scale) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (scale) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localPath, opts);
			int size = Math.max(opts.outWidth, opts.outHeight);
			int sample = 1;
			while (size / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(localPath, opts);
	}

	/**
	 * A new bitmap of the same size whose corners are cut to the radius in pixels.
	 */
	public static Bitmap roundCorner(Bitmap bmp, float radius) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
	}

	/**
	 * Always a new bitmap of w x h, even for the same size, since callers recycle the source.
	 */
	public static Bitmap scale(Bitmap bmp, int w, int h) {
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bmp, null, new Rect(0, 0, w, h), paint);
		return output;
	}
}
