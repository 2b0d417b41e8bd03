/*
 * Collects the room count, expected arrival slot, latest arrival slot and special request for a
 * hotel order, then passes them on to the guest-info step. initContent reads the HotelOrderInfo
 * extra, fills the summary rows and builds both slot lists from the hotel_time_choose array,
 * trimming early slots when the check-in date is today or earlier. Tapping a row opens showDialog,
 * whose single-choice callback updates the shown label and the remembered selection index. For the
 * expected-arrival row it also rebuilds the latest-arrival list so that list starts after the
 * chosen slot. The next button reads the labels back into the same intent extra and starts
 * HotelOrderGuestInfo, while the chosen room count is also kept in the static
 * hotelOrderHouseCount.
 */
package com.bravodex.turboradio.hotel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.main.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HotelOrderGuestRegister extends HotelContentView {
	TextView tvTimePredict,tvTimeLater,tvHouseCount,tvHotelName,tvIntoDate,tvOutDate,tvHouseType;
	LinearLayout llArriveTime,llMaxLaterArriveTime,llHouseCount;
	String[] stringArrayMaxRecTime,stringArrayRecTime;
	EditText editText;
	/**
	 * Static, so the last room count chosen here stays readable from other classes after this view
	 * is gone; it is parsed from an entry of strArrayHouseCount, so it lies between 1 and 20.
	 */
	public static int hotelOrderHouseCount = 1;
	public class ListItemComponent {
		TextView tvCount;
		ImageView ivPicture;
	}

	ListItemComponent listItemComponent = null;
	LayoutInflater mInflater = null;
	/**
	 * Room count as text, stored in the order; it only changes when a count is picked in the
	 * dialog, so it stays "1" otherwise.
	 */
	private String houseCountLater="1";
	private String scheduleArriveTime = "07:00";
	private String scheduleMaxLaterArriveTime = "08:00";
	private String specialRequest = null;
	/**
	 * These values tell showDialog's shared callback which row opened it, and so which list and
	 * which remembered index apply.
	 */
	public static final int CLICK_HOUSE_COUNT = 1;
	public static final int CLICK_PREDICT_TIME = 2;
	public static final int CLICK_LATER_TIME = 3;
	private long ONE_DAY = 1000*60*60*24;
	public static String NEEDSESSION = "1";
	/**
	 * Expected-arrival slots on offer; every latest-arrival list is cut from the entries after a
	 * slot in this array.
	 */
	String[] strArrayPredictTime = null;
	/**
	 * Last selected index in each dialog, preselected when that dialog opens again.
	 */
	private int preChooseHouseCount = 0;
	private int prePredictTimeCount = 0;
	private int preLaterTimeCount = 0;
	private int showDialogHouseCount = 0;
	String[] strArrayHouseCount;
	HotelOrderInfo hotelOrderInfo;
	AlertDialog alertDialog;
	

	public HotelOrderGuestRegister(MainActivity context, Intent intent) {
		super(context, intent);
		
	}

	@Override
	protected void initContent() {
		// Both arrays start as the full slot list; stringArrayMaxRecTime is replaced below by the
		// slots after the first expected one.
		stringArrayMaxRecTime =  getResources().getStringArray(R.array.hotel_time_choose);
		stringArrayRecTime =  getResources().getStringArray(R.array.hotel_time_choose);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		hotelOrderInfo =(HotelOrderInfo) getIntent().getSerializableExtra("hotelOrderInfo");
		tvHotelName=(TextView) findViewById(R.id.hotel_register_tv_hotel_name);
		tvIntoDate=(TextView) findViewById(R.id.hotel_register_tv_into_date);
		tvOutDate=(TextView) findViewById(R.id.hotel_register_tv_out_date);
		tvHouseType=(TextView) findViewById(R.id.hotel_register_tv_house_type);
		tvHouseCount=(TextView) findViewById(R.id.hotel_register_tv_count);
		
		tvTimeLater=(TextView) findViewById(R.id.hotel_register_tv_arrive_later);
		tvTimePredict=(TextView) findViewById(R.id.hotel_register_tv_arrive_predict);
		
		tvHotelName.setText(hotelOrderInfo.getHotelName());
		tvHouseType.setText(hotelOrderInfo.getHouseType());
		tvIntoDate.setText(hotelOrderInfo.getIntoDate());
		tvOutDate.setText(hotelOrderInfo.getOutDate());

		findViewById(R.id.hotel_order_but_first_page_next).setOnClickListener(this);
		
		editText=(EditText) findViewById(R.id.hotel_order_guest_info_et_special_request);
		
		llArriveTime=(LinearLayout) findViewById(R.id.hotel_register_ll_arrive_predict);
		llHouseCount=(LinearLayout) findViewById(R.id.hotel_register_ll_count);
		llMaxLaterArriveTime=(LinearLayout) findViewById(R.id.hotel_register_ll_arrive_later);
		llArriveTime.setOnClickListener(this);
		llHouseCount.setOnClickListener(this);
		llMaxLaterArriveTime.setOnClickListener(this);
		mInflater = (LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		strArrayHouseCount = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
		//入住日期为今天时，只提供当前时间一小时之后的时段，否则提供所有时段。
		Date date = new Date();
		// getHours gives the local hour from 0 to 23; adding one makes the earliest offered slot
		// the next whole hour, so at 14:25 the loop looks for the entry "15:00".
		int hours = date.getHours();
		try {
			hours += 1;
			int baseCount = 0;
			// Today is formatted and parsed through the same pattern, so the comparison is by day
			// only: a check-in dated today or earlier takes the trimming branch, and a later date
			// gets every slot.
			if(!sdf.parse(HotelSearchView.comeDate).after(sdf.parse(sdf.format(date)))){
				for(int i = 0; i < stringArrayRecTime.length; i++){
					// Matching is by exact text; from the match onward each slot is copied, so a
					// match at index 5 among 14 slots yields entries 5 to 13.
					if(stringArrayRecTime[i].equals(hours+":00")){
						strArrayPredictTime = new String[stringArrayRecTime.length - i]; 
						baseCount = i;
						strArrayPredictTime[0] = stringArrayRecTime[i];
					}
					if(strArrayPredictTime != null){
							strArrayPredictTime[i - baseCount] = stringArrayRecTime[i];
					}
					// If nothing matched by the last index, the full list is offered instead;
					// stringArrayMaxRecTime still holds the full array at this point.
					if(i == stringArrayRecTime.length - 1 && strArrayPredictTime == null){
						strArrayPredictTime = stringArrayMaxRecTime;
					}
				}
				// Latest-arrival choices begin one slot after the first expected slot, so this
				// list holds one entry fewer.
				stringArrayMaxRecTime = new String[strArrayPredictTime.length - 1];
				for(int i = 1; i < strArrayPredictTime.length; i++){
					stringArrayMaxRecTime[i - 1] = strArrayPredictTime[i];
				}
			}else{
				strArrayPredictTime = stringArrayRecTime;
				stringArrayMaxRecTime = new String[strArrayPredictTime.length - 1];
				for(int i = 1; i < strArrayPredictTime.length; i++){
					stringArrayMaxRecTime[i - 1] = strArrayPredictTime[i];
				}
			}
		} catch (ParseException e) {
			// A parse failure is only printed, and the slot lists are then not set by either
			// branch.
			e.printStackTrace();
		}
		// Each label starts on the first entry of its list, which is what the next button reads if
		// no dialog choice is made.
		tvTimePredict.setText(strArrayPredictTime[0]);
		tvTimeLater.setText(stringArrayMaxRecTime[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_register_ll_count:
			showDialog(strArrayHouseCount,CLICK_HOUSE_COUNT);
			break;
		case R.id.hotel_register_ll_arrive_predict:
			showDialog(strArrayPredictTime,CLICK_PREDICT_TIME);
			break;
		case R.id.hotel_register_ll_arrive_later:
			showDialog(stringArrayMaxRecTime,CLICK_LATER_TIME);
			break;
		case R.id.hotel_order_but_first_page_next:
			
			// The stored times come from the labels rather than from the fields, so whatever the
			// dialogs last displayed is what goes on.
			specialRequest = editText.getText().toString().trim();
			scheduleArriveTime = tvTimePredict.getText().toString().trim();
			scheduleMaxLaterArriveTime = tvTimeLater.getText().toString().trim();
			// The order object is read again from the intent and written back under the same key,
			// so the next view receives the earlier fields plus the four set here.
			HotelOrderInfo hotelOrderInfo = (HotelOrderInfo) getIntent().getSerializableExtra("hotelOrderInfo");
			hotelOrderInfo.setScheduleArriveTime(scheduleArriveTime);
			hotelOrderInfo.setScheduleMaxLaterArriveTime(scheduleMaxLaterArriveTime);
			hotelOrderInfo.setHouseCount(houseCountLater);
			hotelOrderInfo.setSpecialRequest(specialRequest);
			Intent intentGoGuestInfo = getIntent();
			intentGoGuestInfo.putExtra("hotelOrderInfo", hotelOrderInfo);
			main.startContentView(HotelOrderGuestInfo.class, intentGoGuestInfo);
			break;
		}

	}

	@Override
	protected int getContentView() {
		// The theme is applied to the activity before the layout id is handed back.
		main.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
		return R.layout.hotel_order_guest_register;
	}

	@Override
	protected void onResume() {
		editText.clearFocus();
		super.onResume();
	}
	
	/**
	 * 点击项目显示弹出框
	 */
	private void showDialog(final String[] strs,final int whichClick){
		// Picks the remembered index for this row so the dialog opens with the previous choice
		// marked.
		if(whichClick == CLICK_HOUSE_COUNT){
			showDialogHouseCount = preChooseHouseCount;
		}else if(whichClick == CLICK_PREDICT_TIME){
			showDialogHouseCount = prePredictTimeCount;
		}else{
			showDialogHouseCount = preLaterTimeCount;
		}
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(main, R.style.AlertDialogCustom))                             
		.setSingleChoiceItems(strs, showDialogHouseCount, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				if(whichClick == CLICK_HOUSE_COUNT){
					preChooseHouseCount = which;
					String houseCount = strArrayHouseCount[which];
					// The entries are "1" to "20", so parsing always yields a number here.
					hotelOrderHouseCount = Integer.parseInt(houseCount);
					houseCountLater = houseCount;
					tvHouseCount.setText(strs[which]);
					alertDialog.dismiss();
				}else if(whichClick == CLICK_PREDICT_TIME){
					prePredictTimeCount = which;
					// The latest-arrival list is rebuilt below, so its remembered index goes back
					// to the first entry.
					preLaterTimeCount = 0;
					scheduleArriveTime = strArrayPredictTime[which];
					// Choosing the slot equal to this fixed label leaves a one-entry
					// latest-arrival list holding that same slot; any other choice makes the next
					// slot the default latest time.
					if("次日4:00".equals(strArrayPredictTime[which])){
						scheduleMaxLaterArriveTime = strArrayPredictTime[which];
						stringArrayMaxRecTime = new String[]{strArrayPredictTime[which]};
						alertDialog.dismiss();
						tvTimePredict.setText(strs[which]);
						tvTimeLater.setText(stringArrayMaxRecTime[0]);
					}else{
						scheduleMaxLaterArriveTime = strArrayPredictTime[which+1];
						if(strArrayPredictTime.length - which -1 >= 0){
							// Offers only the slots after the chosen one. With which = 3 and 14
							// slots, the list holds strArrayPredictTime[4..13].
							stringArrayMaxRecTime = new String[strArrayPredictTime.length - which - 1];
							for(int i = 0; i < stringArrayMaxRecTime.length; i++){
								stringArrayMaxRecTime[i] = strArrayPredictTime[i+ which + 1];
							}
							tvTimePredict.setText(strs[which]);
							tvTimeLater.setText(stringArrayMaxRecTime[0]);
							alertDialog.dismiss();
						}
					}
				}else if(whichClick == CLICK_LATER_TIME){
					// Picking a latest time changes only the label and the remembered index; the
					// list stays as the last expected-time choice built it.
					preLaterTimeCount = which;
					tvTimeLater.setText(strs[which]);
					alertDialog.dismiss();
				}
				
			}
		}).create();	
		alertDialog.show();
	}
}
