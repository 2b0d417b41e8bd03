/*
 * Lets taps on icons inside the drawer's handle reach a callback instead of starting the drawer's
 * own handle tracking. The first child, taken in onFinishInflate, is the handle and must be a
 * ViewGroup. onInterceptTouchEvent hit-tests a touch against the handle and then against each of
 * its children. A child with a non-null tag counts as an icon, and its tag goes to OnFuncIconClick
 * on ACTION_UP. An optional extra OnTouchListener sees every intercepted event first.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

/**
 * 处理下面功能图标区域，点击事件的专用SlidingDrawer扩展类
 * 
 */
public class IconSlidingDrawer extends SlidingDrawer {
    public interface OnFuncIconClick {
        void OnClick(Object tag);
    };

    OnFuncIconClick mOnFuncIconClick;
    protected int mHandleId;
    protected ViewGroup mViewHandle;

    /**
     * Scratch rectangle reused by each hit test, first for the handle and then for each child, so
     * its content only means something right after getHitRect.
     */
    Rect frame = new Rect();

    protected OnTouchListener mTouchListenerEx;

    public IconSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewHandle = (ViewGroup) this.getChildAt(0);
    }

    public void setmOnFuncIconClick(OnFuncIconClick mOnFuncIconClick) {
        this.mOnFuncIconClick = mOnFuncIconClick;
    }

    public void setOnTouchListenerEx(OnTouchListener mTouchListenerEx) {
        this.mTouchListenerEx = mTouchListenerEx;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTouchListenerEx != null) {
            mTouchListenerEx.onTouch(this, event);
        }

        float x = event.getX();
        float y = event.getY();
        mViewHandle.getHitRect(frame);

        if (frame.contains((int) x, (int) y)) {
            // Child hit rects are relative to the handle, so the point is shifted: with the handle
            // at left 0, top 400, a touch at (120, 430) becomes (120, 30).
            x -= frame.left;
            y -= frame.top;

            View iconView;
            for (int i = 0; i < mViewHandle.getChildCount(); i++) {
                iconView = mViewHandle.getChildAt(i);
                iconView.getHitRect(frame);

                if (frame.contains((int) x, (int) y)) {
                    if (iconView.getTag() != null) {
                        if (null != mOnFuncIconClick
                                && MotionEvent.ACTION_UP == event.getAction()) {
                            mOnFuncIconClick.OnClick(iconView.getTag());
                        }
                        // Skipping super means the drawer does not intercept any action that lands
                        // on a tagged icon, not only ACTION_UP.
                        return false;
                    }
                    break;
                }
            }

        }

        return super.onInterceptTouchEvent(event);
    }
}
