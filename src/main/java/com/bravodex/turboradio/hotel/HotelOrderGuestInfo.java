/*
 * Collects the booker's and the guests' details for a hotel order and passes them on to the next
 * order screen. initContent reads the HotelOrderInfo from the intent and shows the session's
 * mobile and real name, or input widgets where they are missing. It then sizes the guest ListView
 * to orderHouseCount rows and fills it through loadData. Guests picked in HotelOrderChooseGuest
 * come back through onContentResult into arrayList, and onResume drops those whose telephone is
 * listed in HotelOrderChooseGuest.deleteMobiles. The next button checks every row and the booker
 * name, then starts HotelOrderIndentPost with the order and a list of name/mobile maps.
 */
package com.bravodex.turboradio.hotel;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelOrderGuestInfo extends HotelContentView {

	public static String NEEDSESSION = "1";
	TextView tvHotelName;
	/** 预定人 */
	TextView tvOrderPeople ;
	EditText etOrderPeoleName;
	/** 手机号码 */
	TextView tvOrderTelephone ;
	Button butChooseGuest;
	Button btnOrderPeopleMobile;

	ListView listView;

	SimpleAdapter listItemAdapter;
	/**
	 * Guests returned by HotelOrderChooseGuest, read by loadData under the keys "name" and
	 * "telephone"; while it is null, loadData builds only blank rows.
	 */
	ArrayList<HashMap<String, String>> arrayList = null;
	/**
	 * Number of guest rows; initContent overwrites it from
	 * HotelOrderGuestRegister.hotelOrderHouseCount before it sizes the list or builds rows.
	 */
	int orderHouseCount = 1;

	/**
	 * Row data the SimpleAdapter reads directly, so it is cleared and refilled in place and then
	 * the adapter is notified, never replaced.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	HotelOrderInfo hotelOrderInfo;

	public HotelOrderGuestInfo(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@Override
	protected void initContent() {
		try {
			Intent intent = getIntent();
			// The order is read from the intent only when none is held yet, so an order already
			// updated by onClick keeps its values if initContent runs again.
			if (hotelOrderInfo == null) {
				hotelOrderInfo = (HotelOrderInfo) intent
						.getSerializableExtra("hotelOrderInfo");
			}
			tvHotelName = (TextView) this
					.findViewById(R.id.hotel_order_guest_info_tv_hotel_name);
			tvHotelName.setText(hotelOrderInfo.getHotelName());
			
			
			tvOrderPeople = (TextView) this
					.findViewById(R.id.hotel_order_tv_order_people);
			tvOrderTelephone = (TextView) this.findViewById(R.id.hotel_order_tv_order_telephone);
			
			etOrderPeoleName = (EditText) this
					.findViewById(R.id.hotel_order_et_order_people);

			btnOrderPeopleMobile = (Button) this
					.findViewById(R.id.hotel_order_et_order_telephone);
			System.out.println("Global.session.mobile:"
					+ Global.session.mobile);
			// A mobile counts as missing when it is the text "null", empty, or null; the
			// literal-first equals calls cannot throw on null. When it is missing, the plain text
			// is hidden and the bind button takes its place.
			if("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) ||Global.session.mobile == null)
			{
				tvOrderTelephone.setVisibility(View.GONE);
				btnOrderPeopleMobile.setVisibility(View.VISIBLE);
				btnOrderPeopleMobile.setOnClickListener(this);
			}else{
				tvOrderTelephone.setText(Global.session.mobile);
			}
			// The same missing-value rule applies to the real name; without one, the booker must
			// type a name into etOrderPeoleName.
			if ("null".equals(Global.session.real_name) || "".equals(Global.session.real_name) ||Global.session.real_name == null) {
				tvOrderPeople.setVisibility(View.GONE);
				etOrderPeoleName.setVisibility(View.VISIBLE);
			}else {
				tvOrderPeople.setText(Global.session.real_name);
			}

			butChooseGuest = (Button) this
					.findViewById(R.id.hotel_order_but_choose_guest);
			butChooseGuest.setOnClickListener(this);

			Button butNext = (Button) this
					.findViewById(R.id.hotel_order_but_second_view_next);
			butNext.setOnClickListener(this);

			listView = (ListView) this
					.findViewById(R.id.hotel_order_listview_guest_register_info);

			orderHouseCount = HotelOrderGuestRegister.hotelOrderHouseCount;

			// 动态计算listView高度
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listView
					.getLayoutParams();
			// Each room gets 121 dp, so 3 rooms give 363 dp, converted to pixels, which leaves
			// room for every row at once.
			linearParams.height = CommonUtil.dip2px(main.getApplication(),
					orderHouseCount * 121);
			listView.setLayoutParams(linearParams);

			// Fills listItem before the adapter is built on it, using orderHouseCount and whatever
			// arrayList holds.
			loadData();

			// The two guest fields in each row are EditTexts; SimpleAdapter writes the map values
			// into them as their text.
			listItemAdapter = new SimpleAdapter(main, listItem,
					R.layout.hotel_order_listview_item_guest_info, // ListItem的XML实现
					new String[] { "tvGuestName", "etGuestName",
							"tvGuestTelephone", "etGuestTelephone" },
					new int[] { R.id.hotel_order_tv_guest_name,
							R.id.hotel_order_et_guest_name,
							R.id.hotel_order_tv_guest_telephone,
							R.id.hotel_order_et_guest_telephone });

			listView.setAdapter(listItemAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume(){
		// Unlike initContent, this also turns the opposite widget back on, so a mobile or name
		// gained while away, for example after binding, switches the row back to plain text.
		if("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) ||Global.session.mobile == null)
		{
			tvOrderTelephone.setVisibility(View.GONE);
			btnOrderPeopleMobile.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setOnClickListener(this);
		}else{
			tvOrderTelephone.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setVisibility(View.GONE);
			tvOrderTelephone.setText(Global.session.mobile);
		}
		if ("null".equals(Global.session.real_name) || "".equals(Global.session.real_name) ||Global.session.real_name == null) {
			tvOrderPeople.setVisibility(View.GONE);
			etOrderPeoleName.setVisibility(View.VISIBLE);
		}else {
			tvOrderPeople.setVisibility(View.VISIBLE);
			etOrderPeoleName.setVisibility(View.GONE);
			tvOrderPeople.setText(Global.session.real_name);
		}
		// Guests removed on the choose-guest screen are dropped here before the view resumes.
		updateEditText();
		super.onResume();
	}
	
	/**
	 * Removes from arrayList each guest whose telephone appears in the shared
	 * HotelOrderChooseGuest.deleteMobiles, then rebuilds the rows. For example, telephones A, B, C
	 * with deletions [B] leave A, C, and the rows are filled again from those two. It returns
	 * early when no guests were chosen or nothing was deleted.
	 */
	private void updateEditText(){
		if(arrayList == null)
		{
			return;
		}
		if(HotelOrderChooseGuest.deleteMobiles.size() == 0){
			 return;
		}
		for(int i =0;i<arrayList.size();i++){
			String phone = arrayList.get(i).get("telephone");
			for(int j=0;j<HotelOrderChooseGuest.deleteMobiles.size();j++){
				if(phone.equals(HotelOrderChooseGuest.deleteMobiles.get(j))){
					arrayList.remove(i);
					// re-check the element that moved into slot i
					i--;
					break;
				}
			}
		}
		// The shared deletion list is emptied so the same removals are not applied on the next
		// resume.
		HotelOrderChooseGuest.deleteMobiles.clear();
		
		// loadData only appends rows, so the old ones must go first.
		listItem.clear();
		loadData();
		listItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_guest_info;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1 is the one onContentResult checks for the chosen guests.
		case R.id.hotel_order_but_choose_guest:
			Intent intent = getIntent();
			intent.putExtra("hotelOrderInfo", hotelOrderInfo);
			main.startContentViewForResult(HotelOrderChooseGuest.class, intent,
					1);
			break;
			
			//绑定手机
		case R.id.hotel_order_et_order_telephone:
		    	// ask the main activity to switch tabs
		    	Message message = main.getHandler().obtainMessage();
		    	// arg1 tells the handler which bind flow to use; what selects the bind-mobile
		    	// action.
		    	message.arg1 = MainActivity.BIND_TYPE_USER_CENTER;
		    	message.what = MainActivity.MSG_GO_BIND_MOBILE;
		    	main.getHandler().sendMessage(message);
		    	
		      break;

		case R.id.hotel_order_but_second_view_next:
			
			// A booking cannot go on without a bound mobile, so the user gets a toast and nothing
			// is collected.
			if("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) || Global.session.mobile == null)
			{
				Toast.makeText(main, getResources().getString(R.string.hotel_notify_bind_mobile), Toast.LENGTH_SHORT).show();
				break;
			}
			// This local list hides the field and stores the phone under "mobile", while the
			// chosen guests in the field use "telephone".
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			// Reads the typed text straight from the row views, so any edits made in a row's
			// fields are what get sent.
			for (int i = 0; i < orderHouseCount; i++) {
				EditText etGuestName = (EditText) listView.getChildAt(i)
						.findViewById(R.id.hotel_order_et_guest_name);
				EditText etGuestTelephone = (EditText) listView.getChildAt(i)
						.findViewById(R.id.hotel_order_et_guest_telephone);
				String guestName = etGuestName.getText().toString();
				String guestTelephone = etGuestTelephone.getText().toString();
				// Only the guest name is required; an empty telephone is passed on as it is. The
				// toast shows the room count, and the method returns before the order is changed.
				if ("".equals(guestName)) {
					Toast.makeText(
							main,
							getResources().getString(
									R.string.hotel_please_choice)
									+ orderHouseCount
									+ getResources().getString(
											R.string.hotel_into_guest),
							Toast.LENGTH_SHORT).show();
					butChooseGuest.requestFocus();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", guestName);
				map.put("mobile", guestTelephone);
				arrayList.add(map);
			}

			// The booking mobile always comes from the session, which the check above has already
			// found present.
			hotelOrderInfo.setBookMobile(Global.session.mobile);
			if(Global.session.real_name != null && !"null".equals(Global.session.real_name) && !"".equals(Global.session.real_name)){
				hotelOrderInfo.setBookName(Global.session.real_name);
			}else{
				String bookName = etOrderPeoleName.getText().toString().trim();
				if ("".equals(bookName)) {
					Toast.makeText(main, getResources().getString(R.string.hotel_order_not_null), Toast.LENGTH_SHORT).show();
					etOrderPeoleName.requestFocus();
					return;
				}
				hotelOrderInfo.setBookName(bookName);
			}
			
			// The current intent is reused, carrying the updated order and the guest list to the
			// next screen.
			Intent intent1 = getIntent();
			intent1.putExtra("hotelOrderInfo", hotelOrderInfo);
			intent1.putExtra("arrayList", arrayList);
			main.startContentView(HotelOrderIndentPost.class, intent1);
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onChangeWidgetStatus() {
		System.out.println("onChangeWidgetStatus:"+Global.session.real_name);
		if("null".equals(Global.session.mobile) || "".equals(Global.session.mobile) ||Global.session.mobile == null)
		{
			tvOrderTelephone.setVisibility(View.GONE);
			btnOrderPeopleMobile.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setOnClickListener(this);
		}else{
			tvOrderTelephone.setVisibility(View.VISIBLE);
			btnOrderPeopleMobile.setVisibility(View.GONE);
			tvOrderTelephone.setText(Global.session.mobile);
		}
		
		if ("null".equals(Global.session.real_name) || "".equals(Global.session.real_name) ||Global.session.real_name == null) {
			tvOrderPeople.setVisibility(View.GONE);
			etOrderPeoleName.setVisibility(View.VISIBLE);
		}else {
			tvOrderPeople.setVisibility(View.VISIBLE);
			etOrderPeoleName.setVisibility(View.GONE);
			tvOrderPeople.setText(Global.session.real_name);
		}
		super.onChangeWidgetStatus();
	}

	@Override
	protected void onContentResult(int reqeustCode, int resultCode, Intent data) {
		System.out.println("HotelOrderGuestInfo.onContentResult");
		if (reqeustCode == 1) {
			if (data != null) {
				arrayList = (ArrayList<HashMap<String, String>>) data
						.getSerializableExtra("arrayList");
				listItem.clear();
				loadData();
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Appends exactly orderHouseCount rows to listItem. With one room the labels carry no number;
	 * with more rooms each label carries the row number i + 1. For example, 2 rooms with one
	 * chosen guest give row 1 filled from arrayList.get(0) and row 2 blank.
	 */
	private void loadData() {
		for (int i = 0; i < orderHouseCount; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (arrayList != null) {
				if (orderHouseCount == 1) {
					// When the list is empty, an empty map stands in, so both fields get null
					// values and show as blank.
					HashMap<String, String> guestItem = i < arrayList.size() ? arrayList.get(i)
							: new HashMap<String, String>();
					map.put("tvGuestName",
							getResources().getString(
									R.string.hotel_into_guest_only)
									+ getResources()
											.getString(
													R.string.hotel_name_not_colon));
					map.put("etGuestName", guestItem.get("name"));
					map.put("tvGuestTelephone",
							getResources().getString(
									R.string.hotel_into_guest_only)
									+ getResources()
											.getString(
													R.string.hotel_mobile_not_colon));
					map.put("etGuestTelephone", guestItem.get("telephone"));
					listItem.add(map);
				} else {
					// Rows beyond the number of chosen guests are left blank.
					if (i < arrayList.size()) {
						// Both branches put the same keys and values, so row 0 is built just like
						// the others.
						if (i == 0) {
							HashMap<String, String> guestItem = arrayList.get(i);
							map.put("tvGuestName",
									getResources().getString(
											R.string.hotel_into_guest_only)
											+ (i + 1)
											+ getResources().getString(
													R.string.hotel_name_not_colon));
							map.put("etGuestName", guestItem.get("name"));
							map.put("tvGuestTelephone",
									getResources().getString(
											R.string.hotel_into_guest_only)
											+ (i + 1)
											+ getResources()
													.getString(
															R.string.hotel_mobile_not_colon));
							map.put("etGuestTelephone", guestItem.get("telephone"));

						} else {
							HashMap<String, String> guestItem = arrayList.get(i);
							map.put("tvGuestName",
									getResources().getString(
											R.string.hotel_into_guest_only)
											+ (i + 1)
											+ getResources().getString(
													R.string.hotel_name_not_colon));

							map.put("etGuestName", guestItem.get("name"));

							map.put("tvGuestTelephone",
									getResources().getString(
											R.string.hotel_into_guest_only)
											+ (i + 1)
											+ getResources()
													.getString(
															R.string.hotel_mobile_not_colon));
							map.put("etGuestTelephone", guestItem.get("telephone"));
						}
						listItem.add(map);
					} else {
						map.put("tvGuestName",
								getResources().getString(
										R.string.hotel_into_guest_only)
										+ (i + 1)
										+ getResources().getString(
												R.string.hotel_name_not_colon));

						map.put("etGuestName", "");

						map.put("tvGuestTelephone",
								getResources().getString(
										R.string.hotel_into_guest_only)
										+ (i + 1)
										+ getResources().getString(
												R.string.hotel_mobile_not_colon));
						map.put("etGuestTelephone", "");
						listItem.add(map);
					}

				}

			} else {
				// With no chosen guests, every row gets a label and empty fields.
				if (orderHouseCount == 1) {
					map.put("tvGuestName", getResources().getString(
							R.string.hotel_into_guest_only)
							+ getResources()
									.getString(R.string.hotel_name_not_colon));
					map.put("etGuestName", "");
					map.put("tvGuestTelephone", getResources().getString(
							R.string.hotel_into_guest_only)
							+ getResources().getString(
									R.string.hotel_mobile_not_colon));
					map.put("etGuestTelephone", "");
					listItem.add(map);
				} else {
					if (i == 0) {
						map.put("tvGuestName", getResources().getString(
								R.string.hotel_into_guest_only)
								+ (i + 1)
								+ getResources().getString(
										R.string.hotel_name_not_colon));
						map.put("etGuestName", "");
						map.put("tvGuestTelephone", getResources().getString(
								R.string.hotel_into_guest_only)
								+ (i + 1)
								+ getResources().getString(
										R.string.hotel_mobile_not_colon));
						map.put("etGuestTelephone", "");
						listItem.add(map);
					} else {
						map.put("tvGuestName",
								getResources().getString(
										R.string.hotel_into_guest_only)
										+ (i + 1)
										+ getResources().getString(
												R.string.hotel_name_not_colon));
						map.put("etGuestName", "");
						map.put("tvGuestTelephone",
								getResources().getString(
										R.string.hotel_into_guest_only)
										+ (i + 1)
										+ getResources().getString(
												R.string.hotel_mobile_not_colon));
						map.put("etGuestTelephone", "");
						listItem.add(map);
					}
				}
			}
		}
	}

}
