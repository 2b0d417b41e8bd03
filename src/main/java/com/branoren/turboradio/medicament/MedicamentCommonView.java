/*
 * Static helpers the medicine screens call with the MainActivity as context. One shows a string
 * resource in a dialog with an info icon and an OK button that only closes it; the other hides the
 * soft keyboard.
 */
package com.branoren.turboradio.medicament;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;

/**
 * Helpers shared by the medicine screens.
 */
public class MedicamentCommonView {

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public static void alert(MainActivity main, int resId) {
		new AlertDialog.Builder(main)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(main.getResources().getString(R.string.dialog_title))
				.setPositiveButton(main.getResources().getString(R.string.ok), null)
				.setMessage(resId).show();
	}

	//收起软键盘
	public static void hideSoftware(MainActivity main, View v) {
		// v only supplies the window token the keyboard is hidden from, and flags 0 asks for no
		// special hide conditions.
		InputMethodManager imm = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
