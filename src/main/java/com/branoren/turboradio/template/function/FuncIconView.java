/*
 * A frame that stacks an icon image with a count label aligned to the right. setIcon stores the
 * icon and its hot flag, then redraws. doUpdate shows icon when hot and icon2 otherwise. A count
 * of 5 shows "5" and 120 shows "99+". Zero still shows "0".
 */
package com.branoren.turboradio.template.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.common.Icon;

public class FuncIconView extends FrameLayout {
	protected ImageView mivIcon;
	protected TextView mtvCount;
	protected Icon mIcon;
	protected boolean mIsHot;
	
	public FuncIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIsHot = false;
		init();
	}

	public FuncIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FuncIconView(Context context) {
		this(context, null);
	}
	
	protected void init() {
		mivIcon = new ImageView(getContext());
        addView(mivIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mtvCount = new TextView(getContext());
        addView(mtvCount, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams)mtvCount.getLayoutParams()).gravity = Gravity.RIGHT;
        mtvCount.setPadding(5, 2, 5, 5);
	}

	public Icon getIcon() {
		return mIcon;
	}

	public void setIcon(Icon icon, boolean isHot) {
		mIcon = icon;
		mIsHot = isHot;
		doUpdate();
	}
	
	protected void doUpdate() {
		// Dereferences mIcon, so it must only run after setIcon.
		mivIcon.setImageResource(mIsHot ? mIcon.icon : mIcon.icon2);
		mtvCount.setText(mIcon.getCount() > 99 ? "99+" : mIcon.getCount() + "");
	}
}
