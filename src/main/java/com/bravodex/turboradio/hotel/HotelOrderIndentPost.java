/*
 * Shows a final summary of a hotel order and submits it. initContent fills the labels from the
 * HotelOrderInfo extra, computes the total price and lists the guests from the "arrayList" extra.
 * A tap on the post button builds the extra-guest list from HotelOrderChooseGuest.guestsChoosed,
 * then posts the order through HotelApi on a new thread. That thread stores the result in orderId
 * and sends message 1 on return or 2 on TRException. onHandleMessage then opens
 * HotelCreateOrderResultView with the order id, shows a failure and allows another tap, or shows
 * the error and finishes the view.
 */
package com.bravodex.turboradio.hotel;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class HotelOrderIndentPost extends HotelContentView {

	Button butPost = null;
	String guestOneName = null;
	String guestOneMobile = null;
	boolean isAreadyClick = false;
	HotelOrderInfo hotelOrderInfo;
	String[] otherGuests;
	/**
	 * Written by the posting thread and read in onHandleMessage once message 1 arrives.
	 */
	String orderId;

	public HotelOrderIndentPost(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void initContent() {
		// Any exception during setup, such as a missing extra or a price BigDecimal cannot parse,
		// is only printed, and the labels and list after that point stay unset.
		try {
			hotelOrderInfo = (HotelOrderInfo) getIntent().getSerializableExtra(
					"hotelOrderInfo");
			// header
			TextView tvHeader = (TextView) findViewById(R.id.hotel_order_tv_order_people_name);
			tvHeader.setText(hotelOrderInfo.getBookName());
			TextView tvMobile = (TextView) findViewById(R.id.hotel_order_tv_order_mobile);
			tvMobile.setText(hotelOrderInfo.getBookMobile());
			TextView tvHouseCount = (TextView) findViewById(R.id.hotel_order_post_tv_house_count);
			tvHouseCount.setText(hotelOrderInfo.getHouseCount());
			TextView tvIntoDate = (TextView) findViewById(R.id.hotel_order_post_tv_into_date);
			tvIntoDate.setText(hotelOrderInfo.getIntoDate());
			TextView tvOutDate = (TextView) findViewById(R.id.hotel_order_post_tv_out_date);
			tvOutDate.setText(hotelOrderInfo.getOutDate());
			TextView tvComeTime = (TextView) findViewById(R.id.hotel_order_post_tv_come_time);
			// Arrival is shown as a range, so an expected "19:00" and latest "20:00" read
			// "19:00-20:00".
			tvComeTime.setText(hotelOrderInfo.getScheduleArriveTime() + "-"
					+ hotelOrderInfo.getScheduleMaxLaterArriveTime());
			TextView tvSpecialRequest = (TextView) findViewById(R.id.hotel_order_post_tv_special_request);
			tvSpecialRequest.setText(hotelOrderInfo.getSpecialRequest());
			// 实际支付
			TextView tvAmount = (TextView) findViewById(R.id.hotel_order_post_tv_amout);

			// Price may carry decimals. For example, "298" × "2" shows "596" and "298.50" × "2"
			// shows "597.00".
			tvAmount.setText(new BigDecimal(hotelOrderInfo.getPrice())
					.multiply(new BigDecimal(hotelOrderInfo.getHouseCount())).toPlainString());

			// 订单详情
			TextView tvHotelName = (TextView) findViewById(R.id.hotel_order_post_tv_hotel_name);
			tvHotelName.setText(hotelOrderInfo.getHotelName());
			TextView tvHouseType = (TextView) findViewById(R.id.hotel_order_post_tv_house_type);
			tvHouseType.setText(hotelOrderInfo.getHouseType());

			// 发布订单
			butPost = (Button) findViewById(R.id.hotel_order_but_indent_post);
			butPost.setOnClickListener(this);

			// guestList
			ListView listView = (ListView) findViewById(R.id.hotel_order_listview_indent_order);
			ArrayList<HashMap<String, String>> mapList = (ArrayList<HashMap<String, String>>) getIntent()
					.getSerializableExtra("arrayList");
			android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) listView
					.getLayoutParams();
			// The list gets a fixed height of 40 per guest before CommonUtil.dip2px converts it,
			// so three guests give 120.
			layoutParams.height = CommonUtil.dip2px(main.getApplication(),
					mapList.size() * 40);
			listView.setLayoutParams(layoutParams);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < mapList.size(); i++) {
				HashMap<String, String> simpleAdapterItem = mapList.get(i);
				// The first guest's name and mobile are kept apart and sent to postOrder as the
				// primary guest.
				if (i == 0) {
					guestOneName = simpleAdapterItem.get("name");
					guestOneMobile = simpleAdapterItem.get("mobile");
				}
				HashMap<String, Object> item = new HashMap<String, Object>();
				// A single guest gets the plain label plus ":", while several get a 1-based
				// number, so the second row reads the label followed by "2:".
				if(mapList.size() == 1){
					item.put("tvGuestName", getResources().getString(
							R.string.hotel_into_guest_only)
							+ ":");
				}else{
					item.put("tvGuestName", getResources().getString(
							R.string.hotel_into_guest_only)
							+ (i + 1) + ":");
				}
				
				item.put("tvRealyGuestName", simpleAdapterItem.get("name"));
				item.put("tvGuestTelephone", getResources().getString(
						R.string.hotel_orderer_mobile_other));
				item.put("tvRealyGuestTelephone",
						simpleAdapterItem.get("mobile"));
				listItem.add(item);
			}
			// The four keys map in order onto the four row views, so both arrays must keep the
			// same length and order.
			listView.setAdapter(new SimpleAdapter(main, listItem,
					R.layout.hotel_order_listview_item_indent_order,
					new String[] { "tvGuestName", "tvRealyGuestName",
							"tvGuestTelephone", "tvRealyGuestTelephone" },
					new int[] { R.id.hotel_order_listview_item_indent_tv_name,
							R.id.hotel_order_listview_item_indent_tv_realy_name,
							R.id.hotel_order_listview_item_indent_tv_telephone,
							R.id.hotel_order_listview_item_indent_tv_realy_telephone }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_indent_post;
	}

	@Override
	public void onClick(View v) {
		// The flag is set before the request, so later taps only show the in-progress toast
		// until a post that returns no order id clears it.
		if(!isAreadyClick){
			isAreadyClick = true;
				// Entry 0 of guestsChoosed is skipped, and each other guest becomes name, "[#",
				// credential type and "]", so guest A with type 2 becomes "A[#2]".
				otherGuests = new String[HotelOrderChooseGuest.guestsChoosed.size() - 1];
				for(int i = 0; i < otherGuests.length; i++){
					otherGuests[i] = HotelOrderChooseGuest.guestsChoosed.get(i+1).getName()+"[#"+HotelOrderChooseGuest.guestsChoosed.get(i+1).getCredential_type()+"]";
				}
			doShowLoading(false);
			new Thread() {
				public void run() {
					try {
						// When the session's real name holds the text "null", the booker's name is
						// saved through HotelApi first and, on success, copied into the session
						// and cache; a failed update does not stop the post.
						if("null".equals(Global.session.real_name)){
							if(HotelApi.updateSelfInfo(hotelOrderInfo.getBookName())){
								Global.session.real_name = hotelOrderInfo.getBookName();
								TRCacheManager.manager.setUserRealName(Global.session);
							}
						}
						// The result is reported through the field and a handler message rather
						// than by touching the views from this thread.
						orderId = HotelApi.postOrder(main, hotelOrderInfo
								.getHotelId(), hotelOrderInfo.getRoomTypeId(),
								hotelOrderInfo.getHotelType(), hotelOrderInfo
										.getBookingCode(), hotelOrderInfo
										.getIntoDate(), hotelOrderInfo
										.getOutDate(), hotelOrderInfo
										.getHouseCount(), hotelOrderInfo
										.getHouseCount(), hotelOrderInfo
										.getBookName(), hotelOrderInfo
										.getBookMobile(), guestOneName,
								guestOneMobile, "1", hotelOrderInfo
										.getScheduleArriveTime(), hotelOrderInfo
										.getScheduleMaxLaterArriveTime(),
								hotelOrderInfo.getSpecialRequest(), otherGuests,hotelOrderInfo.getPrice(),hotelOrderInfo.getHotelName());
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (TRException e) {
						// A TRException from either call ends up here, so message 2 is sent and
						// orderId keeps its earlier value.
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			Toast.makeText(
					main,
					getResources().getString(
							R.string.hotel_order_handling),
					Toast.LENGTH_SHORT).show();
		}		
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			doShowLoading(true);
			// With a null orderId, a failure is shown and the post may be tapped again.
			if(orderId != null){
				// The result view receives this same intent, now also carrying the order id and
				// the "hotelOrder" marker.
				Intent intent = getIntent();
				intent.putExtra("orderId", orderId);
				intent.putExtra("hotelOrder", "yes");
				main.startContentView(HotelCreateOrderResultView.class,intent);
			}else{
				Toast.makeText(main,
						getResources().getString(R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
				isAreadyClick = false;
			}
			break;
		case 2:
			// HotelApi.errorInfo is static, so it is cleared after display to keep a later failure
			// from showing an old message.
			if (HotelApi.errorInfo != null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG)
						.show();
				HotelApi.errorInfo = null;
			} else {
				Toast.makeText(
						main,
						getResources().getString(
								R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
			}
			// Unlike message 1, this path leaves isAreadyClick set and closes the view instead of
			// allowing another tap.
			finish();
			break;
		}
	}
}
