package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Picture of TRGallery drawn through a matrix so TRGalleryInternel can zoom and pan it. It starts
 * fitted and centred on the screen; getScaleRate() is twice that fit scale.
 */
public class TRGalleryImageView extends ImageView {

	/**
	 * Step of the smooth zoom and move animations in ms.
	 */
	private static final int STEP = 10;
	private static final float ZOOM_DURATION = 300F;

	private Matrix mMatrix = new Matrix();
	private float[] mValues = new float[9];
	private int mImageWidth;
	private int mImageHeight;
	private float mScaleRate = 1F;

	public TRGalleryImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Fits the bitmap into the screen size TRGallery measured and centres it.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mImageWidth = bm == null ? 0 : bm.getWidth();
		mImageHeight = bm == null ? 0 : bm.getHeight();
		mMatrix.reset();
		if (mImageWidth > 0 && mImageHeight > 0 && TRGallery.screenWidth > 0
				&& TRGallery.screenHeight > 0) {
			float fit = Math.min((float) TRGallery.screenWidth / mImageWidth,
					(float) TRGallery.screenHeight / mImageHeight);
			mScaleRate = fit * 2;
			mMatrix.postScale(fit, fit);
			center();
		}
		setImageMatrix(mMatrix);
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		return mScaleRate;
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	/**
	 * Zooms around (centerX, centerY), kept between the fit scale and twice the full zoom.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(mScaleRate / 2, Math.min(scale, mScaleRate * 2));
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		// The scale is set exactly, so getScale() compares equal to the fit after zooming out.
		mMatrix.getValues(mValues);
		mValues[Matrix.MSCALE_X] = scale;
		mValues[Matrix.MSCALE_Y] = scale;
		mMatrix.setValues(mValues);
		center();
		setImageMatrix(mMatrix);
	}

	public void zoomToSmooth(final float scale, final float centerX,
			final float centerY) {
		final float startScale = getScale();
		post(new Runnable() {
			float elapsed = 0;

			public void run() {
				elapsed = Math.min(ZOOM_DURATION, elapsed + STEP);
				zoomTo(startScale + (scale - startScale) * elapsed / ZOOM_DURATION,
						centerX, centerY);
				if (elapsed < ZOOM_DURATION) {
					postDelayed(this, STEP);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Moves the picture dy pixels down over durationMs.
	 */
	public void postTranslateDur(final float dy, final float durationMs) {
		post(new Runnable() {
			float elapsed = 0;
			float moved = 0;

			public void run() {
				elapsed = Math.min(durationMs, elapsed + STEP);
				float target = durationMs <= 0 ? dy : dy * elapsed / durationMs;
				postTranslate(0, target - moved);
				moved = target;
				if (elapsed < durationMs) {
					postDelayed(this, STEP);
				}
			}
		});
	}

	/**
	 * A side smaller than the screen is centred; a larger one is moved so no gap shows at its
	 * edges.
	 */
	private void center() {
		mMatrix.getValues(mValues);
		float width = mImageWidth * mValues[Matrix.MSCALE_X];
		float height = mImageHeight * mValues[Matrix.MSCALE_Y];
		float left = mValues[Matrix.MTRANS_X];
		float top = mValues[Matrix.MTRANS_Y];
		mMatrix.postTranslate(offset(left, width, TRGallery.screenWidth),
				offset(top, height, TRGallery.screenHeight));
	}

	private static float offset(float start, float size, int screen) {
		if (size < screen) {
			return (screen - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (start + size < screen) {
			return screen - start - size;
		}
		return 0;
	}
}
