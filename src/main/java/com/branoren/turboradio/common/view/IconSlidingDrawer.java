/*
 * Sliding drawer whose first child holds a row of icons, so that taps on tagged icons go to an
 * OnFuncIconClick callback rather than being intercepted by the drawer. onFinishInflate captures
 * that child. onInterceptTouchEvent hit-tests each event against the child and then against its
 * icons. Touches outside the child, or over an untagged icon, go to the normal drawer logic. An
 * optional extra touch listener sees every intercepted event first.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

public class IconSlidingDrawer extends  SlidingDrawer {
	protected int mHandleId;  
	protected ViewGroup mViewHandle;
	protected View.OnTouchListener mTouchListenerEx;
    public IconSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scratch rectangle reused for every hit test, first for the handle and then for each icon.
	 */
	Rect frame = new Rect();
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// The first child must be a ViewGroup, or this cast throws.
    	mViewHandle = (ViewGroup) getChildAt(0);
    }
    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(mTouchListenerEx != null) {
			mTouchListenerEx.onTouch(this, event);
		}
		
		float x = event.getX();
		float y = event.getY();
		
		mViewHandle.getHitRect(frame);
		if(frame.contains((int)x, (int)y)) {
			// Shift into the handle's own coordinates, which its children's hit rects use. With
			// the handle's top at 400, a touch at y 420 becomes 20.
			x -= frame.left;
			y -= frame.top;
			
			for (int i=0; i<mViewHandle.getChildCount(); i++) {
				View iconView = mViewHandle.getChildAt(i);
				iconView.getHitRect(frame);
				if(frame.contains((int)x, (int)y)) {
					if(iconView.getTag() != null) {
						// Only ACTION_UP counts, so the callback fires once per tap, on release.
						if(mOnFuncIconClick != null && MotionEvent.ACTION_UP == event.getAction()) {
							mOnFuncIconClick.OnClick(iconView.getTag());
						}
						// For a tagged icon, the drawer does not intercept this touch, whatever
						// the action.
						return false;
					} else {
						break;  //点到非功能菜单图标
					}
				}
			} 
		}
		// Reached for touches outside the handle, touches over no icon, and touches over an
		// untagged icon.
		return super.onInterceptTouchEvent(event);
	}
 
	OnFuncIconClick mOnFuncIconClick;
	public void setmOnFuncIconClick(OnFuncIconClick onFuncIconClick) {
		this.mOnFuncIconClick = onFuncIconClick;
	}
	public void setOnTouchListenerEx(View.OnTouchListener l) {
    	mTouchListenerEx = l;
    }
    public interface OnFuncIconClick{
    	void OnClick(Object tag);
    }

}
