/*
 * A compound bar that inflates comment_select into itself and turns taps on its weibo and hotline
 * children into WEIBO or HOTLINE codes for one listener. With no listener set, taps are dropped.
 */
package com.bravodex.turboradio.template.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravodex.turboradio.R;

public class CommentSelectView extends LinearLayout {

	protected OnActionListener onActionListener;

	/**
	 * Action codes passed as the int argument of OnAction: WEIBO is 0, HOTLINE is 1.
	 */
	public interface OnActionListener {
		public static final int WEIBO = 0;
		public static final int HOTLINE = 1;

		public void OnAction(CommentSelectView view, int action);
	}

	public CommentSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CommentSelectView(Context context) {
		super(context);
		initView();
	}

	public void setOnActionListener(OnActionListener actionListener) {
		onActionListener = actionListener;
	}

	protected void fireAction(int action) {
		if (onActionListener != null) {
			onActionListener.OnAction(this, action);
		}
	}

	protected void initView() {
		// Inflating with this view as parent and attach set to true adds the layout as its
		// children, so the findViewById calls below find both buttons.
		ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.comment_select, this, true);

		findViewById(R.id.weibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardWeibo();
			}
		});

		findViewById(R.id.hotline).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardHotline();
			}
		});
	}

	/**
	 * Public, so callers can fire the same action a tap would.
	 */
	public void forwardWeibo() {
		fireAction(OnActionListener.WEIBO);
	}

	public void forwardHotline() {
		fireAction(OnActionListener.HOTLINE);
	}
}
