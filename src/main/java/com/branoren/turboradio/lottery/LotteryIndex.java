/*
 * Lottery page content view that inflates its layout and routes every touch it receives through a
 * GestureDetector. The only gesture it reacts to is a horizontal fling longer than 120 pixels,
 * which is logged and reported as handled. Nothing else in the page acts on a fling.
 */
package com.branoren.turboradio.lottery;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

/**
 * Lottery page. It feeds its own touch events to a GestureDetector once each and takes the
 * down, so that long horizontal flings reach onFling.
 */
public class LotteryIndex extends MainContentView implements GestureDetector.OnGestureListener {
	
	private GestureDetector gestureDetector = null;
	private Context mcontext = null;
	
	public LotteryIndex(MainActivity context, Intent intent) {
		super(context, intent);
		
		mcontext = context;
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
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		boolean result = false;
		// e1 is the down event and e2 the up event, so this is start x minus end x; for example,
		// 300 to 150 gives 150, which is above 120, so the first branch logs and returns true.
		if (e1.getX() - e2.getX() > 120) {
			Log.i("onInterceptTouchEvent", "从左往右滑动");
			result = true;
		} else if (e1.getX() - e2.getX() < -120) {
			Log.i("onInterceptTouchEvent", "从右往左滑动");
			result = true;
		}
		return result;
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
		// The result is true for the down, because onDown returns true, and for a qualifying
		// fling; scrolls and taps return false.
		boolean handled = gestureDetector.onTouchEvent(event);
		Log.i("gest", "" + handled);
		return handled;
	}
	
}
