/*
 * Builds custom toast layouts, with an image beside white centred text on a slightly translucent
 * background, and limits how often they appear through one shared Toast. The overloads that take
 * only a Context and a message create the shared toast on first use, then show it only if enough
 * time has passed since the last show: 2300 ms for the small form and 3000 ms for the full-width
 * form. Both forms share lastShowTime, so each one also holds back the other. Overloads that take
 * a caller's Toast only set its view and return it without showing.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;

public class ActivityHelper {

	/**
	 * Shared by every rate-limited overload and built from whichever Context reaches it first.
	 */
	private static Toast toast = null;
	private static long lastShowTime = 0;

	/**
	 * Replaces the given toast's view with a horizontal image-then-text layout and returns that
	 * same toast unshown. The toast must be non-null, because setView is called on it.
	 */
	public static Toast getToastLinear(Context context, int imageResourceId, Toast toast, String message, boolean isFullWidth) {

		ImageView imageView = new ImageView(context.getApplicationContext());
		imageView.setBackgroundResource(imageResourceId);

		TextView textView = new TextView(context.getApplicationContext());
		textView.setTextColor(Color.WHITE);
		if(isFullWidth){
			// In full-width mode the text width is the default display width in pixels, so the
			// text is centred across the whole screen.
			WindowManager wm = (WindowManager) context.getSystemService("window");
			textView.setWidth(wm.getDefaultDisplay().getWidth());
		}
		textView.setText(message);
		textView.setPadding(5, 0, 16, 0);
		textView.setGravity(Gravity.CENTER);

		LinearLayout linearLayout = new LinearLayout(context.getApplicationContext());
		linearLayout.setBackgroundResource(R.drawable.new_blog_toast);
		linearLayout.setPadding(10, 5, 10, 5);
		// An alpha of 230 out of 255 leaves the background slightly see-through.
		linearLayout.getBackground().setAlpha(230);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(imageView);
		linearLayout.addView(textView);

		toast.setView(linearLayout);

		return toast;
	}

	public static Toast getToastLinear(Context context, Toast toast, String message) {
		return getToastLinear(context, R.drawable.songinfo_normal, toast, message, true);
	}

	public static Toast getToastLinearSmall(Context context, Toast toast, String message) {
		return getToastLinear(context, R.drawable.songinfo_normal, toast, message, false);
	}

	public static void getToastLinearSmall(Context context, String message) {
		if (toast == null) {
			toast = new Toast(context);
			toast.setDuration(2000);
		}
		// Calls inside the window are dropped, not queued. If the last show was 2000 ms ago, the
		// message is lost; at 2400 ms it shows and the timer restarts.
		if (System.currentTimeMillis() - lastShowTime > 2300) {
			getToastLinearSmall(context, toast, message).show();
			lastShowTime = System.currentTimeMillis();
		}
	}

	public static void getToastLinear(Context context, String message) {

		if (toast == null) {
			toast = new Toast(context);
			toast.setDuration(2000);
		}
		// The full form needs a 3000 ms gap. Because lastShowTime is shared, a small toast shown
		// 1000 ms earlier blocks this one.
		if (System.currentTimeMillis() - lastShowTime > 3000) {
			getToastLinear(context, toast, message).show();
			lastShowTime = System.currentTimeMillis();
		}
	}

	/**
	 * Resolves the string resource, then takes the rate-limited small path.
	 */
	public static void getToastLinearSmall(Context context, int resId) {
		getToastLinearSmall(context, context.getResources().getString(resId));
	}

}
