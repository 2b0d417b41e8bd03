/*
 * Shows a summary of the order: booker, rooms, dates, arrival window, special request, total,
 * hotel and room type. Below it is a list of guests from the "arrayList" extra. A tap on submit
 * posts the order with HotelApi.postOrder on a worker thread, which reports back through handler
 * message 1 (a result that may be null) or 2 (TRException). A non-null order id opens
 * HotelCreateOrderResultView. A null id shows a toast and allows posting again, while an error
 * shows a toast and finishes the view. The first listed guest is sent as the main guest, and every
 * guest after the first in HotelOrderChooseGuest.guestsChoosed is sent as another guest.
 */
package com.branoren.turboradio.hotel;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HotelOrderIndentPost extends HotelContentView {
	Button butPost = null;// 提交订单按钮
	HotelOrderInfo hotelOrderInfo;// 订单信息数据类
	String guestOneName = null;// 入住人姓名(第一个宾客）
	String guestOneMobile = null;// 入住人电话(第一个宾客）

	/**
	 * Written by the worker thread before message 1 is sent, and read in onHandleMessage when that
	 * message is handled.
	 */
	String orderId;

	public HotelOrderIndentPost(MainActivity context, Intent intent) {
		super(context, intent);

	}

	
	@Override
	protected void initContent() {
		try {
			// All setup shares one try, so the first failure skips every view and listener set
			// after it.
			hotelOrderInfo = (HotelOrderInfo) this.getIntent()
					.getSerializableExtra("hotelOrderInfo");

			// 预订人
			TextView tvOrderPeopleName = (TextView) findViewById(R.id.hotel_order_tv_order_people_name);
			tvOrderPeopleName.setText(hotelOrderInfo.getBookName());
			TextView tvOrderMobile = (TextView) findViewById(R.id.hotel_order_tv_order_mobile);
			tvOrderMobile.setText(hotelOrderInfo.getBookMobile());
			// 房间数
			TextView tvHouseCount = (TextView) findViewById(R.id.hotel_order_post_tv_house_count);
			tvHouseCount.setText(hotelOrderInfo.getHouseCount());
			// 入住时间
			TextView tvIntoDate = (TextView) findViewById(R.id.hotel_order_post_tv_into_date);
			tvIntoDate.setText(hotelOrderInfo.getIntoDate());
			// 离店时间
			TextView tvOutDate = (TextView) findViewById(R.id.hotel_order_post_tv_out_date);
			tvOutDate.setText(hotelOrderInfo.getOutDate());
			// 到店时间
			TextView tvComeTime = (TextView) findViewById(R.id.hotel_order_post_tv_come_time);
			// Shown as the arrival range, e.g. "15:00-16:00".
			tvComeTime.setText(hotelOrderInfo.getScheduleArriveTime() + "-"
					+ hotelOrderInfo.getScheduleMaxLaterArriveTime());
			// 特殊申请
			TextView tvSpecialRequest = (TextView) findViewById(R.id.hotel_order_post_tv_special_request);
			tvSpecialRequest.setText(hotelOrderInfo.getSpecialRequest());
			// 总金额
			TextView tvAmount = (TextView) findViewById(R.id.hotel_order_post_tv_amout);
			// Total is one night's price × room count × nights, e.g. 298 × 2 × 1 = 596; a non-numeric
			// value throws, and the catch below leaves the remaining views unset.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// The date gap in milliseconds is divided by the milliseconds in one day and rounded,
			// so a 23- or 25-hour gap across a clock change still counts as one night;
			// "2024-05-01" to "2024-05-03" gives 2.
			long nights = Math.round((dateFormat.parse(hotelOrderInfo.getOutDate()).getTime()
					- dateFormat.parse(hotelOrderInfo.getIntoDate()).getTime()) / (24 * 60 * 60 * 1000.0));
			// BigDecimal keeps the price string's decimals exact, and toPlainString prints without
			// an exponent.
			tvAmount.setText(new BigDecimal(hotelOrderInfo.getPrice())
					.multiply(BigDecimal.valueOf(Integer.parseInt(hotelOrderInfo.getHouseCount())))
					.multiply(BigDecimal.valueOf(nights)).toPlainString());
			// 酒店名称
			TextView tvHotelName = (TextView) findViewById(R.id.hotel_order_post_tv_hotel_name);
			tvHotelName.setText(hotelOrderInfo.getHotelName());
			// 房型名称
			TextView tvHouseType = (TextView) findViewById(R.id.hotel_order_post_tv_house_type);
			tvHouseType.setText(hotelOrderInfo.getHouseType());
			
			butPost = (Button) findViewById(R.id.hotel_order_but_indent_post);
			butPost.setOnClickListener(this);// 提交订单按钮监听

			ListView listView = (ListView) findViewById(R.id.hotel_order_listview_indent_order);

			ArrayList<HashMap<String, String>> arrayList = (ArrayList<HashMap<String, String>>) getIntent()
					.getSerializableExtra("arrayList");

			//重新设定listview高度用
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listView
					.getLayoutParams();
			// 高度的单位是“dp”,这里必须做单位的转换
			linearParams.height = CommonUtil.dip2px(main.getApplication(),
					arrayList.size() * 40);
			listView.setLayoutParams(linearParams);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < arrayList.size(); i++) {
				HashMap<String, String> hashMap = arrayList.get(i);
				// The first entry's name and mobile become guestOneName and guestOneMobile, which
				// postOrder takes as separate arguments.
				if (i == 0) {
					guestOneName = hashMap.get("name");
					guestOneMobile = hashMap.get("mobile");
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				// A lone guest's label has no number; otherwise labels count from 1, so the second
				// guest's label ends in "2:".
				if(arrayList.size()==1){
					map.put("tvGuestName", getResources().getString(
							R.string.hotel_into_guest_only)
							+ ":");
				}else{
					map.put("tvGuestName", getResources().getString(
							R.string.hotel_into_guest_only)
							+ (i + 1) + ":");
				}
				// 入住人姓名
				map.put("tvRealyGuestName", hashMap.get("name"));
				// 手机标签
				map.put("tvGuestTelephone", getResources().getString(
						R.string.hotel_orderer_mobile_other));
				// 手机（实际：宾客电话）
				map.put("tvRealyGuestTelephone", hashMap.get("mobile"));
				listItem.add(map);
			}
			// The key array and the view id array pair up by position.
			listView.setAdapter(new SimpleAdapter(main, listItem,// 数据源
					R.layout.hotel_order_listview_item_indent_order,
					new String[] { "tvGuestName", "tvRealyGuestName",
							"tvGuestTelephone", "tvRealyGuestTelephone" },
					new int[] {
							R.id.hotel_order_listview_item_indent_tv_name,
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

	/**
	 * The flag is cleared only when a post returns no order id; after a TRException the view
	 * finishes instead.
	 */
	boolean isAreadyClick = false;
	String[] otherGuests;// 除第一位外的入住人
	@Override
	public void onClick(View v) {
		
		// Only the first tap posts; later taps only show a toast until a post that returns no
		// order id clears the flag.
		if (isAreadyClick == false) {
			isAreadyClick = true;
					// Every chosen guest after the first, as "name[#credential type]"; none when the
					// names were typed, not chosen.
					otherGuests = new String[Math.max(0, HotelOrderChooseGuest.guestsChoosed.size() - 1)];
					for (int i = 0; i < otherGuests.length; i++) {
						otherGuests[i] = HotelOrderChooseGuest.guestsChoosed.get(
								i + 1).getName()
								+ "[#"
								+ HotelOrderChooseGuest.guestsChoosed.get(i + 1)
										.getCredential_type() + "]";
					}
					// Paired with doShowLoading(true) when message 1 is handled.
					doShowLoading(false);
					new Thread() {
						public void run() {
							try {
								
								// When the session's real_name is the text "null", the booker's
								// name is saved first. Only on a true result is it copied into the
								// session and cache; a false result still lets the order post.
								if("null".equals(Global.session.real_name)){
									if(HotelApi.updateSelfInfo(hotelOrderInfo.getBookName())){
										Global.session.real_name = hotelOrderInfo.getBookName();
										TRCacheManager.manager.setUserRealName(Global.session);
									}
								}
								
								// The call blocks the worker thread, and its result, which may be
								// null, reaches the UI only through the orderId field.
								orderId = HotelApi.postOrder(
										main,
										hotelOrderInfo.getHotelId(),
										hotelOrderInfo.getRoomTypeId(),
										hotelOrderInfo.getHotelType(),
										hotelOrderInfo.getBookingCode(),
										hotelOrderInfo.getIntoDate(),
										hotelOrderInfo.getOutDate(),
										hotelOrderInfo.getHouseCount(),
										hotelOrderInfo.getHouseCount(),
										hotelOrderInfo.getBookName(),
										hotelOrderInfo.getBookMobile(),
										guestOneName,
										guestOneMobile,
										"1",
										hotelOrderInfo.getScheduleArriveTime(),
										hotelOrderInfo
												.getScheduleMaxLaterArriveTime(),
										hotelOrderInfo.getSpecialRequest(),
										otherGuests,
										hotelOrderInfo.getPrice(),
										hotelOrderInfo.getHotelName());
								// Message 1 is sent whether or not orderId is null, and
								// onHandleMessage decides what happens.
								Message msg = handler.obtainMessage();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (TRException e) {
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);
								e.printStackTrace();
							}
						};
					}.start();
			
		}else{
			Toast.makeText(main, getResources().getString(R.string.hotel_order_handling), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			doShowLoading(true);
			if (orderId != null) {
				
				// This view's intent gains the order id and a "hotelOrder" flag of "yes", so the
				// result view also receives every earlier extra.
				Intent intent = this.getIntent();
				intent.putExtra("orderId", orderId);
				intent.putExtra("hotelOrder", "yes");
				main.startContentView(HotelCreateOrderResultView.class, intent);
				
			} else {
				Toast.makeText(main,
						getResources().getString(R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
				isAreadyClick = false;
			}
			break;
		case 2:
			//提示某些情况下报错
			if(HotelApi.errorInfo != null){
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
				HotelApi.errorInfo = null;
			}else{
				Toast.makeText(main,
						getResources().getString(R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
			}
			// The view closes after an error, so the flag is never reset and a retry has to start
			// from another screen.
			finish();
			break;
		}
	}
}
