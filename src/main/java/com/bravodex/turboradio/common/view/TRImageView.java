/*
 * An ImageView that shows a remote image through a local cache file. setImageURI maps the URI to a
 * file under Global.LOCAL + "img/". If that file exists it is shown at once; if not, a download is
 * queued on one background thread shared by all instances. The worker records progress in
 * mnLoadingStep and posts a delayed invalidate. The overridden invalidate reads that step and
 * either decodes the cached file, restarts the download or just redraws. internalSetImageURI
 * decodes the file, applies the corner rounding and the OnImageShow hook, and retries failed
 * decodes a limited number of times.
 */
package com.bravodex.turboradio.common.view;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.BitmapUtil;
import com.bravodex.turboradio.common.DownloadUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TRImageView extends ImageView {
	// Interfaces
	public interface OnImageShow{
		/**
		 * Returns the bitmap actually displayed; it is also called with null when a download fails
		 * and no file exists, and the result is then ignored.
		 */
		public Bitmap onShow(final Bitmap bitmap);
	}
	
	// Variables
	protected float mRoundCorner; 
	protected boolean mshowLoading;
	protected String mPathRemote;
	protected String mPathLocal;
	protected ImageView.ScaleType mScaleType;
	/**
	 * Counts decode exceptions since the last setImageURI; the third one ends loading in
	 * STATE_ERROR.
	 */
	protected int mnLoadError;
	/**
	 * Holds one of the STATE_ constants; it is written by the UI thread and the download thread.
	 */
	protected int mnLoadingStep;
	private boolean isScale = false;
	private Bitmap defaultMap = null;
	OnImageShow mOnImageShow;
	
	public void setScale(boolean isScale) {
		this.isScale = isScale;
	}
	
	/**
	 * A single thread shared by every instance, so downloads run one at a time in submission
	 * order.
	 */
	static ExecutorService service = Executors.newFixedThreadPool(1);
	
	static final int STATE_BEGIN = 0;
	static final int STATE_INIT = 1;
	static final int STATE_LOADING = 2;
	static final int STATE_LOADED = 3;
	static final int STATE_ERROR = 4;
	
	public TRImageView(Context context) {
		this(context, null);
	}

	public TRImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TRImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultMap =defaultBitmap();
		setImageBitmap(defaultMap);
		mnLoadingStep = STATE_BEGIN;
		mshowLoading = false;
		mRoundCorner = 0;
	}

	public Bitmap defaultBitmap()
	{
		final Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.weibo_content_loading);
		return b;
	}
	public void setOnImageShow(OnImageShow onImageShow){
		mOnImageShow=onImageShow;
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
		return mPathRemote;
	}

	public String getmPathLocal() {
		return mPathLocal;
	}

	@Override
	public void setImageURI(Uri uri) {
		mnLoadError = 0;
		if (null == uri) {
			mPathRemote = null;
			mPathLocal = null;
			mnLoadingStep = STATE_BEGIN;
			internalSetImageURI(null);
		} else {
			String path = uri.toString();
			// Passing the current URI again does nothing; a null URI clears mPathRemote, so the
			// next call reloads.
			if (!path.equals(mPathRemote)) {
				mPathRemote = path;
				// The file name is the decimal hashCode of the URI string, which can be negative,
				// for example "img/-1234".
				mPathLocal = Global.LOCAL + "img/" + uri.toString().hashCode();
				mnLoadingStep = STATE_INIT;
				if (new File(mPathLocal).exists()) {
					mnLoadingStep = STATE_LOADED;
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

	/**
	 * set image local
	 * 
	 * @param uri
	 */
	protected void internalSetImageURI(Uri uri) {
		if (null == uri) {
			// The spinner appears only with a non-empty remote path and mshowLoading on; the
			// caller's scale type is saved once so the success path can restore it.
			if (!"".equals(mPathRemote) && null != mPathRemote && mshowLoading) {
				if (null == mScaleType)
					mScaleType = super.getScaleType();

				super.setScaleType(ScaleType.CENTER_INSIDE);
				setImageResource(R.drawable.progress);
				Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.progress);
				rotate.setInterpolator(new LinearInterpolator());
				startAnimation(rotate);
			} else
				setImageBitmap(defaultMap);
		} else {
			try {
				Bitmap bmp = BitmapUtil.load(uri.getPath(), isScale);
				if (null == bmp)
				{
					// A file that decodes to null, e.g. one still being written, is read again by
					// the delayed invalidate through STATE_INIT.
					mnLoadingStep = STATE_INIT;
					postInvalidateDelayed(500); // delay to refresh
				} else {
					if (mRoundCorner != 0)
						bmp = BitmapUtil.roundCorner(bmp, mRoundCorner);
					if(mOnImageShow!=null)
						bmp=mOnImageShow.onShow(bmp);
					clearAnimation();
					if (null != mScaleType)
						super.setScaleType(mScaleType);
					setImageBitmap(bmp);
					if (Log.isLoggable("turboradio", Log.VERBOSE))
						Log.v("turboradio", "TRImage: " + uri.getPath());
				}

			} catch (Exception ex) {
				Log.e("View", ex.getMessage(), ex);
				// The first two exceptions retry after 500 ms through the STATE_LOADING branch of
				// invalidate; the third sets STATE_ERROR, after which invalidate only redraws.
				if (++mnLoadError < 3) {
					mnLoadingStep = STATE_LOADING;
					postInvalidateDelayed(500); // delay to refresh
				} else
					mnLoadingStep = STATE_ERROR;
			}
		}
	}

	/**
	 * Skips the loading state machine and redraws directly.
	 */
	public void refresh() {
		super.invalidate();
	}

	/**
	 * Refresh view
	 */
	@Override
	public void invalidate() {
		// The step is set to LOADED before decoding, so any invalidate during the load falls
		// through to a plain redraw; internalSetImageURI may set it back on failure.
		if (STATE_INIT == mnLoadingStep) {
			if (new File(mPathLocal).exists()) {
				mnLoadingStep = STATE_LOADED;
				internalSetImageURI(Uri.parse(mPathLocal));
			} else {
				mnLoadingStep = STATE_BEGIN;
				internalSetImageURI(null);
				doDownload();
			}
		} else if (STATE_LOADING == mnLoadingStep && null != mPathLocal) {
			mnLoadingStep = STATE_LOADED;
			internalSetImageURI(Uri.parse(mPathLocal));
		} else{
			super.invalidate();
		}

	}

	/**
	 * do download
	 */
	protected void doDownload() {
		// The paths are captured when the task is submitted, so the download writes to the file
		// chosen then even if setImageURI changes the fields meanwhile.
		final String file = mPathLocal;
		final String remote = mPathRemote;
		// A file already on disk skips the network; the invalidate then takes the STATE_LOADING
		// branch and decodes it.
		if (new File(file).exists()) {
			mnLoadingStep = STATE_LOADING;
			postInvalidate();
		} else
			service.execute(new Runnable() {
				@Override
				public void run() {
					try {
						DownloadUtil.download2(remote, file);
						TRImageView.this.mnLoadingStep = STATE_LOADING;
						TRImageView.this.postInvalidateDelayed(500); // delay to refresh
					} catch (TRException e) {
						Log.e("View", e.getMessage(), e);
						// A failed download still leads to a decode attempt if some file was
						// written; only a missing file ends in STATE_ERROR.
						if (new File(file).exists()) {
							TRImageView.this.mnLoadingStep = STATE_LOADING;
							TRImageView.this.postInvalidateDelayed(500); // delay to
																// refresh
						} else {
							if(mOnImageShow!=null)
								mOnImageShow.onShow(null);
							mnLoadingStep = STATE_ERROR;
						}
					}
				}
			});
	}
}
