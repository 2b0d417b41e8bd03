/*
 * Extends a Gallery so that the selected page, when it is a TRGalleryImageView, can be
 * pinch-zoomed, double-tap-zoomed and panned inside the screen before the gallery itself scrolls.
 * A touch listener handles two-finger scaling. A GestureDetector fed from onTouchEvent catches
 * double taps. onScroll chooses between panning the image and scrolling the gallery, and ACTION_UP
 * snaps a tall image back against the top or bottom edge. Every handler re-reads getSelectedView()
 * into the shared imageView field before using it, so the field refers to the page selected at the
 * last handled event.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class TRGalleryInternel extends Gallery {

	/**
	 * Fed each event from onTouchEvent before the Gallery handles it, so double taps are detected
	 * even when the gallery consumes the event.
	 */
	private GestureDetector gestureScanner;
	private TRGalleryImageView imageView;

	public TRGalleryInternel(Context context) {
		this(context, null);
	}

	public TRGalleryInternel(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public TRGalleryInternel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureScanner = new GestureDetector(new MySimpleGesture());
		this.setOnTouchListener(new OnTouchListener() {

			/**
			 * 两指操作触屏时，值变化基数,如果新值除于基数，大于1则放大，小于1则缩小！
			 */
			float baseValue;
			/**
			 * 按下时图片的缩放比例
			 */
			float originalScale;

			// Returning false leaves every event to the gallery as well, so pinching runs
			// alongside normal scrolling. The base distance is reset on ACTION_DOWN and captured
			// on the first two-pointer move. Each later move scales originalScale by current/base
			// distance: a base of 100 px and a current distance of 150 px give originalScale ×
			// 1.5.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = TRGalleryInternel.this.getSelectedView();
				if (view instanceof TRGalleryImageView) {
					TRGalleryInternel.this.imageView = (TRGalleryImageView) view;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						this.baseValue = 0;
						this.originalScale = TRGalleryInternel.this.imageView
								.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);
							if (this.baseValue == 0) {
								this.baseValue = value;
							} else {
								float scale = value / this.baseValue;
								// x + getX(1) equals getX(0), so the zoom centres on the first
								// pointer's position.
								TRGalleryInternel.this.imageView
										.zoomTo(this.originalScale * scale,
												x + event.getX(1), y
														+ event.getY(1));
							}
						}
					}
				}
				return false;
			}
		});

	}

	/**
	 * A double tap toggles between half of getScaleRate() and the full rate, centred on the middle
	 * of the screen. With a rate of 4, a scale of 3 drops to 2, while a scale of exactly 2 is not
	 * above half and so goes up to 4.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = TRGalleryInternel.this.getSelectedView();
			if (view instanceof TRGalleryImageView) {
				TRGalleryInternel.this.imageView = (TRGalleryImageView) view;
				if (TRGalleryInternel.this.imageView.getScale() > TRGalleryInternel.this.imageView
						.getScaleRate() / 2) {
					TRGalleryInternel.this.imageView.zoomToSmooth(
							TRGalleryInternel.this.imageView.getScaleRate() / 2,
							TRGallery.screenWidth / 2, TRGallery.screenHeight / 2);
				} else {
					TRGalleryInternel.this.imageView.zoomToSmooth(
							TRGalleryInternel.this.imageView.getScaleRate(),
							TRGallery.screenWidth / 2, TRGallery.screenHeight / 2);
				}
			}
			return true;
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns false without running the Gallery fling, so a fling adds no momentum scroll of
		// its own.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Panning applies only when the scaled image is wider or taller than the screen;
		// otherwise, or for other views, the gallery scrolls as usual. The image's left and right
		// edges come from the matrix X translation plus the scaled width.
		View view = this.getSelectedView();
		if (view instanceof TRGalleryImageView) {
			this.imageView = (TRGalleryImageView) view;
			float[] values = new float[9];
			Matrix m = this.imageView.getImageMatrix();
			m.getValues(values);
			float width = this.imageView.getScale()
					* this.imageView.getImageWidth();
			float height = this.imageView.getScale()
					* this.imageView.getImageHeight();
			if ((int) width > TRGallery.screenWidth || (int) height > TRGallery.screenHeight) {
				float left = values[(Matrix.MTRANS_X)];
				float right = left + width;
				Rect rect = new Rect();
				this.imageView.getGlobalVisibleRect(rect);
				// A positive distanceX means the finger moves left. If the page's visible
				// rectangle does not start at the screen's left edge, the gallery keeps scrolling.
				// Otherwise the image pans until its right edge comes inside the screen's right
				// edge, and then the gallery takes over.
				if (distanceX > 0F) {
					// 判断图片是否到最左边左边的向左移动
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						// 判断图片是否到显示右边是否都有空余，有则向做移动到图片刚好填充屏幕
						if (right < TRGallery.screenWidth) {
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							this.imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				} else if (distanceX < 0F) {
					// 判断图片是否到最左边右边的向右移动
					if (rect.right < TRGallery.screenWidth) {
						// This is the mirror case for a rightward drag. The gallery scrolls while
						// the page's visible right side falls short of the screen edge, or while
						// the image's left edge already lies right of zero; otherwise the image
						// pans.
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						// 判断图片是否到显示左边是否都有空余，有则向右移动到图片刚好填充屏幕
						if (left > 0) {
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							this.imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			} else {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Always returns false, whichever path handled the move.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureScanner.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = this.getSelectedView();
			if (view instanceof TRGalleryImageView) {
				this.imageView = (TRGalleryImageView) view;
				float width = this.imageView.getScale()
						* this.imageView.getImageWidth();
				float height = this.imageView.getScale()
						* this.imageView.getImageHeight();
				if ((int) width > TRGallery.screenWidth || (int) height > TRGallery.screenHeight) {
					float[] values = new float[9];
					Matrix m = this.imageView.getImageMatrix();
					m.getValues(values);
					float top = values[(Matrix.MTRANS_Y)];
					float bottom = top + height;
					// Only vertical snapping happens here. A gap above the image (top > 0) is
					// closed by moving up by top, and a gap below by moving down by screenHeight −
					// bottom, each with 200 as the duration argument. Both cannot apply together:
					// with a screen of 800 and height 1000, top −300 gives bottom 700 and a move
					// down of 100.
					if (height > TRGallery.screenHeight) {
						if (top > 0F) {
							this.imageView.postTranslateDur(-top, 200F);
						}
						Log.i("manga", "bottom:" + bottom);
						if (bottom < TRGallery.screenHeight) {
							this.imageView.postTranslateDur(TRGallery.screenHeight
									- bottom, 200F);
						}
					}
				}
			}
			break;
		}
		// The superclass still receives every event, including ACTION_UP, after the snap.
		return super.onTouchEvent(event);
	}
}
