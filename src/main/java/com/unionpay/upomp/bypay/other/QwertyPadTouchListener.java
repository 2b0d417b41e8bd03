/*
 * On press this listener hands its stored button, panel type, panel, hint view and text field to
 * Utils.showKeyPanel, and on release it hides the panel. It consumes only those two actions; for
 * any other action it returns false so the view handles it.
 */
package com.unionpay.upomp.bypay.other;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.upomp.bypay.util.Utils;

public class QwertyPadTouchListener implements View.OnTouchListener {

	private final Button button;
	private final int type;
	private final RelativeLayout panel;
	private final TextView hintView;
	private final EditText editText;

	public QwertyPadTouchListener(Button button, int type,
			RelativeLayout relativelayout, TextView textview, EditText edittext) {
		this.button = button;
		this.type = type;
		panel = relativelayout;
		hintView = textview;
		editText = edittext;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		int i = motionevent.getAction();
		boolean flag = true;
		switch (i) {
		default:
			flag = false;
			break;
		case 0: // ACTION_DOWN
			Utils.showKeyPanel(button, type, panel, hintView, editText);
			break;
		case 1: // ACTION_UP
			// 8 is View.GONE, so the panel is hidden as soon as the touch ends.
			panel.setVisibility(8);
			break;
		}
		return flag;
	}
}
