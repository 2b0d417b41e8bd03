/*
 * Shows a remote image through a local file cache, starting from a placeholder bitmap. setImageURI
 * maps the URI string to a file under Global.LOCAL + "img/" named by its hashCode. An existing
 * file is shown at once; otherwise doDownload fetches it on a shared worker thread. The worker
 * only records a state in mnLoadingStep and posts a delayed invalidate, and the overridden
 * invalidate() reads that state and decodes the file through internalSetImageURI. Decode failures
 * retry through the same delayed invalidate up to a limit, and an optional OnImageShow callback
 * can replace each bitmap before display.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.BitmapUtil;
import com.branoren.turboradio.common.DownloadUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView带缓存功能
 */
public class TRImageView extends ImageView {

	/**
	 * Returns the bitmap to display in place of the one passed in. It is also called with null
	 * from the download thread when a download fails and leaves no file.
	 */
	public interface OnImageShow {
		Bitmap onShow(Bitmap bm);
	}

	/**
	 * Loading states held in mnLoadingStep. INIT makes invalidate() look for the cached file,
	 * LOADING makes it decode the file, and every other state lets invalidate() fall through to a
	 * normal redraw.
	 */
	static final int STATE_BEGIN = 0;
	static final int STATE_INIT = 1;
	static final int STATE_LOADING = 2;
	static final int STATE_LOADED = 3;
	static final int STATE_ERROR = 4;

	OnImageShow mOnImageShow;
	protected String mPathRemote;
	protected String mPathLocal;
	protected float mRoundCorner;

	private boolean isScale = false;
	protected int mnLoadingStep;
	/**
	 * Counts decode exceptions since the last setImageURI; the third one stops the retries.
	 */
	protected int mnLoadError;
	protected boolean mshowLoading;
	/**
	 * Holds the scale type the caller asked for, so it can be restored after the spinner forces
	 * CENTER_INSIDE.
	 */
	protected ScaleType mScaleType;

	private Bitmap defaultMap = null;

	public void setScale(boolean isScale) {
		this.isScale = isScale;
	}

	public TRImageView(Context context) {
		this(context, null);
	}

	public TRImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TRImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Each instance decodes its own placeholder and starts in BEGIN, with no corner rounding
		// and no spinner.
		defaultMap = defaultBitmap();
		setImageBitmap(defaultMap);
		mnLoadingStep = TRImageView.STATE_BEGIN;
		mshowLoading = false;
		mRoundCorner = 0;
	}

	public Bitmap defaultBitmap() {
		return BitmapFactory.decodeResource(this.getResources(),
				R.drawable.weibo_content_loading);
	}

	public void setOnImageShow(OnImageShow onImageShow) {
		mOnImageShow = onImageShow;
	}

	public float getRoundCorner() {
		return mRoundCorner;
	}

	public void setRoundCorner(float roundCorner) {
		mRoundCorner = roundCorner;
	}

	public boolean isShowLoading() {
		return mshowLoading;
	}

	public void setShowLoading(boolean showLoading) {
		mshowLoading = showLoading;
	}

	public String getmPathRemote() {
		return this.mPathRemote;
	}
	public String getmPathLocal() {
		return this.mPathLocal;
	}

	@Override
	public void setImageURI(Uri uri) {
		// Setting the same URI string again does nothing beyond resetting the error count. A null
		// URI clears both paths and shows the placeholder.
		mnLoadError = 0;
		if (uri == null) {
			mPathRemote = null;
			mPathLocal = null;
			mnLoadingStep = TRImageView.STATE_BEGIN;
			internalSetImageURI(null);
		} else {
			String uriString = uri.toString();
			if (!uriString.equals(mPathRemote)) {
				mPathRemote = uriString;
				// The cache name depends only on the URI string, so every view given the same URI
				// reuses the same file.
				mPathLocal = Global.LOCAL + "img/"
						+ String.valueOf(uri.toString().hashCode());
				mnLoadingStep = TRImageView.STATE_INIT;
				File local = new File(mPathLocal);
				if (local.exists()) {
					mnLoadingStep = TRImageView.STATE_LOADED;
					internalSetImageURI(Uri.parse(mPathLocal));
				} else {
					doDownload();
				}
			}
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		super.setScaleType(scaleType);
	}

	protected void internalSetImageURI(Uri uri) {
		if (uri == null) {
			if ("".equals(mPathRemote) || (mPathRemote == null)
					|| (!mshowLoading)) {
				setImageBitmap(defaultMap);
			} else {
				// The current scale type is saved only when none was recorded, so it can be
				// restored once the bitmap arrives.
				if (mScaleType == null) {
					mScaleType = super.getScaleType();
				}
				super.setScaleType(ScaleType.CENTER_INSIDE);
				setImageResource(R.drawable.progress);
				Animation rotate = AnimationUtils.loadAnimation(getContext(),
						R.anim.progress);
				rotate.setInterpolator(new LinearInterpolator());
				startAnimation(rotate);
			}

		} else {
			Bitmap bmp;
			try {
				bmp = BitmapUtil.load(uri.getPath(), isScale);
				// A null decode drops back to INIT, so the invalidate posted 500 ms later
				// re-checks the file.
				if (bmp == null) {
					mnLoadingStep = TRImageView.STATE_INIT;
					this.postInvalidateDelayed(500L);
				} else {
					if (mRoundCorner != 0) {
						bmp = BitmapUtil.roundCorner(bmp, mRoundCorner);
					}
					if (mOnImageShow != null) {
						bmp = mOnImageShow.onShow(bmp);
					}

					clearAnimation();
					if (mScaleType != null) {
						super.setScaleType(mScaleType);
					}

					setImageBitmap(bmp);

					if (Log.isLoggable("turboradio", Log.VERBOSE)) {
						Log.v("turboradio", "TRImage: " + uri.getPath());
					}
				}
			} catch (Exception e) {
				// The first two exceptions set LOADING and retry after 500 ms. The third sets
				// ERROR, after which invalidate() only redraws.
				Log.e("View", e.getMessage(), e);
				mnLoadError++;
				if (mnLoadError < 3) {
					mnLoadingStep = STATE_LOADING;
					postInvalidateDelayed(500L);
				} else {
					mnLoadingStep = STATE_ERROR;
				}
			}
		}
	}

	/**
	 * Redraws through the superclass, skipping the loading logic in the overridden invalidate().
	 */
	public void refresh() {
		super.invalidate();
	}

	@Override
	public void invalidate() {

		// If the file is still missing, the placeholder or spinner is shown and a new download is
		// started.
		if (TRImageView.STATE_INIT == mnLoadingStep) {
			File local = new File(mPathLocal);
			if (local.exists()) {
				mnLoadingStep = TRImageView.STATE_LOADED;
				internalSetImageURI(Uri.parse(mPathLocal));
			} else {
				mnLoadingStep = TRImageView.STATE_BEGIN;
				internalSetImageURI(null);
				doDownload();
			}
		} else if ((TRImageView.STATE_LOADING == mnLoadingStep)
				&& (mPathLocal != null)) {
			mnLoadingStep = TRImageView.STATE_LOADED;
			internalSetImageURI(Uri.parse(mPathLocal));
		} else {
			super.invalidate();
		}
	}

	protected void doDownload() {
		File local = new File(mPathLocal);
		if (local.exists()) {
			mnLoadingStep = STATE_LOADING;
			postInvalidate();
		} else {
			// Captures the paths, so a later setImageURI that changes the fields does not change
			// what this task fetches or where it stores it.
			final String remotePath = mPathRemote;
			final String localPath = mPathLocal;
			service.execute(new Runnable() {

				@Override
				public void run() {
					try {
						DownloadUtil.download2(remotePath, localPath);
						mnLoadingStep = STATE_LOADING;
						postInvalidateDelayed(500L);
					} catch (TRException e) {
						Log.e("View", e.getMessage(), e);
						// A failed download still proceeds if a file was left at the local path.
						// Otherwise the callback receives null and the state becomes ERROR.
						File local = new File(localPath);
						if (local.exists()) {
							mnLoadingStep = STATE_LOADING;
							postInvalidateDelayed(500L);
						} else {
							if (mOnImageShow != null) {
								mOnImageShow.onShow(null);
							}
							mnLoadingStep = STATE_ERROR;
						}

					}

				}
			});

		}
	}

	/**
	 * A single thread is shared by every instance, so downloads run one at a time in submission
	 * order.
	 */
	static ExecutorService service = Executors.newFixedThreadPool(1);
}
