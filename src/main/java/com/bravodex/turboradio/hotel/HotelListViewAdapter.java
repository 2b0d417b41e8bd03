/*
 * Adapter that draws hotel rows from a public, mutable list. Callers may swap the list reference
 * or append with add, then call notifyDataSetChanged. getView reuses row views through a
 * HolderView stored in each row's tag. In list mode a row shows a star rating or the text from
 * judgeHotelRating, and in map mode it shows the distance in metres.
 */
package com.bravodex.turboradio.hotel;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelListViewAdapter extends BaseAdapter {
	
	/**
	 * HotelListView assigns this field directly. getCount and getView read it on every call, so it
	 * must not be null while the adapter is bound.
	 */
	public ArrayList<Hotel> list;
	private LayoutInflater inflater;
	private HotelContentView hotelContentView;
	/**
	 * Holder of the row currently being bound. It is reassigned on each getView call.
	 */
	HolderView holder = null;
	/**
	 * Chooses between the rating or rating text of list mode and the distance text of map mode.
	 */
	private boolean isMapListView;
	private MainActivity mainActivity;

	public HotelListViewAdapter(HotelContentView hotelContentView, ArrayList<Hotel> list, boolean isMapListView, MainActivity mainActivity) {
		this.hotelContentView = hotelContentView;
		this.list = list;
		this.inflater = LayoutInflater.from(mainActivity);
		this.isMapListView = isMapListView;
		this.mainActivity = mainActivity;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The row id is simply the position.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inserts at the front and notifies the view itself, unlike add.
	 */
	public void doNewItemsCome(List<Hotel> list) {
		this.list.addAll(0, list);
		notifyDataSetChanged();
	}

	public void add(Hotel hotel) {
		this.list.add(hotel);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Hotel hotel = this.list.get(position);
		String result = null;
		
		// A recycled row is reused only if it carries a holder tag. Otherwise a new row is
		// inflated and tagged.
		if ((convertView != null) && (convertView.getTag() != null)) {
			this.holder = ((HolderView) convertView.getTag());
		} else {
			convertView = this.inflater.inflate(R.layout.hotel_list_item,null);
			this.holder = new HolderView();
			this.holder.title =  (TextView) convertView.findViewById(R.id.hotel_name);
			this.holder.ratingBar = (RatingBar) convertView.findViewById(R.id.hotel_listview_rating_bar);
			this.holder.distance = (TextView) convertView.findViewById(R.id.hotel_instance);
			this.holder.address =  (TextView) convertView.findViewById(R.id.hotel_address);
			this.holder.price = (TextView) convertView.findViewById(R.id.price);
			this.holder.img = (TRImageView) convertView.findViewById(R.id.hotel_list_img);
			convertView.setTag(this.holder);
		}

		this.holder.title.setText(hotel.hotelName);

		if (!isMapListView) {
			result = this.hotelContentView.judgeHotelRating(hotel.starRatedId,this.mainActivity);
			// A result starting with "1" means the characters after it are parsed as the star
			// count, so "14" gives 4 stars. Any other result is shown as text in the distance
			// field.
			if (result.startsWith("1")) {
				if (this.hotelContentView.isSmallDisplay()) {	 
					// The height is 10dp rounded to pixels, so density 2.0 gives 0.5 + 20 = 20.5,
					// which becomes 20px.
					this.holder.ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(0.5F + 10.0F * this.hotelContentView.getResources().getDisplayMetrics().density)));
				}
				// The rating and the distance text are never visible together.
				this.holder.ratingBar.setVisibility(View.VISIBLE);
				// Five stars, for display only, so the user cannot change the rating.
				this.holder.ratingBar.setNumStars(5);
				this.holder.distance.setVisibility(View.GONE);
				this.holder.ratingBar.setIsIndicator(true);
			} else {
				this.holder.ratingBar.setVisibility(View.GONE);
				this.holder.distance.setVisibility(View.VISIBLE);
			}
		} else {
			this.holder.ratingBar.setVisibility(View.GONE);
			this.holder.distance.setVisibility(View.VISIBLE);
		}

		// result is computed only in list mode, so this branch reads it only in that mode.
		if (!isMapListView) {
			if (result.startsWith("1")) {
				this.holder.ratingBar.setRating(Integer.parseInt(result.substring(1)));
			} else {
				this.holder.distance.setText(result);
			}
		} else if (hotel.distance != 0) {
			this.holder.distance.setText(hotel.distance + "m");
		} else {
			this.holder.distance.setText("");
		}

		this.holder.address.setText(hotel.address);
		// The lowest price is shown after a yuan sign.
		this.holder.price.setText("¥" + hotel.lowestPrice);
		this.holder.img.setImageURI(Uri.parse(hotel.img));
		this.holder.img.setScale(true);

		return convertView;
	}

	/**
	 * Holds the child views of one row, so they are found once per inflated row.
	 */
	public class HolderView {
		public TextView title;
		public TextView address;
		public TextView price;
		public TextView distance;
		public RatingBar ratingBar;
		public TRImageView img;
		public HolderView() {
		}
	}
}
