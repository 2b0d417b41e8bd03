// Stand-in for com.unionpay.upomp.bypay.util.Utils of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.upomp.bypay.other.GlobalState;

/**
 * The plug-in's helpers.
 */
public class Utils {

	private static String packageName;

	/**
	 * The caller's package. The stand-in only keeps it: it checks no caller.
	 */
	public static void setPackageName(String name) {
		packageName = name;
	}

	/**
	 * Shows a message dialog over the plug-in's current screen.
	 */
	public static void showMessage(String title, String message) {
		new AlertDialog.Builder(GlobalState.currentActivity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the pressed key's label in the key panel; the pad's touch listener hides the panel
	 * again when the key is let go.
	 */
	public static void showKeyPanel(Button key, int type, RelativeLayout panel, TextView hint, EditText edit) {
		hint.setText(key.getText());
		panel.setVisibility(View.VISIBLE);
	}
}
