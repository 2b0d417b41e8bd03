/*
 * Fills a hotel detail list with one of two kinds of rows, chosen once by the title key passed to
 * the constructor: "one" shows room offers from detail.listRoom, and "two" shows traffic entries
 * from detail.listTrafficInfo. getView inflates one shared row layout, hides the header groups
 * that don't belong to the chosen mode, and caches that mode's child views in a ViewHolder stored
 * as the row's tag. In room mode, each row's button copies the selected room and hotel identifiers
 * into the shared HotelOrderInfo and asks MainActivity to open the guest registration screen with
 * the shared Intent.
 */
package com.branoren.turboradio.hotel;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelDetail;
import com.branoren.turboradio.api.HotelOrderRoom;
import com.branoren.turboradio.api.HotelOrderTrafficInfo;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;

public class HotelOrderDetailListViewAdapter extends BaseAdapter {
	private MainActivity main;
	/**
	 * Holds either HotelOrderRoom or HotelOrderTrafficInfo items, depending on whichTitle; getView
	 * casts each item to the matching type.
	 */
	public ArrayList list;
	private HotelDetail detail;
	private Intent intent;
	private HotelOrderInfo hotelOrderInfo;
	/**
	 * Mode key: "one" for rooms, "two" for traffic. It is read on every getView call.
	 */
	String whichTitle = null;
	private final String HOUSE_TYPE = "one";
	private final String TRAFFIC_LOCATION = "two";
	/**
	 * The five header groups below are fields, not holder members, so after each inflation they
	 * point at the most recently created row only.
	 */
	LinearLayout llTitleOneOne;
	LinearLayout llTitleOneTwo;
	LinearLayout llTitleTwoOne;
	LinearLayout llTitleTwoTwo;
	LinearLayout llTitleTree;

	public HotelOrderDetailListViewAdapter(MainActivity main,
			HotelDetail detail, String whichTitle,
			HotelOrderInfo hotelOrderInfo, Intent intent) {
		// 在构造方法里面初始化一些变量
		this.main = main;
		this.detail = detail;
		this.whichTitle = whichTitle;
		this.hotelOrderInfo = hotelOrderInfo;
		this.intent = intent;

		// equals is called on whichTitle here, so it must be non-null. For any key other than
		// "one" or "two", list stays unassigned and getCount would fail.
		if (this.whichTitle.equals("one")) {
			this.list = detail.listRoom;
		} else if (this.whichTitle.equals("two")) {
			this.list = detail.listTrafficInfo;
		}
	}

	public int getCount() {
		// The count follows the chosen list's size, so an empty room or traffic list shows no
		// rows.
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 取得VIew
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		LayoutInflater inflater;
		ViewHolder holder;
		// A row is built only when no recycled view is offered; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			inflater = LayoutInflater.from(main);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hotel_order_detail_praper_item, null);
			
			// 第一组
			llTitleOneOne = (LinearLayout) convertView.findViewById(R.id.hotel_order_detail_listview_item_one_one);
			llTitleOneTwo = (LinearLayout) convertView.findViewById(R.id.hotel_order_detail_listview_item_one_two);
			
			// 第二组
			llTitleTwoOne = (LinearLayout) convertView.findViewById(R.id.hotel_order_detail_listview_item_two_one);
			llTitleTwoTwo = (LinearLayout) convertView.findViewById(R.id.hotel_order_detail_listview_item_two_two);
			
			llTitleTree = (LinearLayout) convertView.findViewById(R.id.hotel_order_detail_listview_item_tree);

			// 控制Title显示
			if (whichTitle != null) {
				if (whichTitle.equals("one")) {
					// 第二组
					llTitleTwoOne.setVisibility(View.GONE);
					llTitleTwoTwo.setVisibility(View.GONE);
					llTitleTree.setVisibility(View.GONE);
				} else if (whichTitle.equals("two")) {
					// 第一组
					llTitleOneOne.setVisibility(View.GONE);
					llTitleOneTwo.setVisibility(View.GONE);
					llTitleTree.setVisibility(View.GONE);
					// 第二组
					llTitleTwoOne.setVisibility(View.VISIBLE);
					llTitleTwoTwo.setVisibility(View.VISIBLE);
				} else {
					llTitleOneOne.setVisibility(View.GONE);
					llTitleOneTwo.setVisibility(View.GONE);
					llTitleTwoOne.setVisibility(View.GONE);
					llTitleTwoTwo.setVisibility(View.GONE);
				}
			}

			// Only the child views that the current mode fills are looked up; the other ViewHolder
			// fields stay null.
			if (whichTitle.equals("one")) {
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
				
			} else if (whichTitle.equals("two")) {
				holder.ticketType = (TextView) convertView
						.findViewById(R.id.TwoOneTicketType);
				holder.price = (TextView) convertView
						.findViewById(R.id.TwoOnePrice);
				holder.tong_price = (TextView) convertView
						.findViewById(R.id.TwoOneTong_price);
				holder.tvTrafficInfo = (TextView) convertView.findViewById(R.id.hotel_order_detail_tv_traffic_info);
				convertView.setTag(holder);
			}
		} else {
			// The recycled row already has its header visibility and holder set from its first
			// inflation.
			holder = (ViewHolder) convertView.getTag();
		}

		// 给VIew填充数据
		if (whichTitle.equals("one")) {
			holder.ticketType.setText(((HotelOrderRoom) this.list
					.get(position)).getRoomName());
			holder.price.setText(main.getResources().getString(
					R.string.money)
					+ ((HotelOrderRoom) this.list.get(position))
							.getAdviceAmount());
			// The flags are added to the paint's existing flag set. This runs on
			// every bind, so a recycled row keeps its strike-through on the first price and a
			// plain second price.
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The prices show the money resource prefix followed by the amount. For example, with
			// an advice amount of 300 and a room advice amount of 260, the first view shows
			// prefix+"300" and the second shows prefix+"260".
			holder.tong_price.setText(main.getResources().getString(
					R.string.money)
					+ ((HotelOrderRoom) this.list.get(position))
							.getRoomAdviceAmount());
			holder.tong_price.getPaint().setFlags(holder.tong_price.getPaint().getFlags() | Paint.LINEAR_TEXT_FLAG);
			
			// The add-bed value is turned into a string with String.valueOf, so a null value
			// becomes the text "null" before the hotel_detial_bed resource text is appended.
			holder.tvAddBed.setText(new StringBuilder(String
							.valueOf(((HotelOrderRoom) this.list
									.get(position)).getIsAllowAddBed()))
							.append(main.getResources().getString(
									R.string.hotel_detial_bed)).toString());
			holder.tvArea.setText(((HotelOrderRoom) this.list.get(position))
					.getArea());
			holder.tvBathroom
					.setText(((HotelOrderRoom) this.list.get(position))
							.getOwnBath());
			holder.tvBed.setText(((HotelOrderRoom) this.list.get(position))
					.getBedType());
			holder.tvBreakfast
					.setText(((HotelOrderRoom) this.list.get(position))
							.getIsBreakfast());
			holder.tvFloor.setText(((HotelOrderRoom) this.list.get(position))
					.getFloor());
			holder.tvSmoke.setText(((HotelOrderRoom) this.list.get(position))
					.getIsSmoke());
			holder.ivHouseImage.setRoundCorner(4.0F);
			// In mode "one", detail.listRoom is the same list assigned to list, so position
			// selects the same room as the casts above.
			holder.ivHouseImage.setImageURI(Uri
					.parse(this.detail.listRoom.get(position).getPhotoUrl()));

			// A new listener is set on every bind and replaces the previous one, so a recycled row
			// books the room at its current position, captured through the final parameter.
			holder.ding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// hotelOrderInfo and intent are shared by all rows, so each click overwrites
					// the fields of any earlier selection before the screen opens.
					hotelOrderInfo.setHouseType(((HotelOrderRoom) list
							.get(position)).getRoomName());
					hotelOrderInfo
							.setPrice(((HotelOrderRoom) list.get(position))
									.getRoomAdviceAmount());
					hotelOrderInfo.setBookingCode(((HotelOrderRoom) list
							.get(position)).getBookingCode());
					hotelOrderInfo.setRoomTypeId(((HotelOrderRoom) list
							.get(position)).getRoomTypeId());
					// hotelId is converted to its string form because the order info stores the
					// hotel id as text.
					hotelOrderInfo.setHotelId(new StringBuilder(String
							.valueOf(detail.hotelId)).toString());
					hotelOrderInfo.setHotelType(detail.hotelType);

					// The order info is attached under the key "hotelOrderInfo", which the
					// registration screen reads. The class set on the intent matches the class
					// passed to startContentView.
					intent.putExtra("hotelOrderInfo", hotelOrderInfo);
					intent.setClass(main, HotelOrderGuestRegister.class);
					main.startContentView(HotelOrderGuestRegister.class, intent);
				}

			});

		} else if (whichTitle.equals("two")) {
			HotelOrderTrafficInfo hotelOrderTrafficInfo = (HotelOrderTrafficInfo) this.list
					.get(position);
			holder.ticketType.setText(hotelOrderTrafficInfo.getStartLocation());
			holder.price.setText(hotelOrderTrafficInfo.getLocationName());
			// The distance is printed followed by the hotel_km resource text. A distance of 3.5,
			// for example, becomes "3.5" plus that unit text.
			holder.tong_price.setText(
					new StringBuilder(String.valueOf(hotelOrderTrafficInfo.getDistance())).append(
							main.getResources().getString(R.string.hotel_km))
							.toString());
			
			// The traffic-mode holder's tvTrafficInfo is looked up only for "two" rows and shows
			// how to reach the location.
			holder.tvTrafficInfo.setText(hotelOrderTrafficInfo.getArrivalWay());
		}

		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row so that rebinding skips findViewById. Which
	 * fields are set depends on the mode in which the row was inflated.
	 */
	static class ViewHolder {
		public TextView ticketType; // 名称
		public TextView price; // 价格
		/**
		 * Shows the second room price in mode "one" and the distance in mode "two".
		 */
		public TextView tong_price;
		public ImageButton ding; // 订
		public TextView tvAddBed; // 是否可以加床
		public TextView tvArea; // 房间面积
		public TextView tvBathroom; // 独立浴室
		public TextView tvBed; // 床型
		public TextView tvBreakfast; // 早餐
		public TextView tvFloor; // 楼层
		public TextView tvSmoke; // 是否可以吸烟
		public TRImageView ivHouseImage; // 房型图片
		public TextView tvTrafficInfo; // 交通
	}
}
