/*
 * A linear layout that inflates comment_select and turns taps on its weibo and hotline children
 * into OnAction callbacks carrying WEIBO (0) or HOTLINE (1). The forward methods can also be
 * called directly to fire the same actions.
 */
package com.branoren.turboradio.template.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.branoren.turboradio.R;

public class CommentSelectView extends LinearLayout {
	public interface OnActionListener {
		static final int WEIBO = 0;
		static final int HOTLINE = 1;
		void OnAction(CommentSelectView v,int action);
	}
	protected OnActionListener onActionListener;
	public CommentSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public CommentSelectView(Context context) {
		super(context);
		initView();
	}
	
	public void setOnActionListener(OnActionListener actionListener){
		onActionListener = actionListener;
	}
	
	/**
	 * If no listener is set, the action is dropped.
	 */
	protected void fireAction(int action){
		if(onActionListener != null) {
			onActionListener.OnAction(this, action);
		}
	}
	
	protected void initView() {
		// attachToRoot is true, so the inflated children belong to this view, which lets the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.comment_select, this, true);
		findViewById(R.id.weibo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				forwardWeibo();
			}
		});
		findViewById(R.id.hotline).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				forwardHotline();
			}
		});
	}

	public void forwardWeibo() {
		fireAction(OnActionListener.WEIBO);
	}
	
	public void forwardHotline() {
		fireAction(OnActionListener.HOTLINE);
	}
}
