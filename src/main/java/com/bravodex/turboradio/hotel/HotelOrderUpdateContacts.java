/*
 * Edits one saved guest contact, starting from the "guest" extra to fill the form and set the
 * adult or child choice. The user can pick a birthday in a date picker and a credential type from
 * a five-entry list. On post, the fields are checked in order, and a background AsyncTask calls
 * HotelApi.updateContact. On success the page returns result code 2 and closes; on failure it
 * shows the API's error or a generic message.
 */
package com.bravodex.turboradio.hotel;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.api.HotelGuest;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.ValidationUtil;
import com.bravodex.turboradio.main.MainActivity;

import java.util.Calendar;

/**
 * 修改当前游客联系人的信息内容
 * @package com.bravodex.turboradio.hotel
 */
public class HotelOrderUpdateContacts extends HotelContentView{

	/**
	 * Picker state, starting at today; month is 0-based as in Calendar.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	TextView tvShowData = null;
	EditText etName,etEmail,etMobile,etCrentialsContent;
	ImageButton ibTypeAdult,ibTypeChild,ibIdentifyChoose;
	Button butPost;
	AlertDialog alertDialog;
	/**
	 * guestType is "1" for an adult and "0" for a child, set just before posting.
	 */
	String strIndentifyDate[], name,email,credentials,telephone,birthDayDate,guestType = "1";
	HotelGuest guest;
	TextView tvShowIdentify;
	/**
	 * A 1-based index into strIndentifyDate; the default of 1 matches the dialog's preselected
	 * first entry.
	 */
	int intIdentifyType = 1;
	boolean isChooseChild = false;
	public HotelOrderUpdateContacts(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void initContent() {
		
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		findViewById(R.id.hotel_order_ib_date_choose).setOnClickListener(this);

		tvShowData = (TextView) findViewById(R.id.hotel_order_tv_contacts_show_data);

		etName = (EditText)findViewById(R.id.hotel_order_update_contact_et_name);
		etName = (EditText)findViewById(R.id.hotel_order_update_contact_et_name);
		etEmail = (EditText)findViewById(R.id.hotel_order_update_contact_et_email);
		etMobile = (EditText)findViewById(R.id.hotel_order_update_contact_et_telephone);
		etCrentialsContent = (EditText)findViewById(R.id.hotel_order_update_contact_et_identity_content);
		
		ibTypeAdult = (ImageButton)findViewById(R.id.hotel_order_update_contact_ib_type_adult);
		ibTypeChild = (ImageButton)findViewById(R.id.hotel_order_update_contact_ib_type_child);
		
		butPost = (Button)findViewById(R.id.hotel_order_update_contacts_but_post);
		
		tvShowIdentify = (TextView)findViewById(R.id.hotel_order_update_tv_identify_type);
		ibIdentifyChoose = (ImageButton)findViewById(R.id.hotel_order_ib_choose_identify_type);
		
		
		ibTypeAdult.setOnClickListener(this);
		ibTypeChild.setOnClickListener(this);
		
		butPost.setOnClickListener(this);
		ibIdentifyChoose.setOnClickListener(this);
		
		
		guest = (HotelGuest)getIntent().getSerializableExtra("guest");
		// Shows the guest's birthday; the line below replaces it with today only when it is blank.
		tvShowData.setText(guest.getBirthDay());
		etName.setText(guest.getName());
		etEmail.setText(guest.getEmail());
		etMobile.setText(guest.getMobile());
		etCrentialsContent.setText(guest.getCredential_number());
		// Today's date only when the guest has no birthday.
		if(guest.getBirthDay() == null || "".equals(guest.getBirthDay())){
			setDateTime(year, month, day);
		}
		// A type of "1" highlights adult; any other value selects child.
		if(guest.getType().equals("1")){
			ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
			ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
		} else{
			isChooseChild = true;
			ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
			ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
		}
		
		// The array order fixes the credential code sent in the post: index plus one.
		strIndentifyDate = new String[5];
		strIndentifyDate[0] = getResources().getString(R.string.hotel_identify_mainland);
		strIndentifyDate[1] = getResources().getString(R.string.hotel_identify_hongkong);
		strIndentifyDate[2] = getResources().getString(R.string.hotel_identify_countryman);
		strIndentifyDate[3] = getResources().getString(R.string.hotel_identify_foreign);
		strIndentifyDate[4] = getResources().getString(R.string.hotel_identify_foreign_guest);
		
		
	}
	
	@Override
	protected int getContentView() {
		return R.layout.hotel_order_update_contacts;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_order_ib_date_choose:
			// Each tap creates a new picker that opens at the last chosen date.
			onCreateDialog(1).show();
			break;
		case R.id.hotel_order_update_contact_ib_type_adult:
			// The images change only when switching from child; the flag is cleared either way.
			if(isChooseChild){
				ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
				ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
			}
			isChooseChild = false;
			break;
		case R.id.hotel_order_update_contact_ib_type_child:
			if(!isChooseChild){
				isChooseChild = true;
				ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
				ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
			}
			
			break;
		case R.id.hotel_order_ib_choose_identify_type:
			showDialog(strIndentifyDate);
			break;
		case R.id.hotel_order_update_contacts_but_post:
			telephone = etMobile.getText().toString().trim();
			birthDayDate =tvShowData.getText().toString().trim();
			name = etName.getText().toString().trim();
			email = etEmail.getText().toString().trim();
			// The credential is sent as "type:number", so type 2 with number "A12" gives "2:A12".
			credentials = intIdentifyType + ":" + etCrentialsContent.getText().toString().trim();
			
			// Checks in order: name not empty, phone not empty, phone format, then email; only the
			// first failure is reported and focused.
			if("".equals(name)){
				Toast.makeText(main, getResources().getString(R.string.hotel_name_no_null), Toast.LENGTH_SHORT).show();
				etName.requestFocus();
			} else if("".equals(telephone)){
				Toast.makeText(main, getResources().getString(R.string.hotel_mobile_no_null), Toast.LENGTH_SHORT).show();
				etMobile.requestFocus();
			}  else if(!ValidationUtil.isMobileNO(telephone)){
				Toast.makeText(main, getResources().getString(R.string.hotel_mobile_nocorrect), Toast.LENGTH_SHORT).show();
				etMobile.requestFocus();
			} else if("".equals(email) || ValidationUtil.isEmail(email)){
				if(isChooseChild){
					guestType = "0";
				}else{
					guestType = "1";
				}
				(new PostData()).execute();
			} else{
				Toast.makeText(main, getResources().getString(R.string.hotel_email_nocorrect), Toast.LENGTH_SHORT).show();
				etEmail.requestFocus();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 生成单项选择框
	 * @param strs 选择框的内容
	 */
	private void showDialog(String[] strs){
		// The dialog always preselects the first entry, whatever was chosen before.
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(main, R.style.AlertDialogCustom)).setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions 0 to 4 map to types 1 to 5.
				intIdentifyType = which + 1;
				if(which != 1){
					// The label shows the first two characters of the entry, or three for position
					// 1.
					tvShowIdentify.setText(strIndentifyDate[which].substring(0, 2));
				} else{
					tvShowIdentify.setText(strIndentifyDate[which].substring(0, 3));
				}
				
				alertDialog.dismiss();
			}
		}).create();
		alertDialog.show();
	}
	/**
	 * Writes year-month-day with two-digit month and day; month 0 and day 5 append "-01-05" after
	 * the year.
	 */
	private void setDateTime(int year,int month,int day) {
        tvShowData.setText(new StringBuilder().append(year)
        		.append((month + 1) < 10 ? ("-0" + (month + 1)) : ("-" + (month + 1)))
        		.append((day < 10) ? "-0" + day : "-" + day));
	}
	
	/**
	 * Only id 1 yields a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		new AlertDialog.Builder(main).setTitle("");
		DatePickerDialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(main, mDateSetListener, year, month, day);
			break;
		 
		}
		return dialog;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date so that the next picker opens at it.
			HotelOrderUpdateContacts.this.year = year;
			HotelOrderUpdateContacts.this.month = monthOfYear;
			HotelOrderUpdateContacts.this.day = dayOfMonth;
			setDateTime(year, month, day);
		}
	};
	
	/**
	 * The result is a Boolean: true when the update succeeded.
	 */
	class PostData extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			boolean goUpdate = false;
			try {
				// A TRException becomes false; otherwise the API's own result is returned.
				goUpdate = HotelApi.updateContact(guest.getId(), name, telephone, birthDayDate, email, guestType, credentials);
			} catch (TRException e) {
				return false;
			}
			return goUpdate;
		}

		@Override
		protected void onPreExecute() {
			doShowLoading(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			doShowLoading(true);
			// On success the intent is returned with result code 2; on failure the API's error
			// text is shown and cleared, or a generic message if there is none.
			if((Boolean)result){
				Toast.makeText(main, getResources().getString(R.string.hotel_operate_sucess), Toast.LENGTH_LONG).show();
				setResult(2, getIntent());
				finish();
			} else if (HotelApi.errorInfo != null){
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
				HotelApi.errorInfo = null;
			} else{
				Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
			}
		}
		
	}

}
