/*
 * Frame layout that watches its own height changes. It records a reduced height in the shared
 * Global.WEIBO_HEIGHT and, after the first size change, stretches a registered FrameLayout to fill
 * itself.
 */
package com.branoren.turboradio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branoren.turboradio.common.Global;

public class TRFrameLayout extends FrameLayout {
    private FrameLayout editText = null;
    private int times = 0;

    public TRFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditText(FrameLayout editText) {
        this.editText = editText;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only heights below 75% of Global.SIZE.y count, and the smallest one is kept; -1 means
        // none has been recorded yet. Example: SIZE.y 800 gives a limit of 600. An h of 500 while
        // unset is stored, a later 450 replaces it, and 550 would leave it unchanged.
        if (h < (Global.SIZE.y - Global.SIZE.y * 0.25)) {
            if (h < Global.WEIBO_HEIGHT) {
                Global.WEIBO_HEIGHT = h;
            } else {
                if (Global.WEIBO_HEIGHT == -1) {
                    Global.WEIBO_HEIGHT = h;
                }
            }
        }
        // The first call is counted but skips the resize below; only later changes apply it, once
        // a height has been recorded.
        ++times;

        if (editText != null && Global.WEIBO_HEIGHT != -1 && times > 1) {
            editText.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

}
