package com.branoren.turboradio.common;

import android.content.Context;

public class CommonUtil {

	/**
	 * dip to pixels, rounded: 10 dip at density 1.5 gives 15 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
