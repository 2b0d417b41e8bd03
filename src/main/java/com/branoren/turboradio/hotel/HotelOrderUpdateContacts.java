/*
 * Lets the user edit a saved hotel guest contact and send the changes to the server. initContent
 * fills the form from the HotelGuest passed in the intent, and onClick handles the date picker,
 * the adult/child toggle, the ID-type chooser and the submit button. Submit validates the input
 * and copies the trimmed values into instance fields. PostData then reads those fields on a
 * background thread and calls HotelApi.updateContact. On success it finishes with result code 2.
 * On failure it shows the API's error text or a generic connection message.
 */
package com.branoren.turboradio.hotel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.api.HotelGuest;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.ValidationUtil;
import com.branoren.turboradio.main.MainActivity;

import java.util.Calendar;

public class HotelOrderUpdateContacts extends HotelContentView {

	/**
	 * Current birthday selection, seeded with today's date. The month is zero-based as in
	 * Calendar, so setDateTime adds one when it formats it.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	TextView tvShowData = null;
	ImageButton ibTypeChild, ibTypeAdult, ibIdentifyChoose;
	EditText etName, etEmail, etMobile, etCrentialsContent;
	Button butPost;
	String name, telephone, birthDayDate, email;
	/**
	 * One-based position of the chosen ID type in strIndentifyDate. It defaults to 1 and becomes
	 * the prefix of the credentials string sent on submit.
	 */
	int intIdentifyType = 1;
	TextView tvShowIdentify;
	AlertDialog alertDialog;
	/**
	 * Mirrors the adult/child toggle. guestType is derived from it only at submit time: "0" for
	 * child, "1" for adult.
	 */
	boolean isChooseChild = false;
	HotelGuest guest; // 当前选中的联系人
	String guestType = "1";
	String credentials;
	/**
	 * Five ID-type labels in a fixed order. The order matters because a dialog choice at index i
	 * is stored as type i + 1.
	 */
	String[] strIndentifyDate;

	public HotelOrderUpdateContacts(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void initContent() {
		final Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		month = ca.get(Calendar.MONTH);
		day = ca.get(Calendar.DAY_OF_MONTH);
		findViewById(R.id.hotel_order_ib_date_choose).setOnClickListener(this);
		tvShowData = (TextView) findViewById(R.id.hotel_order_tv_contacts_show_data);
		etName = (EditText) findViewById(R.id.hotel_order_update_contact_et_name);
		etName = (EditText) findViewById(R.id.hotel_order_update_contact_et_name);
		etEmail = (EditText) findViewById(R.id.hotel_order_update_contact_et_email);
		etMobile = (EditText) findViewById(R.id.hotel_order_update_contact_et_telephone);
		etCrentialsContent = (EditText) findViewById(R.id.hotel_order_update_contact_et_identity_content);
		ibTypeAdult = (ImageButton) findViewById(R.id.hotel_order_update_contact_ib_type_adult);
		ibTypeChild = (ImageButton) findViewById(R.id.hotel_order_update_contact_ib_type_child);
		butPost = (Button) findViewById(R.id.hotel_order_update_contacts_but_post);
		tvShowIdentify = (TextView) findViewById(R.id.hotel_order_update_tv_identify_type);

		ibIdentifyChoose = (ImageButton) findViewById(R.id.hotel_order_ib_choose_identify_type);
		ibTypeAdult.setOnClickListener(this);
		ibTypeChild.setOnClickListener(this);
		butPost.setOnClickListener(this);
		ibIdentifyChoose.setOnClickListener(this);

		// The intent must carry a "guest" extra, because the lines below dereference it without a
		// check.
		guest = (HotelGuest) getIntent().getSerializableExtra("guest");

		tvShowData.setText(guest.getBirthDay());
		etName.setText(guest.getName());
		etEmail.setText(guest.getEmail());
		etMobile.setText(guest.getMobile());
		etCrentialsContent.setText(guest.getCredential_number());
		// Fall back to today's date only when the guest has no birthday
		if (guest.getBirthDay() == null || "".equals(guest.getBirthDay())) {
			setDateTime(year, month, day);
		}

		// Only the exact type "1" counts as adult. Any other value is shown as child and sets
		// isChooseChild, so an unchanged submit sends "0".
		if (guest.getType().equals("1")) {
			ibTypeAdult.setImageDrawable(main.getResources().getDrawable(
					R.drawable.hotel_order_ib_facus));
			ibTypeChild.setImageDrawable(main.getResources().getDrawable(
					R.drawable.hotel_order_not_facus));
		} else {
			isChooseChild = true;
			ibTypeAdult.setImageDrawable(main.getResources().getDrawable(
					R.drawable.hotel_order_not_facus));
			ibTypeChild.setImageDrawable(main.getResources().getDrawable(
					R.drawable.hotel_order_ib_facus));
		}

		strIndentifyDate = new String[5];
		strIndentifyDate[0] = getResources().getString(
				R.string.hotel_identify_mainland);
		strIndentifyDate[1] = getResources().getString(
				R.string.hotel_identify_hongkong);
		strIndentifyDate[2] = getResources().getString(
				R.string.hotel_identify_countryman);
		strIndentifyDate[3] = getResources().getString(
				R.string.hotel_identify_foreign);
		strIndentifyDate[4] = getResources().getString(
				R.string.hotel_identify_foreign_guest);

	}

	protected int getContentView() {
		return R.layout.hotel_order_update_contacts;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// onCreateDialog(1) returns a picker seeded with year, month and day, so reopening it
		// shows the last chosen date.
		case R.id.hotel_order_ib_date_choose:
			onCreateDialog(1).show();
			break;
		case R.id.hotel_order_update_contact_ib_type_adult:
			// The icons are redrawn only when the selection actually changes, but the flag is
			// reset either way.
			if (isChooseChild) {
				ibTypeAdult.setImageDrawable(main.getResources().getDrawable(
						R.drawable.hotel_order_ib_facus));
				ibTypeChild.setImageDrawable(main.getResources().getDrawable(
						R.drawable.hotel_order_not_facus));
			}
			isChooseChild = false;
			break;
		case R.id.hotel_order_update_contact_ib_type_child:
			if (!isChooseChild) {
				isChooseChild = true;
				ibTypeAdult.setImageDrawable(main.getResources().getDrawable(
						R.drawable.hotel_order_not_facus));
				ibTypeChild.setImageDrawable(main.getResources().getDrawable(
						R.drawable.hotel_order_ib_facus));
			}
			break;
		case R.id.hotel_order_ib_choose_identify_type:
			showDialog(strIndentifyDate);
			break;
		case R.id.hotel_order_update_contacts_but_post:
			telephone = etMobile.getText().toString().trim();
			birthDayDate = tvShowData.getText().toString().trim();
			name = etName.getText().toString().trim();
			email = etEmail.getText().toString().trim();
			// The type number and the typed number are joined with a colon. For example, choosing
			// the third label and typing 12345 gives "3:12345". If nothing is chosen, the prefix
			// is "1:".
			credentials = intIdentifyType + ":"
					+ etCrentialsContent.getText().toString().trim();
			// Checks run in order: name present, mobile present, mobile format, then email format
			// only if an email was typed. The first failure shows a toast, focuses the field and
			// returns before any request. The birthday is not checked.
			if ("".equals(name)) {
				Toast.makeText(
						main,
						getResources().getString(R.string.hotel_name_no_null),
						Toast.LENGTH_SHORT).show();
				etName.requestFocus();
				return;
			}
			if ("".equals(telephone)) {
				Toast.makeText(
						main,
						getResources().getString(R.string.hotel_mobile_no_null),
						Toast.LENGTH_SHORT).show();
				etMobile.requestFocus();
				return;
			}
			if (!ValidationUtil.isMobileNO(telephone)) {
				Toast.makeText(
						main,
						getResources().getString(
								R.string.hotel_mobile_nocorrect),
						Toast.LENGTH_SHORT).show();
				etMobile.requestFocus();
				return;
			}
			if (!"".equals(email)) {
				if (!ValidationUtil.isEmail(email)) {
					Toast.makeText(
							main,
							getResources().getString(
									R.string.hotel_email_nocorrect),
							Toast.LENGTH_SHORT).show();
					etEmail.requestFocus();
					return;
				}
			}
			if (isChooseChild) {
				guestType = "0";
			} else {
				guestType = "1";
			}
			// PostData reads name, telephone, birthDayDate, email, guestType and credentials from
			// the fields, so they must all be set before execute is called.
			new PostData().execute();
			break;
		}
	}

	/**
	 * The list always opens with the first item preselected, whatever was chosen before. A choice
	 * is applied and the dialog closes at once.
	 */
	private void showDialog(String[] strs) {
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(main,
				R.style.AlertDialogCustom))
				.setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intIdentifyType = which + 1;
						// The second label is shortened to three characters and all others to two,
						// so every label must be at least that long.
						if (which != 1) {
							tvShowIdentify.setText(strIndentifyDate[which]
									.substring(0, 2));
						} else {
							tvShowIdentify.setText(strIndentifyDate[which]
									.substring(0, 3));
						}
						alertDialog.dismiss();

					}
				}).create();
		alertDialog.show();

	}

	/**
	 * Zero-pads month and day. For example, month index 0 and day 5 append "-01" and "-05" after
	 * the year.
	 */
	private void setDateTime(int year, int month, int day) {
		tvShowData.setText(new StringBuilder().append(year)
				.append((month + 1) < 10 ? "-0" + (month + 1) : "-"
						+ (month + 1))
				.append((day < 10) ? "-0" + day : "-" + day));
	}

	/**
	 * Only id 1 yields a dialog. Any other id returns null, so callers that call show() must pass
	 * 1, as onClick does.
	 */
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(main).setTitle("");
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(main, mDateSetListener, year, month,
					day);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The parameter year shadows the field, so the outer reference is needed here. month
			// and day have different parameter names, so they already refer to the fields.
			HotelOrderUpdateContacts.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			setDateTime(year, month, day);
		}
	};

	/**
	 * Raw AsyncTask whose background result is a Boolean, which onPostExecute casts back.
	 */
	class PostData extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			boolean updateContact;
			try {
				updateContact = HotelApi.updateContact(guest.getId(), name,
						telephone, birthDayDate, email, guestType, credentials);
			} catch (TRException e) {
				// An API exception is reported as false. onPostExecute then falls back to
				// HotelApi.errorInfo or the generic message.
				return false;
			}
			return updateContact;
		}

		@Override
		protected void onPreExecute() {
			doShowLoading(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			doShowLoading(true);
			if ((Boolean) result) {
				Toast.makeText(
						main,
						getResources().getString(
								R.string.hotel_operate_sucess),
						Toast.LENGTH_LONG).show();
				// Result code 2 with the original intent tells the caller the contact was updated.
				setResult(2, getIntent());
				finish();
			} else if (HotelApi.errorInfo != null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG)
						.show();
				// The shared error text is cleared after display so that a later failure does not
				// show it again.
				HotelApi.errorInfo = null;
			} else {
				Toast.makeText(
						main,
						getResources().getString(
								R.string.hotel_service_conn_failed),
						Toast.LENGTH_LONG).show();
			}

		}

	}
};
