/*
 * Shows the hotel, room type and dates from the "hotelOrderInfo" extra and lets the user pick a
 * room count, an arrival time and a latest arrival time, each from a single-choice dialog. When
 * the user taps next, the picks go back into that order object, which is then passed on to
 * HotelOrderGuestInfo. The arrival list comes from the hotel_time_choose array. If the arrival
 * date in HotelSearchView.comeDate is today or earlier, the list is cut so it starts at the next
 * whole hour. The latest-arrival list is normally the entries after the chosen arrival. Each
 * dialog's last picked index is kept, so reopening a dialog checks the earlier choice.
 */
package com.branoren.turboradio.hotel;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HotelOrderGuestRegister extends HotelContentView {
	TextView tvHotelName;
	TextView tvIntoDate;
	TextView tvOutDate;
	TextView tvHouseType;
	TextView tvHouseCount;
	TextView tvTimeLater;
	TextView tvTimePredict;

	LinearLayout llArriveTime;
	LinearLayout llHouseCount;
	LinearLayout llMaxLaterArriveTime;

	EditText editText;
	ListItemComponent listItemComponent = null;

	AlertDialog alertDialog;
	String[] strArrayHouseCount;
	String[] stringArrayMaxRecTime;
	String[] stringArrayRecTime;
	/**
	 * The chosen room count as an int, parsed from the same entry that fills houseCountLater; it
	 * starts at 1 to match the first dialog entry.
	 */
	public static int hotelOrderHouseCount = 1;

	public static String NEEDSESSION = "1";

	HotelOrderInfo hotelOrderInfo;

	LayoutInflater mInflater = null;

	/**
	 * The room count string written into the order; it starts at "1", so an order where the dialog
	 * was never opened still asks for one room.
	 */
	private String houseCountLater = "1";
	private String scheduleArriveTime = "07:00";
	private String scheduleMaxLaterArriveTime = "08:00";
	private String specialRequest = null;

	private long ONE_DAY = 24 * 3600 * 1000;
	String[] strArrayPredictTime = null;

	/**
	 * The last picked index for each of the three dialogs, passed as the checked item when that
	 * dialog is rebuilt; all start at 0 to match the first entries shown by initContent.
	 */
	private int preChooseHouseCount = 0;
	private int prePredictTimeCount = 0;
	private int preLaterTimeCount = 0;
	/**
	 * The checked index for whichever dialog showDialog is building, not only the room count
	 * dialog.
	 */
	private int showDialogHouseCount = 0;

	public HotelOrderGuestRegister(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void initContent() {

		// Both arrays start from the same resource; stringArrayRecTime stays the source list,
		// while stringArrayMaxRecTime is replaced below by a derived list.
		stringArrayMaxRecTime = getResources().getStringArray(
				R.array.hotel_time_choose);
		stringArrayRecTime = getResources().getStringArray(
				R.array.hotel_time_choose);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		hotelOrderInfo = (HotelOrderInfo) getIntent().getSerializableExtra(
				"hotelOrderInfo");
		tvHotelName = (TextView) findViewById(R.id.hotel_register_tv_hotel_name);
		tvIntoDate = (TextView) findViewById(R.id.hotel_register_tv_into_date);
		tvOutDate = (TextView) findViewById(R.id.hotel_register_tv_out_date);
		tvHouseType = (TextView) findViewById(R.id.hotel_register_tv_house_type);
		tvHouseCount = (TextView) findViewById(R.id.hotel_register_tv_count);
		tvTimeLater = (TextView) findViewById(R.id.hotel_register_tv_arrive_later);
		tvTimePredict = (TextView) findViewById(R.id.hotel_register_tv_arrive_predict);

		tvHotelName.setText(hotelOrderInfo.getHotelName());
		tvHouseType.setText(hotelOrderInfo.getHouseType());
		tvIntoDate.setText(hotelOrderInfo.getIntoDate());
		tvOutDate.setText(hotelOrderInfo.getOutDate());
		findViewById(R.id.hotel_order_but_first_page_next).setOnClickListener(
				this);
		editText = (EditText) findViewById(R.id.hotel_order_guest_info_et_special_request);

		llArriveTime = (LinearLayout) findViewById(R.id.hotel_register_ll_arrive_predict);
		llHouseCount = (LinearLayout) findViewById(R.id.hotel_register_ll_count);
		llMaxLaterArriveTime = (LinearLayout) findViewById(R.id.hotel_register_ll_arrive_later);
		llArriveTime.setOnClickListener(this);
		llHouseCount.setOnClickListener(this);
		llMaxLaterArriveTime.setOnClickListener(this);
		mInflater = (LayoutInflater) main
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		strArrayHouseCount = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20" };

		Date date = new Date();

		int nowHour = date.getHours();
		// comeDate is parsed as "yyyy-MM-dd", which gives midnight, so the difference is zero or
		// negative for today and for any earlier date.
		try {

			// 到店日期为今天时，只提供从下一个整点开始的时间
			if (simpleDateFormat.parse(HotelSearchView.comeDate).getTime()
					- date.getTime() <= 0) {

				// Arrival today starts the list at the next whole hour, e.g. at 14:35 the
				// first slot is "15:00".
				nowHour = nowHour + 1;

				// The index of the matching entry, so that i - startOfTime maps a source index to
				// a copy index; for a match at i = 8, entry 8 goes to slot 0 and entry 9 to slot
				// 1.
				int startOfTime = 0;
				// Once an entry matches, strArrayPredictTime is created and every later entry is
				// copied in; if nothing matches, the full list is used.
				for (int i = 0; i < stringArrayRecTime.length; i++) {

					// The match is exact text built without a leading zero, such as "9:00" or
					// "15:00".
					if (stringArrayRecTime[i].equals((nowHour) + ":00")) {
						strArrayPredictTime = new String[stringArrayRecTime.length - i];
						startOfTime = i;
						strArrayPredictTime[0] = stringArrayRecTime[i];
					}
					if (strArrayPredictTime != null) {
						strArrayPredictTime[i - startOfTime] = stringArrayRecTime[i];
					}
					if (i == stringArrayRecTime.length - 1) {
						if (strArrayPredictTime == null) {
							strArrayPredictTime = stringArrayMaxRecTime;
						}
					}
				}
				// The latest-arrival list is the arrival list without its first entry; for
				// example, ["15:00","16:00","17:00"] gives ["16:00","17:00"].
				stringArrayMaxRecTime = new String[strArrayPredictTime.length - 1];
				for (int i = 1; i < strArrayPredictTime.length; i++) {
					stringArrayMaxRecTime[i - 1] = strArrayPredictTime[i];
				}

			} else {
				strArrayPredictTime = stringArrayRecTime;
				stringArrayMaxRecTime = new String[strArrayPredictTime.length - 1];
				for (int i = 1; i < strArrayPredictTime.length; i++) {
					stringArrayMaxRecTime[i - 1] = strArrayPredictTime[i];
				}

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The labels start on index 0 of each list, matching the zeroed pick indexes.
		tvTimePredict.setText(strArrayPredictTime[0]);
		tvTimeLater.setText(stringArrayMaxRecTime[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_register_ll_count:

			showDialog(strArrayHouseCount, CLICK_HOUSE_COUNT);
			break;
		case R.id.hotel_register_ll_arrive_predict:

			showDialog(strArrayPredictTime, CLICK_PREDICT_TIME);
			break;
		case R.id.hotel_register_ll_arrive_later:

			showDialog(stringArrayMaxRecTime, CLICK_LATER_TIME);
			break;
		case R.id.hotel_order_but_first_page_next:

			// The times are read from the labels, because each dialog pick updates its label; an
			// untouched dialog keeps the first entry that initContent set.
			specialRequest = editText.getText().toString().trim();
			scheduleArriveTime = tvTimePredict.getText().toString().trim();
			scheduleMaxLaterArriveTime = tvTimeLater.getText().toString()
					.trim();
			// The order object is fetched from the intent again and then put back under the same
			// key, so the next view gets it with the four new values.
			HotelOrderInfo hotelOrderInfo = (HotelOrderInfo) getIntent()
					.getSerializableExtra("hotelOrderInfo");
			hotelOrderInfo.setScheduleArriveTime(scheduleArriveTime);
			hotelOrderInfo
					.setScheduleMaxLaterArriveTime(scheduleMaxLaterArriveTime);
			hotelOrderInfo.setHouseCount(houseCountLater);
			hotelOrderInfo.setSpecialRequest(specialRequest);
			// This view's own intent is reused, so every other extra it carries also reaches
			// HotelOrderGuestInfo.
			Intent intentGoGuestInfo = getIntent();
			intentGoGuestInfo.putExtra("hotelOrderInfo", hotelOrderInfo);
			main.startContentView(HotelOrderGuestInfo.class,
					intentGoGuestInfo);
			break;
		default:
			break;
		}
	}

	@Override
	protected int getContentView() {
		// The theme is applied to the activity before the layout id is returned for inflation.
		main.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		return R.layout.hotel_order_guest_register;
	}

	@Override
	protected void onResume() {
		// Clears focus from the special-request field each time the view resumes.
		editText.clearFocus();
		super.onResume();
	}

	/**
	 * These select which list and which stored index showDialog uses; in showDialog, any value
	 * other than the first two is handled as the latest-arrival dialog.
	 */
	public static final int CLICK_HOUSE_COUNT = 1;
	public static final int CLICK_PREDICT_TIME = 2;
	public static final int CLICK_LATER_TIME = 3;

	private void showDialog(final String strs[], final int whichClick) {

		if (whichClick == CLICK_HOUSE_COUNT) {

			showDialogHouseCount = preChooseHouseCount;
		} else if (whichClick == CLICK_PREDICT_TIME) {

			showDialogHouseCount = prePredictTimeCount;
		} else {
			showDialogHouseCount = preLaterTimeCount;
		}

		// The builder is wrapped in the AlertDialogCustom style. The same listener handles every
		// tap and dismisses the dialog itself, because single-choice items have no OK button here.
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(main,
				R.style.AlertDialogCustom)).setSingleChoiceItems(strs,
				showDialogHouseCount, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (whichClick == CLICK_HOUSE_COUNT) {

							preChooseHouseCount = which;
							// The value comes from strArrayHouseCount, which is the same array
							// passed as strs for this dialog.
							String houseCount = strArrayHouseCount[which];
							tvHouseCount.setText(strs[which]);
							hotelOrderHouseCount = Integer.parseInt(houseCount);
							houseCountLater = houseCount;
							alertDialog.dismiss();
						} else if (whichClick == CLICK_PREDICT_TIME) {

							prePredictTimeCount = which;
							// The latest-arrival list is rebuilt from the new arrival, so its
							// stored index goes back to the first entry.
							preLaterTimeCount = 0;

							scheduleArriveTime = strArrayPredictTime[which];
							// For the "次日4:00" entry, the latest arrival equals the arrival, and
							// the latest-arrival list shrinks to that single entry.
							if ("次日4:00".equals(strArrayPredictTime[which])) {
								scheduleMaxLaterArriveTime = strArrayPredictTime[which];
								stringArrayMaxRecTime = new String[] { strArrayPredictTime[which] };
								alertDialog.dismiss();
								tvTimePredict.setText(strs[which]);
								tvTimeLater
										.setText(stringArrayMaxRecTime[0]);
							} else {

								// The latest arrival defaults to the slot after the chosen one;
								// e.g. which = 2 in a 10-entry list gives 7 later slots starting
								// at strArrayPredictTime[3].
								scheduleMaxLaterArriveTime = strArrayPredictTime[which + 1];


								if((strArrayPredictTime.length -which -1) >=0){
									stringArrayMaxRecTime = new String[strArrayPredictTime.length
											- which - 1];
									for (int i = 0; i < stringArrayMaxRecTime.length; i++) {
										stringArrayMaxRecTime[i] = strArrayPredictTime[i
												+ which + 1];
									}
									tvTimePredict.setText(strs[which]);
									tvTimeLater
											.setText(stringArrayMaxRecTime[0]);
									alertDialog.dismiss();
								}
							}
						} else if (whichClick == CLICK_LATER_TIME) {

							// Only the label and the index change here; the next button reads the
							// label.
							preLaterTimeCount = which;
							tvTimeLater.setText(strs[which]);

							alertDialog.dismiss();
						}
					}
				}).create();

		alertDialog.show();
	}

	public class ListItemComponent {
		ImageView ivPicture;
		TextView tvCount;
	}
}
