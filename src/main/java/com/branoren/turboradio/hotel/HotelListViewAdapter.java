/*
 * Fills hotel_list_item rows from a public, mutable list of Hotel objects, caching each row's
 * child views in a HolderView stored as the row's tag. The isMapListView flag picks between two
 * modes. In list mode it asks the container's judgeHotelRating for a string. If that string starts
 * with "1", the rest is shown as stars in a RatingBar. Any other string is shown as text in the
 * distance field. In map mode the hotel's distance is shown in metres. The owner may swap or grow
 * list; add does not notify, so callers must call notifyDataSetChanged themselves.
 */
package com.branoren.turboradio.hotel;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 酒店列表适配器
 */
public class HotelListViewAdapter extends BaseAdapter {
	private boolean isMapListView;
	private MainActivity mainActivity;
	/** 列表数据 */
	public ArrayList<Hotel> list;
	/** ListView中Item的View */
	private LayoutInflater inflater;
	/** 容器View */
	private HotelContentView hotelContentView;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	HolderView holder = null;

	public class HolderView {
		public TextView title;
		public RatingBar ratingBar;
		public TextView distance;
		public TextView address;
		public TextView price;
		public TRImageView img;
	}

	/**
	 * @param hotelContentView
	 *            目标View
	 * @param list
	 *            数据列表
	 */
	public HotelListViewAdapter(HotelContentView hotelContentView, ArrayList<Hotel> list,boolean isMapListView,MainActivity mainActivity) {
		this.hotelContentView = hotelContentView;
		this.list = list;
		this.inflater = LayoutInflater.from(mainActivity);
		this.isMapListView = isMapListView;
		this.mainActivity = mainActivity;
	}

	/** 得到列表长度 */
	public int getCount() {
		return list.size();
	}

	/** 得到列表项对象 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/** 得到列表项ID */
	public long getItemId(int position) {
		return position;
	}

	/** 增加列表项 */
	public void doNewItemsCome(List<Hotel> list) {
		// Inserts the new items at the front and notifies the adapter right away.
		this.list.addAll(0, list);
		this.notifyDataSetChanged();
	}
	
	public void add(Hotel hotel){
		list.add(hotel);
	}

	/** 填充ListView的Item */
	public View getView(int position, View convertView, ViewGroup parent) {
		Hotel hotel = list.get(position);
		String result = null;
		// A recycled row without a tag cannot supply a holder, so it is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.hotel_list_item, null);
			holder = new HolderView();
			holder.title = (TextView) convertView.findViewById(R.id.hotel_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.hotel_listview_rating_bar);
			holder.distance = (TextView) convertView.findViewById(R.id.hotel_instance);
			holder.address = (TextView) convertView.findViewById(R.id.hotel_address);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.img = (TRImageView) convertView.findViewById(R.id.hotel_list_img);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.title.setText(hotel.hotelName);
		if(!isMapListView){
			// result stays null in map mode. The two later branches test isMapListView the same
			// way, so it is only read in list mode.
			result = hotelContentView.judgeHotelRating(hotel.starRatedId, mainActivity);
			if (result.startsWith("1")) {
				if(hotelContentView.isSmallDisplay()){
					// 中低密度手机 重置rating
					holder.ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(10*hotelContentView.getResources().getDisplayMetrics().density + 0.5f)));
				}
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.ratingBar.setNumStars(5);
				holder.distance.setVisibility(View.GONE);
				holder.ratingBar.setIsIndicator(true);
			} else {
				holder.ratingBar.setVisibility(View.GONE);
				holder.distance.setVisibility(View.VISIBLE);
			}
		}else {
			holder.ratingBar.setVisibility(View.GONE);
			holder.distance.setVisibility(View.VISIBLE);
		}
		if(!isMapListView){
			if (result.startsWith("1")) {
				// The text after the leading "1" must be an integer, or parseInt throws
				// NumberFormatException. "14" gives a rating of 4.
				holder.ratingBar.setRating(Integer.parseInt(result.substring(1)));
			} else {
				holder.distance.setText(result);
			}
		}else {
			// A distance of 0 leaves the field empty; 350 is shown as "350m".
			if(hotel.distance!=0)
				holder.distance.setText(hotel.distance+"m");
			else
				holder.distance.setText("");
		}
		holder.address.setText(hotel.address);
		// U+00A5 is the yen sign, placed before the lowest price.
		holder.price.setText("\u00A5"+hotel.lowestPrice);
		holder.img.setImageURI(Uri.parse(hotel.img));
		holder.img.setScale(true);
		return convertView;
	}

}
