/*
 * Feeds a list view with rows of one of two kinds, fixed when the adapter is built. With
 * whichTitle "one" each row is a HotelOrderRoom from detail.listRoom, and with "two" each row is a
 * HotelOrderTrafficInfo from detail.listTrafficInfo. getView inflates one shared item layout for
 * both kinds, hides the sections the mode does not use, and keeps the mode's views in a ViewHolder
 * stored as the row's tag. Room rows carry a booking button that copies the room into the shared
 * hotelOrderInfo, puts it in the shared intent and opens HotelOrderGuestRegister. Traffic rows
 * only display text.
 */
package com.bravodex.turboradio.hotel;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelDetail;
import com.bravodex.turboradio.api.HotelOrderRoom;
import com.bravodex.turboradio.api.HotelOrderTrafficInfo;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;

public class HotelOrderDetailListViewAdapter extends BaseAdapter {

    /**
     * Mode keys compared with whichTitle. getView also compares against the literal "one", so
     * HOUSE_TYPE must keep that value.
     */
    private final String HOUSE_TYPE = "one";
    private final String TRAFFIC_LOCATION = "two";
    private MainActivity main;
    /**
     * Untyped so that it can hold either row type, and getView casts each element by mode. For a
     * whichTitle that matches neither key, it stays null.
     */
    public ArrayList list;
    private HotelDetail detail;
    private Intent intent;
    /**
     * Section containers of the row layout; they are reassigned on each inflation and used only to
     * set visibility there, so they do not belong to any particular row.
     */
    LinearLayout llTitleOneOne;
    LinearLayout llTitleOneTwo;
    LinearLayout llTitleTwoOne;
    LinearLayout llTitleTwoTwo;
    LinearLayout llTitleTree;
    String whichTitle = null;
    private HotelOrderInfo  hotelOrderInfo ;

	public HotelOrderDetailListViewAdapter(MainActivity main,
			HotelDetail detail, String whichTitle,
			HotelOrderInfo hotelOrderInfo, Intent intent) {
		this.main = main;
		this.detail = detail;
		this.whichTitle = whichTitle;
		this.hotelOrderInfo = hotelOrderInfo;
		this.intent = intent;
		// whichTitle must be non-null because equals is called on it here. The adapter holds the
		// detail's own list, so its count and rows follow that list.
		if (whichTitle.equals(HOUSE_TYPE)) {
			list = detail.listRoom;
		} else if (whichTitle.equals(TRAFFIC_LOCATION)) {
			list = detail.listTrafficInfo;
		}
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Visibility and view lookups happen only when a row is inflated. A recycled row already
		// has the right sections hidden because whichTitle never changes for this adapter.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(main);
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.hotel_order_detail_praper_item, null);
			llTitleOneOne = (LinearLayout) convertView
					.findViewById(R.id.hotel_order_detail_listview_item_one_one);
			llTitleOneTwo = (LinearLayout) convertView
					.findViewById(R.id.hotel_order_detail_listview_item_one_two);
			llTitleTwoOne = (LinearLayout) convertView
					.findViewById(R.id.hotel_order_detail_listview_item_two_one);
			llTitleTwoTwo = (LinearLayout) convertView
					.findViewById(R.id.hotel_order_detail_listview_item_two_two);
			llTitleTree = (LinearLayout) convertView
					.findViewById(R.id.hotel_order_detail_listview_item_tree);
			if (whichTitle != null) {
				if (whichTitle.equals(HOUSE_TYPE)) {
					llTitleTwoOne.setVisibility(View.GONE);
					llTitleTwoTwo.setVisibility(View.GONE);
					llTitleTree.setVisibility(View.GONE);
				} else if (whichTitle.equals(TRAFFIC_LOCATION)) {
					llTitleOneOne.setVisibility(View.GONE);
					llTitleOneTwo.setVisibility(View.GONE);
					llTitleTree.setVisibility(View.GONE);
					llTitleTwoOne.setVisibility(View.VISIBLE);
					llTitleTwoTwo.setVisibility(View.VISIBLE);
				} else {
					llTitleOneOne.setVisibility(View.GONE);
					llTitleOneTwo.setVisibility(View.GONE);
					llTitleTwoOne.setVisibility(View.GONE);
					llTitleTwoTwo.setVisibility(View.GONE);
				}
			}
			// Room rows fill every holder field except tvTrafficInfo. Traffic rows fill only
			// ticketType, price, tong_price and tvTrafficInfo, so the others stay null for them.
			if (whichTitle.equals(HOUSE_TYPE)) {
				holder.ticketType = (TextView) convertView
						.findViewById(R.id.ticketType);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.tong_price = (TextView) convertView
						.findViewById(R.id.tong_price);
				holder.ding = (ImageButton) convertView.findViewById(R.id.ding);
				holder.tvAddBed = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_is_add_bde);
				holder.tvArea = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_house_area);
				holder.tvBathroom = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_bathroom_count);
				holder.tvBed = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_bed_type);
				holder.tvBreakfast = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_breakfast);
				holder.tvFloor = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_floor);
				holder.tvSmoke = (TextView) convertView
						.findViewById(R.id.hotel_detail_tv_is_allow_smoke);

				holder.ivHouseImage = (TRImageView) convertView
						.findViewById(R.id.hotel_order_detail_iv_listview_hotel_picture);
				convertView.setTag(holder);
			} else if (whichTitle.equals(TRAFFIC_LOCATION)) {
				// Traffic rows reuse the holder fields named for rooms but point them at the
				// TwoOne views of the layout.
				holder.ticketType = (TextView) convertView
						.findViewById(R.id.TwoOneTicketType);
				holder.price = (TextView) convertView
						.findViewById(R.id.TwoOnePrice);
				holder.tong_price = (TextView) convertView
						.findViewById(R.id.TwoOneTong_price);
				holder.tvTrafficInfo = (TextView) convertView
						.findViewById(R.id.hotel_order_detail_tv_traffic_info);
				convertView.setTag(holder);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (whichTitle.equals("one")) {

			holder.ticketType.setText(((HotelOrderRoom) list.get(position))
					.getRoomName());
			// price shows the money prefix followed by the advice amount. tong_price shows the
			// prefix followed by the room advice amount, which is also the value the booking
			// button stores as the order price.
			holder.price.setText(main.getResources().getString(R.string.money)
					+ ((HotelOrderRoom) list.get(position)).getAdviceAmount());
			// The strike-through is added to the paint's existing flags, so anti-aliasing stays.
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tong_price.setText(main.getResources().getString(
					R.string.money)
					+ ((HotelOrderRoom) list.get(position))
							.getRoomAdviceAmount());
			// Likewise added to the existing flags; tong_price never gets the strike-through.
			holder.tong_price.getPaint().setFlags(holder.tong_price.getPaint().getFlags() | Paint.LINEAR_TEXT_FLAG);
			holder.tvAddBed.setText(((HotelOrderRoom) list.get(position))
					.getIsAllowAddBed()
					+ main.getResources().getString(R.string.hotel_detial_bed));
			holder.tvArea.setText(((HotelOrderRoom) list.get(position))
					.getArea());
			holder.tvBathroom.setText(((HotelOrderRoom) list.get(position))
					.getOwnBath());
			holder.tvBed.setText(((HotelOrderRoom) list.get(position))
					.getBedType());
			holder.tvBreakfast.setText(((HotelOrderRoom) list.get(position))
					.getIsBreakfast());
			holder.tvFloor.setText(((HotelOrderRoom) list.get(position))
					.getFloor());
			holder.tvSmoke.setText(((HotelOrderRoom) list.get(position))
					.getIsSmoke());
			holder.ivHouseImage.setRoundCorner(4.0F);
			// The photo is read from detail.listRoom rather than list; in this mode both are the
			// same list, so the position matches.
			holder.ivHouseImage.setImageURI(Uri.parse(detail.listRoom.get(
					position).getPhotoUrl()));

            // A new listener is set on every bind and replaces the one left by the row's previous
            // position, so a recycled row books the room it now shows.
            holder.ding.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every row shares one hotelOrderInfo and one intent, so each tap overwrites
					// the fields set by an earlier tap before the next view starts.
					hotelOrderInfo.setHouseType(((HotelOrderRoom) list
							.get(position)).getRoomName());
					hotelOrderInfo
							.setPrice(((HotelOrderRoom) list.get(position))
									.getRoomAdviceAmount());
	                hotelOrderInfo
                    	.setBookingCode(((HotelOrderRoom) list.get(position))
                    			.getBookingCode());
	                hotelOrderInfo
	            		.setRoomTypeId(((HotelOrderRoom) list.get(position))
	            				.getRoomTypeId());
					hotelOrderInfo.setHotelId("" + detail.hotelId);
					hotelOrderInfo.setHotelType(detail.hotelType);

					intent.putExtra("hotelOrderInfo", hotelOrderInfo);
					intent.setClass(main, HotelOrderGuestRegister.class);
					main.startContentView(HotelOrderGuestRegister.class, intent);
				}
			});
		} else if (whichTitle.equals(TRAFFIC_LOCATION)) {

			// Traffic rows map onto views named for tickets: start location into ticketType,
			// location name into price, and distance plus the hotel_km text into tong_price. A
			// distance of 3 therefore shows as 3 followed by that text.
			HotelOrderTrafficInfo hotelOrderTrafficInfo = (HotelOrderTrafficInfo) list
					.get(position);

			holder.ticketType.setText(hotelOrderTrafficInfo.getStartLocation());
			holder.price.setText(hotelOrderTrafficInfo.getLocationName());
			holder.tong_price.setText(hotelOrderTrafficInfo.getDistance()
					+ main.getResources().getString(R.string.hotel_km));
			holder.tvTrafficInfo.setText(hotelOrderTrafficInfo.getArrivalWay());

		}
		return convertView;
	}

    /**
     * Keeps a row's child views so that rebinding a recycled row skips findViewById; which fields
     * are filled depends on the adapter's mode.
     */
    static class ViewHolder {
        public TRImageView ivHouseImage;
        public ImageButton ding;
        public TextView ticketType;
        public TextView price;
        public TextView tong_price;
        public TextView tvTrafficInfo;
        public TextView tvAddBed;
        public TextView tvArea;
        public TextView tvBreakfast;
        public TextView tvSmoke;
        public TextView tvBathroom;
        public TextView tvBed;
        public TextView tvFloor;

    }
}
