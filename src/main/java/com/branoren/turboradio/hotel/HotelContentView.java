/*
 * Supplies shared helpers for the hotel screens, which each subclass builds in initContent. The
 * helpers fill the static key and value arrays on HotelApi, test the display size, turn a laid-out
 * view into a drawable, map a rating id to a display string, and round-trip text through UTF-8
 * bytes. The arrays on HotelApi are shared state: each call to paramAssignment replaces what the
 * last call stored.
 */
package com.branoren.turboradio.hotel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class HotelContentView extends MainContentView {
	
	public HotelContentView(MainActivity context,Intent intent) {
		super(context,intent);
	}
	
	@Override
	protected abstract void initContent();
	
	/**
	 * Copies the two lists into fresh arrays on HotelApi, index by index. values is read at each
	 * key index, so it needs at least as many entries as keys.
	 */
	protected void paramAssignment(ArrayList<String> keys,ArrayList<String> values){
		HotelApi.keyArr = null;
		HotelApi.valueArr = null;
		
		HotelApi.keyArr = new String[keys.size()];
		HotelApi.valueArr = new String[values.size()];
		for (int i = 0; i < keys.size(); i ++){
			HotelApi.keyArr[i] = keys.get(i);
			HotelApi.valueArr[i] = values.get(i);
		}	
	}
		
	/**
	 * Compares the total pixel count with 240*640 = 153600. For example, 320x480 gives 153600, so
	 * it counts as small; 480x800 gives 384000, so it does not.
	 */
	protected boolean isSmallDisplay(){
		Display display = this.main.getWindowManager().getDefaultDisplay();
		if (display.getWidth() * display.getHeight() <= 240*640){
			return true;
		}
		return false;
	}
	
	/**
	 * 将view转换成drawable
	 * @param v
	 * @return
	 */
	protected Drawable view2drawable(View v){
		v.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED lets the view take its natural size. layout must run before
        // buildDrawingCache, or the cache has no size to draw into.
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
		return new BitmapDrawable(v.getDrawingCache());
	}
	
	/**
	 * 判断酒店星级，
	 * @param ratingId
	 * @param main
	 * @return
	 */
	protected String judgeHotelRating(int ratingId ,MainActivity main){
		// Ids in the first four groups return "1" followed by a digit, so 76 or 1 gives "15" and
		// 63 or 152 gives "12". Seven ids map to string resources, and any other id gives "".
		String result = null;
		String flagIsChangToNumber = "1";
		if (ratingId == 76 ||
				ratingId == 1){
			result = flagIsChangToNumber +"5";
		} else if (ratingId == 77 ||
				ratingId == 2){
			result = flagIsChangToNumber +"4";
		} else if (ratingId == 78 ||
				ratingId == 3){
			result = flagIsChangToNumber +"3";
		} else if (ratingId == 63 ||
				ratingId == 152){
			result = flagIsChangToNumber +"2";
		} else if (ratingId == 267){
			result = main.getResources().getString(R.string.hotel_type_inn);
		} else if (ratingId == 80){
			result = main.getResources().getString(R.string.hotel_type_flat);
		} else if (ratingId == 65){
			result = main.getResources().getString(R.string.hotel_type_home);
		} else if (ratingId == 64){
			result = main.getResources().getString(R.string.hotel_type_youth);
		} else if (ratingId == 79){
			result = main.getResources().getString(R.string.hotel_type_peasant_family);
		} else if (ratingId == 62){
			result = main.getResources().getString(R.string.hotel_type_guesthouse);
		} else if (ratingId == 61){
			result = main.getResources().getString(R.string.hotel_type_holiday_village);
		}
		
		if (result == null){
			result = "";
		}
		
		return result;
	}
	
	/**
	 * 对于接口来说
	 * UTF8的中文字符串转化为UTF8  汉字也是保存为UTF8格式
	 * @param str
	 * @return
	 */
	protected String getUtfString(String str){
		// The text is encoded as UTF-8 and then decoded with the platform default charset. The
		// result matches the input only when that default is UTF-8.
		byte[] b = null;
		try {
			b = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return new String(b);//new String()默认用UTF-8编码
	}
}
