/*
 * Two-choice switch built in code: a FrameLayout holding an inflated layout with two labels and a
 * sliding button. Every tap on the layout or on the button toggles isLeft and slides the button
 * with an animation. It then clears focus inside the optional parent view. getValue reads the
 * current choice from isLeft. The four-argument constructor toggles once with zero duration when
 * the default matches the first string, so the button starts on that side.
 */
package com.branoren.turboradio.common.view;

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

import com.branoren.turboradio.R;

/**
 * @category 自定义的CheckBox
 */
public class TRCheckBox extends FrameLayout {
    private Context context;
    private String strYes;
    private String strNo;
    private TextView tYes;
    private TextView tNo;
    /**
     * Starts true, and in that state getValue returns strNo. Each toggle flips it, so after one
     * toggle getValue returns strYes.
     */
    private boolean isLeft = true;
    private Button button;
    private View parent = null;//输入框patent

    /**
     * @param context
     * @param strYes
     * @param strNo
     * @param defaultStr
     * @param parent parent是否有焦点取决于parent用
     */
    public TRCheckBox(Context context, String strYes, String strNo, String defaultStr, View parent) {
        this(context, strYes, strNo, defaultStr);
        // Assigned after the other constructors have run, including any initial toggle. It is read
        // only when clearing focus after taps.
        this.parent = parent;
    }

    /**
     * @param context
     * @param str
     * @param str2
     */
    public TRCheckBox(Context context, String str, String str2, String defaultStr) {
        this(context, str, str2);
        Log.e("TAG", defaultStr + "---");
        // defaultStr must not be null, since equals is called on it. Any value other than str
        // keeps the initial state, in which getValue returns str2.
        if (defaultStr.equals(str)) {
            startAnimation(0L);
        }
    }

    /**
     * @param context
     * @param str
     * @param str2
     */
    public TRCheckBox(Context context, String str, String str2) {
        super(context);
        this.strYes = str;
        this.strNo = str2;
        this.context = context;

        ViewGroup checkBoxLayout = (ViewGroup) LayoutInflater
                .from(context).inflate(R.layout.tr_checkbox, null);

        this.tYes = (TextView) checkBoxLayout.findViewById(R.id.checkbox_text1);

        tYes.setText(str);

        this.tNo = (TextView) checkBoxLayout.findViewById(R.id.checkbox_text2);
        tNo.setText(str2);

        button = (Button) checkBoxLayout.findViewById(R.id.checkbox_button);
        // Listeners are attached before the inflated layout is added as this view's only child.
        clickEvent(checkBoxLayout);
        this.addView(checkBoxLayout);
    }

    /**
     * @param v 为了实现自定义控件滑动的目的
     */
    private void clickEvent(View v) {
        //实现控件点击事件
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation(500L);
                // Runs after the toggle has started, so a focused view inside parent loses focus
                // on every tap.
                clearEditTextFoucs();
            }

        });
        //实现滑动按钮滑动事件
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startAnimation(500L);
                clearEditTextFoucs();
            }

        });
    }

    /**
     * @category 点击checkbox时让EditText不获取焦点
     */
    private void clearEditTextFoucs() {
        if (parent != null) {
            // findFocus returns the focused view inside parent, or null when nothing there has
            // focus. It is called once to test and once to clear.
            if (parent.findFocus() != null) {
                parent.findFocus().clearFocus();
            }
        }
    }

    /**
     * @category 获取当前checkBox所选的值
     * @return
     */
    public String getValue() {
        return isLeft ? strNo : strYes;
    }

    /**
     * Flips isLeft before choosing the animation: leaving the left state plays choice_left, and
     * returning to it plays choice_right. The given duration replaces the resource's own: 500 ms
     * for taps, 0 for the initial default.
     */
    private void startAnimation(long animationTime) {
        Animation animation = null;
        if (isLeft) {
            isLeft = false;
            animation = AnimationUtils
                    .loadAnimation(getContext(), R.anim.choice_left);

        } else {
            isLeft = true;
            animation = AnimationUtils.loadAnimation(
                    getContext(), R.anim.choice_right);

        }
        animation.setDuration(animationTime);
        button.startAnimation(animation);
    }
}
