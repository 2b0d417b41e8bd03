/*
 * A MainContentView screen that inflates R.layout.lottery_index and feeds its touch events to a
 * GestureDetector that uses the view itself as the listener. Only flings are examined, and they
 * are only logged. Every other gesture callback does nothing.
 */
package com.bravodex.turboradio.lottery;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

//拼一拼主界面
public class LotteryIndex extends MainContentView implements GestureDetector.OnGestureListener{

	private GestureDetector gestureDetector = null;
	private Context mcontext = null;
	
	public LotteryIndex(MainActivity context, Intent intent) {
		super(context, intent);
		this.mcontext = context;
		// The detector only sees the events that onTouchEvent below passes to it.
		gestureDetector = new GestureDetector(this);
		
	}

	@Override
	protected int getContentView() {
		return R.layout.lottery_index;
	}
	
	@Override
	protected void initContent() {
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for the down event makes onTouchEvent consume the gesture's start, so the
		// view keeps getting the rest of the gesture and onFling can fire.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only when the horizontal distance from start to end is more than 120
		// pixels in either direction. Down at x=300 and up at x=150 gives 150 > 120 and returns
		// true; up at x=250 gives 50 and returns false. Vertical motion and velocity are ignored.
		if (e1.getX() - e2.getX() > 120) {
			Log.i("onInterceptTouchEvent", "从左往右滑动");
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
        	Log.i("onInterceptTouchEvent", "从右往左滑动");
            return true;
        }
        return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("onTouchEvent", "方法触发了");
		boolean handled = gestureDetector.onTouchEvent(event);
		Log.i("gest", handled + "");
		return handled;
	}
	
}
