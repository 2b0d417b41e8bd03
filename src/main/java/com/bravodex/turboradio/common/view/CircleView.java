/*
 * Draws a row of page-indicator dots, one per page given to setPageSize, with the dot at nowPage
 * white and the rest grey; both setters use postInvalidate, so they can be called off the UI
 * thread.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

	boolean isDo = true;

	public CircleView(Context ctx) {

		super(ctx);

	}

	public CircleView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	int nowPage = 0;// 当前页

	private int pageSize = 0;

	// 外部接口
	public void setPageSize(int size) {

		this.pageSize = size;
		postInvalidate();
	}

	Canvas canvas = null;

	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		this.canvas = canvas;

		Paint paint = new Paint();

		paint.setAntiAlias(true);

		for (int i = 0; i < pageSize; i++) {

			paint.setColor(Color.parseColor("#999999"));

			if (i - nowPage == 0) {

				paint.setColor(Color.WHITE);

			}

			if (TRGallery.screenWidth > 400) {
				// The first center is (width - (n - 1) * 20) / 2, which centers the row: width 480
				// with 5 dots gives centers 200 to 280 around 240.
				canvas.drawCircle((TRGallery.screenWidth - pageSize * 20 + 20) / 2 + i * 20, 15, 4, paint);
			} else {
				canvas.drawCircle((TRGallery.screenWidth - pageSize * 15 + 15) / 2 + i * 15, 15, 3, paint);
			}

		}

	}

	public void setChangePage(int page) {

		this.nowPage = page;
		postInvalidate();

	}

}
