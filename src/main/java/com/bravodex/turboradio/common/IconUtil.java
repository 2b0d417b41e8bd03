/*
 * Draws an unread-count badge onto a copy of an icon bitmap. The Drawable overload unwraps a
 * BitmapDrawable and defers to the Bitmap version. That version returns the icon unchanged for
 * counts below 1, shows "99+" above 99, and draws a nine-patch bubble at the top-right corner with
 * the count in white.
 */
package com.bravodex.turboradio.common;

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

import com.bravodex.turboradio.R;

/**
 *  图标工具类
 */
public abstract class IconUtil {
	private static final int margin = 0;
	/**
	 * 在icon的右上角画上气泡，标注列表中的item数量
	 * @param icon
	 * @param count
	 * @return bitmap
	 */
	public static Bitmap addCount(Context ctx,Bitmap icon,int count){
		if(count<1){
			return icon;
		}
		String countStr;
		if(count>99){
			countStr="99+";
		}else{
			countStr=count+"";
		}
		Bitmap bmpOrg = icon;
		int wOrg = bmpOrg.getWidth();
		int hOrg=bmpOrg.getHeight();
		// A new ARGB_8888 bitmap the size of the original; margin is 0, so no extra space is
		// added.
		Bitmap bmpNew = Bitmap.createBitmap(wOrg+margin,hOrg, Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(bmpNew);
		Paint paint =new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src =new Rect(0,0,margin+wOrg,hOrg);
		canvas.drawBitmap(bmpOrg, null, src, paint);
		NinePatchDrawable numBg=(NinePatchDrawable)ctx.getResources().getDrawable(R.drawable.icon_count_bg);
		int numBgWidth=numBg.getIntrinsicWidth();
		int numBgHeight = numBg.getIntrinsicHeight();
		// The text is two thirds of the bubble height, e.g. a 24 px bubble gives 16 px text.
		int txtSize=(int)(numBgHeight*2/3);
		TextPaint paintText=new TextPaint();
		paintText.setColor(Color.WHITE);
		Rect bounds=new Rect();;
		paintText.setTextSize(txtSize);
		paintText.setTextAlign(Paint.Align.LEFT);
		paintText.getTextBounds("9",0, 1, bounds);
		int textWidth=bounds.right-bounds.left;
		// The bubble widens by one width of "9" for each character after the first, e.g. "99+"
		// adds two widths to the intrinsic width.
		int icontWidth=numBgWidth+textWidth*(countStr.length()-1);
		int icontHeight=numBgHeight;
		
		
		Rect targetNumBgRect =new Rect();
		targetNumBgRect.top=0;
		targetNumBgRect.bottom = targetNumBgRect.top+icontHeight;
		targetNumBgRect.left = wOrg-icontWidth+margin;
		targetNumBgRect.right=wOrg+margin;
		numBg.setBounds(targetNumBgRect);
		numBg.draw(canvas);
		//文本高占背景图2/3
		canvas.drawText(countStr, 0,countStr.length(), targetNumBgRect.left+txtSize/2,targetNumBgRect.top+numBgHeight/2+txtSize/2-4,paintText);
		return bmpNew;
		
	}
	/**
	 * 在icon的右上角画上气泡，标注列表中的item数量
	 * @param icon
	 * @param count
	 * @return bitmap
	 */
	public static Bitmap addCount(Context ctx,Drawable icon,int count){
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		return addCount(ctx,((BitmapDrawable)icon).getBitmap(),count);
		
	}
}
