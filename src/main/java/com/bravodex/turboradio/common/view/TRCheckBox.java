/*
 * Draws a two-option switch: a layout with two labels and a sliding button. A click on the layout
 * or on the button flips isLeft and animates the button to the other side. getValue reads the
 * chosen option from isLeft, and the optional parent lets a click also clear whatever focus is
 * inside it. The constructors chain from five to four to three arguments.
 */
package com.bravodex.turboradio.common.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;

/**
 * 自定义单选框
 */
public class TRCheckBox extends FrameLayout {
	private String strYes;
	private String strNo;
	private TextView tYes;
	private TextView tNo;
	private Button button;
	private View parent = null;
	/**
	 * 是否选中了checkbox第一个选项
	 */
	private boolean isLeft = true;
	private Context context = null;
	public TRCheckBox(Context context,String id, String id2) {
		super(context);
		strYes = id;
		strNo = id2;
		this.context = context;
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.tr_checkbox, null);
		tYes = (TextView) viewGroup.findViewById(R.id.checkbox_text1);
		tYes.setText(id);
		tNo = (TextView) viewGroup.findViewById(R.id.checkbox_text2);
		tNo.setText(id2);
		button = (Button) viewGroup.findViewById(R.id.checkbox_button);
		clickEvent(viewGroup);
		addView(viewGroup);
	}
	public TRCheckBox(Context context,String id, String id2,String defaultStr,View parent){
		this(context, id, id2,defaultStr);
		this.parent = parent;
	}
	public TRCheckBox(Context context,String id, String id2,String defaultStr){
		this(context, id, id2);
		Log.e("TAG", defaultStr+"---");
		// defaultStr must not be null. When it equals id, the switch flips at once with zero
		// duration, so getValue returns id; any other value leaves id2 selected.
		if(defaultStr.equals(id)){
			startAnimation(0);
		}
	}
	private void clickEvent(View view){
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startAnimation(500);
				clearEditTextFoucs();
			}
		});
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startAnimation(500);
				clearEditTextFoucs();
			}
		});
	}
	/**
	 * 清除编辑框焦点
	 */
	private void clearEditTextFoucs(){
		if(parent != null){
			if(parent.findFocus()!=null){
				parent.findFocus().clearFocus();
			}
		}
	}
	/**
	 * 获取选择的checkbox选项值
	 * @return
	 */
	public String getValue(){
		return isLeft ? strNo : strYes;
	}
	/**
	 * 开始动画
	 * @param time
	 */
	private void startAnimation(long time){
		// Each call toggles isLeft, using choice_left when leaving the true state and choice_right
		// when returning to it; clicks use 500 ms and construction uses 0.
		Animation ani;
		if (isLeft) {
			isLeft = false;
			ani = AnimationUtils.loadAnimation(getContext(),
					R.anim.choice_left);
		} else {
			isLeft = true;
			ani = AnimationUtils.loadAnimation(getContext(),
					R.anim.choice_right);
		}
		ani.setDuration(time);
		button.startAnimation(ani);
	}
}
