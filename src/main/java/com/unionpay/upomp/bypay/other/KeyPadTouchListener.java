/*
 * Touch listener that opens a key panel through Utils.showKeyPanel when the finger goes down and
 * hides the panel when it lifts, using the button, panel type, panel, hint view and text field
 * fixed at construction. Any other action is left unconsumed by returning false.
 */
package com.unionpay.upomp.bypay.other;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.upomp.bypay.util.Utils;

public class KeyPadTouchListener implements View.OnTouchListener {

	private final Button button;
	private final int type;
	private final RelativeLayout panel;
	private final TextView hintView;
	private final EditText editText;

	public KeyPadTouchListener(Button button, int type, RelativeLayout panel,
			TextView hintView, EditText editText) {
		this.button = button;
		this.type = type;
		this.panel = panel;
		this.hintView = hintView;
		this.editText = editText;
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
			// 8 is View.GONE, so the panel is hidden and takes no layout space.
			panel.setVisibility(8);
			break;
		}
		return flag;
	}
}
