/*
 * Draws a count badge in the top-right corner of an icon bitmap. The Drawable overload unwraps a
 * BitmapDrawable and calls the Bitmap version. That version copies the icon onto a new canvas,
 * widens a nine-patch background to fit the digits, and writes the number in white.
 */
package com.branoren.turboradio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;

import com.branoren.turboradio.R;

/**
 * 程序图标操作，如生成提示信息的串。
 * 
 */
public abstract class IconUtil {
	/**
	 * 图标和提示信息的空隙
	 */
	private final static int margin = 0;

	/**
	 * 在图标上增加提示信息
	 * 
	 * @param context
	 * @param icon
	 *            原图标
	 * @param count
	 *            提示的数值
	 * @return
	 */
	public static Bitmap addCount(Context context, Bitmap icon, int count) {
		// A zero or negative count returns the original bitmap unchanged, so callers may get back
		// the same object they passed in.
		if (count < 1)
			return icon;
		String sCount = null;
		// Counts above 99 show as "99+", which keeps the badge to at most three characters.
		if (count > 99) {
			sCount = "99+";
		}else{
			sCount = count+"";
		}
		Bitmap bitmap = icon;

		int iconWidth = bitmap.getWidth();
		int iconHeight = bitmap.getHeight();

		// Canvas setup
		Bitmap resultBitmap = Bitmap.createBitmap(iconWidth+margin,
				iconHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, iconWidth+margin, iconHeight);

		canvas.drawBitmap(bitmap, null, src, paint);

		NinePatchDrawable numBg = (NinePatchDrawable) context.getResources()
				.getDrawable(R.drawable.icon_count_bg);
		int numBgWidth = numBg.getIntrinsicWidth();
		int numBgHeight = numBg.getIntrinsicHeight();

		// Text size is two thirds of the badge height.
		int numTextHeigth = numBgHeight*2/3;
		
		TextPaint paintText = new TextPaint();
		paintText.setColor(Color.WHITE);

		// Get the right height of the text.
		Rect boundsText = new Rect();
		paintText.setTextSize(numTextHeigth);
		paintText.setTextAlign(Paint.Align.LEFT);
		paintText.getTextBounds("9", 0, 1, boundsText);

		// The badge needs to be wide enough for the number.
		int newNumBgWidth = numBgWidth + (boundsText.right - boundsText.left)
				* (sCount.length() - 1);

		Rect targetNumBgRect = new Rect();
		targetNumBgRect.top = 0;
		targetNumBgRect.bottom = numBgHeight+margin;
		// The badge is right-aligned to the icon and grows leftwards by one digit width per extra
		// character: with an intrinsic width of 30 and a digit width of 10, "5", "12" and "99+"
		// get widths of 30, 40 and 50.
		targetNumBgRect.left = iconWidth - newNumBgWidth+margin;
		targetNumBgRect.right = iconWidth+margin;
		numBg.setBounds(targetNumBgRect);
		numBg.draw(canvas);

		// Draw the number inside the badge.
		canvas.drawText(sCount, 0, sCount.length(), targetNumBgRect.left
				+ numTextHeigth / 2, targetNumBgRect.top + numBgHeight / 2
				+ numTextHeigth / 2-4, paintText);

		return resultBitmap;
	}

	/**
	 * 在图标上增加提示信息
	 * 
	 * @param context
	 * @param icon
	 *            原图标
	 * @param count
	 *            提示的数值
	 * @return
	 */
	public static Bitmap addCount(Context context, Drawable icon, int count) {
		// Only a BitmapDrawable is accepted; any other Drawable type fails the cast with
		// ClassCastException.
		return addCount(context, ((BitmapDrawable)icon).getBitmap(), count);
	}
}
