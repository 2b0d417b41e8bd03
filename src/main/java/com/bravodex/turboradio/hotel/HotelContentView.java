/*
 * Abstract base for hotel screens built on MainContentView that gathers helpers shared by its
 * subclasses, which must supply initContent. It copies parallel day and price lists into
 * HotelApi's static key/value arrays, tests whether the display is small, renders a View into a
 * Drawable, maps a hotel category code to a rating string and re-decodes text through UTF-8 bytes.
 */
package com.bravodex.turboradio.hotel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class HotelContentView  extends MainContentView{
	
	public HotelContentView(MainActivity context, Intent in) {
		super(context, in);
	}

	/**
	 * Each call replaces HotelApi's shared static arrays, filling them pair by pair; valueArr is
	 * sized from priceList but filled by dayList's index, so priceList needs at least as many
	 * entries as dayList.
	 */
	protected  void paramAssignment(ArrayList<String> dayList,ArrayList<String>  priceList) {
		//接口查询参数的赋值   key:value
			HotelApi.keyArr = null;
			HotelApi.valueArr = null;
			HotelApi.keyArr = new String[dayList.size()];
			HotelApi.valueArr= new String[priceList.size()];
			for(int i=0;i<dayList.size();i++){
				HotelApi.keyArr[i] = dayList.get(i);
				HotelApi.valueArr[i]=priceList.get(i);
			}
		}

	protected boolean isSmallDisplay() {
		 Display d = main.getWindowManager().getDefaultDisplay();
		 // Compares total pixel area with 240*640 = 153600: a 320x480 display (153600) counts as
		 // small, a 480x800 display (384000) does not.
		 return d.getWidth()*d.getHeight()<=240*640;
	}

	/**
	 * view转成Drawable
	 * 
	 * @param v
	 * @return
	 */
	protected Drawable view2drawable(View v) {

		v.setDrawingCacheEnabled(true);
		// UNSPECIFIED lets the view report its natural size, and the layout call applies that size
		// before buildDrawingCache so the cached bitmap covers the whole view.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		v.buildDrawingCache();
		return new BitmapDrawable(v.getDrawingCache());
	}
	
	 //酒店类型
    protected String judgeHotelRating(int category,MainActivity main){
	     	String mhotelRating=null;
	     	// Numeric ratings get this "1" prefix, so category 76 or 1 yields "15" and 63 or 152
	     	// yields "12"; the other listed codes map to localized type names, and any unlisted
	     	// code ends as "".
	     	String flagIsChangToNumber="1";
	     	if (category==76||category==1) {//豪华
	     		mhotelRating=flagIsChangToNumber+"5";
			}else if (category==77||category==2) {//高档
				mhotelRating=flagIsChangToNumber+"4";
			}else if (category==78||category==3) {//舒适
				mhotelRating=flagIsChangToNumber+"3";
			}else if (category==63||category==152) {//经济
				mhotelRating=flagIsChangToNumber+"2";
			}else if (category==267) {//客栈
				mhotelRating=main.getResources().getString(R.string.hotel_type_inn);
			}else if (category==80) {//公寓式宾馆
				mhotelRating=main.getResources().getString(R.string.hotel_type_flat);
			}else if (category==65) {//家庭宾馆
				mhotelRating=main.getResources().getString(R.string.hotel_type_home);
			}else if (category==64) {//青年旅社
				mhotelRating=main.getResources().getString(R.string.hotel_type_youth);
			}else if (category==79) {//农家宾馆
				mhotelRating=main.getResources().getString(R.string.hotel_type_peasant_family);
			}else if (category==62) {//招待所或宿舍
				mhotelRating=main.getResources().getString(R.string.hotel_type_guesthouse);
			}else if (category==61) {//度假村
				mhotelRating=main.getResources().getString(R.string.hotel_type_holiday_village);
			}
	     	if(mhotelRating==null)mhotelRating="";
	     	return mhotelRating;
	}    
    
    //按UTF-8取字节后以默认字符集重新构造字符串
    protected String getUtfString(String temp){
    	byte[] b = null;
		try {
			// The bytes are decoded by new String(b) with the platform default charset, so the
			// result matches the input only when that default is UTF-8.
			b = temp.getBytes("UTF-8");
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new String(b);
    	
    }

	@Override
	protected abstract void initContent();
    
}
