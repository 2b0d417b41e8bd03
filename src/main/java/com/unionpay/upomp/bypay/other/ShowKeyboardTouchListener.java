/*
 * Forces the soft keyboard up for whatever view is touched, using the activity's
 * InputMethodManager.
 */
package com.unionpay.upomp.bypay.other;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.unionpay.upomp.bypay.activity.AddCardActivity;

public class ShowKeyboardTouchListener implements View.OnTouchListener {
	final AddCardActivity activity;

	public ShowKeyboardTouchListener(AddCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		((InputMethodManager) activity.getSystemService("input_method"))
				.showSoftInput(view, 2);
		// Flag 2 is SHOW_FORCED; returning false leaves the touch to the view, so it still takes
		// focus and handles the tap.
		return false;
	}
}
