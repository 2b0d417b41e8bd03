/*
 * Collects the booker's name and mobile plus one guest name and phone per room for a hotel order,
 * then hands everything to HotelOrderIndentPost. initContent reads the order from the intent and
 * sizes the guest list from the room count. It fills rows via loadData, which the chooser result
 * (request code 1) and the deleted-mobile pruning in onResume both rebuild. Booker fields show
 * session values as text, or input controls when Global.session.mobile or real_name is null, empty
 * or the literal "null". State is shared with HotelOrderChooseGuest through its static
 * guestsChoosed and deleteMobiles lists.
 */
package com.branoren.turboradio.hotel;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 酒店填写主要客人信息
 */
public class HotelOrderGuestInfo extends HotelContentView {

	/**
	 * Order details from the incoming intent; forwarded to the chooser and to the next page, with
	 * booker name and mobile set on submit.
	 */
	HotelOrderInfo hotelOrderInfo;

	Button butChooseGuest, btnOrderPeopleMobile;
	ListView listView;
	SimpleAdapter listItemAdapter;
	TextView tvOrderPeople, tvOrderTelephone; // 预订人姓名，手机
	TextView tvHotelName; // 酒店名称，即从选房过来到填写就客人信息
	EditText etOrderPeoleName;// 预定人姓名
	public static String NEEDSESSION = "1";

	/** 用于接收从酒店选择客人中传过来的值 */
	ArrayList<HashMap<String, String>> arrayList = null;
	/**
	 * Number of rooms booked; it fixes how many guest rows are built, shown and validated.
	 */
	int orderHouseCount = 1; // 预定房间数
	/**
	 * Row maps bound by listItemAdapter; loadData only appends, so every rebuild clears this list
	 * first.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // ListView填充的数据

	public HotelOrderGuestInfo(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_guest_info;
	}

	@Override
	protected void initContent() {

		// Any exception here is only printed, so setup stops at the failing step without closing
		// the page.
		try {
			// A new booking has no chosen guests yet.
			HotelOrderChooseGuest.guestsChoosed.clear();
			Intent intent = getIntent();
			// Read only when not yet set, so running initContent again keeps the same order
			// object.
			if (hotelOrderInfo == null) {
				hotelOrderInfo = (HotelOrderInfo) intent.getSerializableExtra("hotelOrderInfo");
			}
			tvHotelName = (TextView) findViewById(R.id.hotel_order_guest_info_tv_hotel_name);
			tvHotelName.setText(hotelOrderInfo.getHotelName());

			tvOrderPeople = (TextView) findViewById(R.id.hotel_order_tv_order_people);
			tvOrderTelephone = (TextView) findViewById(R.id.hotel_order_tv_order_telephone);

			etOrderPeoleName = (EditText) findViewById(R.id.hotel_order_et_order_people);

			btnOrderPeopleMobile = (Button) findViewById(R.id.hotel_order_et_order_telephone);
			System.out.println("Global.session.mobile:" + Global.session.mobile);
			// The literal-first equals calls cannot throw on null, so the trailing null check is
			// reached safely; a missing mobile swaps the text for a button that starts mobile
			// binding.
			if ("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) || Global.session.mobile == null) {
				tvOrderTelephone.setVisibility(View.GONE);
				btnOrderPeopleMobile.setVisibility(View.VISIBLE);
				btnOrderPeopleMobile.setOnClickListener(this);
			} else {
				tvOrderTelephone.setText(Global.session.mobile);
			}

			// A missing real name swaps the read-only name for an input the user must fill before
			// submitting.
			if ("null".equals(Global.session.real_name) || "".equals(Global.session.real_name) || Global.session.real_name == null) {
				tvOrderPeople.setVisibility(View.GONE);
				etOrderPeoleName.setVisibility(View.VISIBLE);
			} else {
				tvOrderPeople.setText(Global.session.real_name);
			}

			butChooseGuest = (Button) findViewById(R.id.hotel_order_but_choose_guest);

			butChooseGuest.setOnClickListener(this);
			((Button) findViewById(R.id.hotel_order_but_second_view_next)).setOnClickListener(this);

			listView = (ListView) findViewById(R.id.hotel_order_listview_guest_register_info);

			// Room count comes from a static field in HotelOrderGuestRegister at setup time, not
			// from the intent.
			orderHouseCount = HotelOrderGuestRegister.hotelOrderHouseCount;
			// listView的高度
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
			// Each row gets 121 dp, converted to pixels; for 2 rooms the list is 242 dp tall.
			linearParams.height = CommonUtil.dip2px(main.getApplication(), orderHouseCount * 121);// 控件的高
			listView.setLayoutParams(linearParams);

			// 生成动态数组，并且转载数据

			loadData();
			// 生成适配器的Item和动态数组对应的元素
			listItemAdapter = new SimpleAdapter(main, listItem, // 数据源
					R.layout.hotel_order_listview_item_guest_info, // ListItem的XML实现
					// 动态数组中的键
					new String[] { "tvGuestName", "etGuestName", "tvGuestTelephone", "etGuestTelephone" },
					// ListItem的XML文件里与键对应的控件ID
					new int[] { R.id.hotel_order_tv_guest_name, R.id.hotel_order_et_guest_name, R.id.hotel_order_tv_guest_telephone, R.id.hotel_order_et_guest_telephone });
			// 添加并且显示
			listView.setAdapter(listItemAdapter);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Runs each time the page returns, so a mobile or name bound elsewhere replaces the input
	 * controls; unlike initContent it also resets visibility in the filled case.
	 */
	protected void onResume() {
		if ("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) || Global.session.mobile == null) {
			tvOrderTelephone.setVisibility(View.GONE);
			btnOrderPeopleMobile.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setOnClickListener(this);
		} else {
			tvOrderTelephone.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setVisibility(View.GONE);
			tvOrderTelephone.setText(Global.session.mobile);
		}
		if ("null".equals(Global.session.real_name) || "".equals(Global.session.real_name) || Global.session.real_name == null) {
			tvOrderPeople.setVisibility(View.GONE);
			etOrderPeoleName.setVisibility(View.VISIBLE);
		} else {
			tvOrderPeople.setVisibility(View.VISIBLE);
			etOrderPeoleName.setVisibility(View.GONE);
			tvOrderPeople.setText(Global.session.real_name);
		}
		// Prunes guests whose mobiles were deleted in the chooser before the base class resumes.
		updateEditText();
		super.onResume();
	}

	/**
	 * 如果有被删除的手机号，在此删除动态数组中对应的数据
	 */
	private void updateEditText() {
		// Nothing to prune before any guest was chosen or when no mobile was deleted.
		if ((arrayList == null) || (HotelOrderChooseGuest.deleteMobiles.size() == 0)) {
			return;
		}

		for (int i = 0; i < arrayList.size(); i++) {
			// Chosen guests store the phone under "telephone", while the list sent on submit uses
			// "mobile".
			String mobile = arrayList.get(i).get("telephone");
			for (int j = 0; j < HotelOrderChooseGuest.deleteMobiles.size(); j++) {

				if (mobile.equals(HotelOrderChooseGuest.deleteMobiles.get(j))) {
					// Stepping i back after the removal re-checks the index the next guest shifted
					// into; with [A, B, C] and B deleted, C is examined next instead of skipped.
					arrayList.remove(i);
					i--;
					break;
				}
			}
		}
		// Cleared so the same deletions are not applied again on the next resume.
		HotelOrderChooseGuest.deleteMobiles.clear();
		listItem.clear();
		loadData();
		listItemAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hotel_order_but_choose_guest:
			Intent intent = getIntent();
			intent.putExtra("hotelOrderInfo", hotelOrderInfo);
			// Request code 1 is what onContentResult checks before taking the chosen guests.
			main.startContentViewForResult(HotelOrderChooseGuest.class, intent, 1);
			break;

		case R.id.hotel_order_et_order_telephone:
			/** 输入手机号码 */
			Message message = main.getHandler().obtainMessage();
			// Posts a bind-mobile request to the main activity's handler instead of handling input
			// here.
			message.arg1 = MainActivity.BIND_TYPE_USER_CENTER;
			message.what = MainActivity.MSG_GO_BIND_MOBILE;
			main.getHandler().sendMessage(message);

			break;
		case R.id.hotel_order_but_second_view_next:
			// Submission is blocked until the session has a mobile.
			if ("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) || Global.session.mobile == null) {
				Toast.makeText(main, getResources().getString(R.string.hotel_notify_bind_mobile), Toast.LENGTH_SHORT).show();
				return;
			}

			// This local list shadows the field of chosen guests, which stays untouched.
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < orderHouseCount; i++) {
				// Values are read from the row views currently in the list, so edits typed into
				// the rows count rather than the data in listItem.
				EditText etName = (EditText) listView.getChildAt(i).findViewById(R.id.hotel_order_et_guest_name);
				EditText etPhone = (EditText) listView.getChildAt(i).findViewById(R.id.hotel_order_et_guest_telephone);
				String name = etName.getText().toString();
				String phone = etPhone.getText().toString();
				// Only the guest name is required; an empty phone is passed on as an empty string.
				if ("".equals(name)) {
					Toast.makeText(main,
							getResources().getString(R.string.hotel_please_choice) + orderHouseCount + getResources().getString(R.string.hotel_into_guest),
							Toast.LENGTH_SHORT).show();

					butChooseGuest.requestFocus();
					return;
				}
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("name", name);
				item.put("mobile", phone);
				arrayList.add(item);
			}

			// The booker mobile always comes from the session, never from user input.
			hotelOrderInfo.setBookMobile(Global.session.mobile);

			// Same missing test as the display logic; when the name input was shown, its trimmed
			// text is required.
			if (Global.session.real_name == null || "null".equals(Global.session.real_name) || "".equals(Global.session.real_name)) {
				String orderPeoleName = etOrderPeoleName.getText().toString().trim();
				if ("".equals(orderPeoleName)) {
					Toast.makeText(main, getResources().getString(R.string.hotel_order_not_null), Toast.LENGTH_SHORT).show();
					etOrderPeoleName.requestFocus();

					return;
				}
				hotelOrderInfo.setBookName(orderPeoleName);
			} else {
				hotelOrderInfo.setBookName(Global.session.real_name);
			}

			Intent intent1 = getIntent();
			intent1.putExtra("hotelOrderInfo", hotelOrderInfo);
			// Guests go out as maps with keys "name" and "mobile", one per room in row order.
			intent1.putExtra("arrayList", arrayList);
			main.startContentView(HotelOrderIndentPost.class, intent1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onChangeWidgetStatus() {
		// Applies the same session-driven visibility as onResume but without pruning the guest
		// list.
		System.out.println("onChangeWidgetStatus:" + Global.session.real_name);
		if ("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) || Global.session.mobile == null) {
			tvOrderTelephone.setVisibility(View.GONE);
			btnOrderPeopleMobile.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setOnClickListener(this);
		} else {
			tvOrderTelephone.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setVisibility(View.GONE);
			tvOrderTelephone.setText(Global.session.mobile);
		}
		if ("null".equals(Global.session.real_name) || "".equals(Global.session.real_name) || Global.session.real_name == null) {
			tvOrderPeople.setVisibility(View.GONE);
			etOrderPeoleName.setVisibility(View.VISIBLE);
		} else {
			tvOrderPeople.setVisibility(View.VISIBLE);
			etOrderPeoleName.setVisibility(View.GONE);
			tvOrderPeople.setText(Global.session.real_name);
		}
		super.onChangeWidgetStatus();
	}

	@Override
	protected void onContentResult(int requestCode, int resultCode, Intent data) {
		System.out.println("HotelOrderGuestInfo.onContentResult");
		// resultCode is not checked; any non-null data on request 1 replaces the chosen guests.
		if (requestCode == 1) {
			if (data != null) {
				// A null data intent leaves the current rows unchanged.
				arrayList = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("arrayList");
				listItem.clear();
				loadData();
				listItemAdapter.notifyDataSetChanged();
				// This page is detached while the chooser is shown; the list binds the rows at its
				// next layout.
				listView.requestLayout();
			}
		}
	}

	/** 初始化listView数据 */
	private void loadData() {
		// Builds exactly orderHouseCount rows; guests past that count are ignored and rows past
		// the chosen guests stay blank. With 2 rooms and 1 chosen guest, row 1 holds that guest
		// with label number 1, and row 2 is blank with number 2.
		for (int i = 0; i < orderHouseCount; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			if (arrayList == null) {
				// With one room the label has no number; with more rooms each label carries its
				// 1-based row number.
				if (orderHouseCount == 1) {
					map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + getResources().getString(R.string.hotel_name_not_colon));
					map.put("etGuestName", "");

					map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + getResources().getString(R.string.hotel_mobile_not_colon));
					map.put("etGuestTelephone", "");
					listItem.add(map);

				} else {
					// Both branches build the same row.
					if (i == 0) {
						map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_name_not_colon));
						map.put("etGuestName", "");

						map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_mobile_not_colon));
						map.put("etGuestTelephone", "");
						listItem.add(map);
					} else {

						map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_name_not_colon));
						map.put("etGuestName", "");

						map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_mobile_not_colon));
						map.put("etGuestTelephone", "");
						listItem.add(map);
					}
				}
			} else {
				// With one room and a chosen guest, the single row takes the first guest's name
				// and "telephone" value.
				if (orderHouseCount == 1 && i < arrayList.size()) {
					HashMap<String, String> guestItem = arrayList.get((i));
					map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + getResources().getString(R.string.hotel_name_not_colon));
					map.put("etGuestName", guestItem.get("name"));
					map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + getResources().getString(R.string.hotel_mobile_not_colon));
					map.put("etGuestTelephone", guestItem.get("telephone"));
					listItem.add(map);
				} else {
					if (i < arrayList.size()) {
						if (i == 0) {
							HashMap<String, String> guestItem = arrayList.get((i));
							map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_name_not_colon));
							map.put("etGuestName", guestItem.get("name"));
							map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_mobile_not_colon));
							map.put("etGuestTelephone", guestItem.get("telephone"));
						} else {
							HashMap<String, String> guestItem = arrayList.get((i));
							map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_name_not_colon));
							map.put("etGuestName", guestItem.get("name"));
							map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + (i + 1) + getResources().getString(R.string.hotel_mobile_not_colon));
							map.put("etGuestTelephone", guestItem.get("telephone"));
						}
						listItem.add(map);
					} else {
						// Blank rows keep the one-room rule, so an empty chosen list with one room
						// still gets an unnumbered label.
						map.put("tvGuestName", getResources().getString(R.string.hotel_into_guest_only) + (orderHouseCount == 1 ? "" : String.valueOf(i + 1)) + getResources().getString(R.string.hotel_name_not_colon));
						map.put("etGuestName", "");

						map.put("tvGuestTelephone", getResources().getString(R.string.hotel_into_guest_only) + (orderHouseCount == 1 ? "" : String.valueOf(i + 1)) + getResources().getString(R.string.hotel_mobile_not_colon));
						map.put("etGuestTelephone", "");
						listItem.add(map);
					}
				}
			}
		}
	}

}
