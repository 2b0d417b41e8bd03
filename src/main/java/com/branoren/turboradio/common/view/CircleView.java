/*
 * Draws one dot per page in a row, centred across TRGallery.screenWidth, with the dot at nowPage
 * in white and the others grey. Both setters use postInvalidate, so they can be called off the UI
 * thread.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View{
	boolean isDo = true;
	int nowPage = 0;
	private int pageSize = 0;
	Canvas canvas = null;
	public CircleView(Context context) {
		super(context);
	}
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setPageSize(int size){
		this.pageSize = size;
		postInvalidate();
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		Paint paint=new Paint();    
		paint.setAntiAlias(true);   
		for(int i = 0 ; i < pageSize ; i++){
			paint.setColor(Color.parseColor("#999999"));
			if(i - nowPage == 0){
				paint.setColor(Color.WHITE);
			}
			// Above 400 the dots are 20 px apart with radius 4. Example: width 480 and 5 pages put
			// the dots at 200 to 280, centred on 240.
			if(TRGallery.screenWidth>400){
				canvas.drawCircle((TRGallery.screenWidth-pageSize * 20 +20)/2 + (i * 20), 15, 4, paint);
			}else {
				canvas.drawCircle((TRGallery.screenWidth-pageSize * 15 +15)/2 + (i * 15), 15, 3, paint);
			}
			
		}
	}
	public void setChangePage(int page){
		this.nowPage = page;
		postInvalidate();
	}
}
