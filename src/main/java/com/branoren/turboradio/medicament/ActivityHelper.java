/*
 * Builds toasts whose view is an icon beside white, centred text on the new_blog_toast background,
 * and shows them through one shared Toast behind a time gate. The Toast-returning overloads fill
 * in the default songinfo_normal icon and choose whether the text spans the display width. The
 * void overloads create the shared Toast lazily, rebuild its view, and show it only when enough
 * time has passed since the previous show.
 */
package com.branoren.turboradio.medicament;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;

public class ActivityHelper {
	
	/**
	 * Replaces the view of the given toast and returns that same toast; with fillParent the text
	 * view is widened to the default display's width, otherwise it wraps its text.
	 */
	public static Toast getToastLinear(Context context,int rId,Toast toast,String msg,boolean fillParent){
		ImageView iconView = new ImageView(context.getApplicationContext());
		iconView.setBackgroundResource(rId);	
		TextView toastView = new TextView(context.getApplicationContext());
		toastView.setTextColor(Color.WHITE);
		if(fillParent){
			WindowManager windowManager = (WindowManager)context.getSystemService("window"); 
			toastView.setWidth(windowManager.getDefaultDisplay().getWidth());
		}
		toastView.setText(msg);
		toastView.setPadding(5, 0, 16, 0);
		toastView.setGravity(Gravity. CENTER);
		LinearLayout toastlayout = new LinearLayout(context.getApplicationContext());
		toastlayout.setBackgroundResource(R.drawable.new_blog_toast);
		
		toastlayout.setPadding(10, 5, 10, 5);
		
		// Alpha runs from 0 to 255, so 230 leaves the background about 90 percent opaque;
		// getBackground has a drawable here because the resource was set just above.
		toastlayout.getBackground().setAlpha(230);
		
		toastlayout.setOrientation(LinearLayout.HORIZONTAL);
		toastlayout.setGravity(Gravity.CENTER);
		toastlayout.addView(iconView);
		toastlayout.addView(toastView);
		toast.setView(toastlayout);
		return toast;
	}
	public static Toast getToastLinear(Context context,Toast toast,String msg){		
		return getToastLinear(context,R.drawable.songinfo_normal,toast,msg, true);
	}
	
	public static Toast getToastLinearSmall(Context context,Toast toast,String msg){		
		return getToastLinear(context,R.drawable.songinfo_normal,toast,msg, false);
	}
	
	/**
	 * Shared by both void overloads: the Toast is created once from the first context passed and
	 * then reused, and lastShowTime gates both, so a wide toast shown at t=0 blocks a small one
	 * requested at t=2000, because 2000 is not above 2300.
	 */
	private static Toast toast = null;
	private static long lastShowTime = 0;
	
	public static void getToastLinearSmall(Context context,String msg){				
		if (toast == null) {
			toast = new Toast(context);
			toast.setDuration(2000);			
		}
		// Calls arriving within 2300 ms of the last show are dropped, not queued.
		if(System.currentTimeMillis() - lastShowTime > 2300){
			toast = ActivityHelper.getToastLinearSmall(context, toast, msg);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		}				
	}	
	
	public static void getToastLinear(Context context,String msg){				
		if (toast == null) {
			toast = new Toast(context);
			toast.setDuration(2000);			
		}
		// The wide variant waits longer, 3000 ms; the timestamp is updated only when a toast is
		// actually shown.
		if(System.currentTimeMillis() - lastShowTime > 3000){
			toast = ActivityHelper.getToastLinear(context, toast, msg);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		}				
	}
	
	/**
	 * Resolves the string resource and goes through the 2300 ms gate of the small variant.
	 */
	public static void getToastLinearSmall(Context context,int resId){				
		getToastLinearSmall(context,context.getResources().getString(resId));
	}	
			
}
