/*
 * A frame that stacks an icon image with a count label and refreshes both from an Icon each time
 * setIcon is called.
 */
package com.bravodex.turboradio.template.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.common.Icon;

public class FuncIconView extends FrameLayout {
	protected ImageView mivIcon;
	protected TextView mtvCount;
	protected Icon mIcon;
	protected boolean mIsHot = false;

	public FuncIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		addView(mivIcon, -2, -2);
		mtvCount = new TextView(getContext());
		// The label is added after the image so it draws on top; its gravity is then set to RIGHT,
		// which with the frame's default top placement pins it to the top-right corner.
		addView(mtvCount, -2, -2);
		((FrameLayout.LayoutParams) mtvCount.getLayoutParams()).gravity = Gravity.RIGHT;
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
		// The hot state shows the icon resource and the normal state icon2, and setIcon must run
		// first because mIcon starts null.
		mivIcon.setImageResource(mIsHot ? mIcon.icon : mIcon.icon2);
		// Counts above 99 collapse to "99+", so 150 shows as "99+", while zero still shows "0".
		mtvCount.setText(mIcon.getCount() > 99 ? "99+" : (mIcon.getCount() + ""));
	}
}
