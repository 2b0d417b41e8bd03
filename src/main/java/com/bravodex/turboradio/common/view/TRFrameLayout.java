/*
 * Records in the shared Global.WEIBO_HEIGHT, where -1 means unknown, the smallest height seen
 * below three quarters of Global.SIZE.y. From the second size change on, once editText and that
 * height are both set, editText is reset to fill this layout.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravodex.turboradio.common.Global;

/**
 * 主要是为了拦截失去焦点时的重写flamelayout
 */
public class TRFrameLayout extends FrameLayout{
	private int times = 0;
	private FrameLayout editText = null;
	public TRFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// With Global.SIZE.y at 800 the cutoff is 600, so h 500 is recorded and h 700 is not.
		if(h < Global.SIZE.y-Global.SIZE.y*0.25){
			// 手机与软键盘适应
			if(h < Global.WEIBO_HEIGHT){
				Global.WEIBO_HEIGHT = h;
			}else if(Global.WEIBO_HEIGHT == -1){
				Global.WEIBO_HEIGHT = h;
			}
		}
		times++;
		if(editText == null || Global.WEIBO_HEIGHT == -1 || times <=1){
			// 第二次失去焦点后才真正把视图压下
			super.onSizeChanged(w, h, oldw, oldh);
			return;
		}
		editText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		super.onSizeChanged(w, h, oldw, oldh);
	}
	public void setEditText(FrameLayout editText) {
		this.editText = editText;
	}
}
