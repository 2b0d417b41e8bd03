/*
 * Presents a form for adding one traveller: name, mobile, optional email, a birth date picked in a
 * date dialog, an adult or child toggle, and an identity document type plus number. initContent
 * binds the views, seeds the date fields from today and loads the five document-type labels, and
 * onClick routes each tap. On submit the fields are checked in order, and the first failure shows
 * a toast and takes focus. Otherwise CommitContact sends the values, already copied into instance
 * fields, to HotelApi.addContact on a background thread. A non-null result returns result code 1
 * and closes the screen, while a null result leaves it open.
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
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.ValidationUtil;
import com.bravodex.turboradio.main.MainActivity;

import java.util.Calendar;

/**
 * 新增旅客
 */
public class HotelOrderAddContacts extends HotelContentView{

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_add_contacts;
	}
	
	/**
	 * The date shown and the picker's start value. month is zero-based, as Calendar and DatePicker
	 * give it, so setDateTime adds one when formatting.
	 */
	int year=0;
	int month=0;
	int day=0;
	
	AlertDialog alertDialog;
	
	TextView tvShowData =null;
	//证件类型选项
	String[] strIndentifyDate;
	EditText etName,etEmail,etMobile,etCrentialsContent;
	ImageButton ibTypeAdult,ibTypeChild,ibIdentifyChoose;
	Button butPost;
	TextView tvShowIndentify;
	/**
	 * A 1-based position in strIndentifyDate, set by the choice dialog as which+1. The default of
	 * 1 matches the first item, which the dialog preselects.
	 */
	int intIdentifyType=1;
	
	String name,telephone,credentials,email;
	String birthDayDate;
	//客人类型， 1成人，0儿童
	int guestType=1;
	
	/**
	 * Tracks which toggle image shows focus, so a tap only swaps the images when the guest type
	 * actually changes.
	 */
	boolean isChooseChild=false;

	public HotelOrderAddContacts(MainActivity main, Intent intent) {
		super(main, intent);
	}

	@Override
	protected void initContent() {
		findViewById(R.id.hotel_order_ib_date_choose).setOnClickListener(this);
		
		tvShowData = (TextView) findViewById(R.id.hotel_order_tv_contacts_show_data);
		etName = (EditText) findViewById(R.id.hotel_order_add_contact_et_name);
		etEmail= (EditText) findViewById(R.id.hotel_order_add_contact_et_email);
		etMobile= (EditText) findViewById(R.id.hotel_order_add_contact_et_telephone);
		etCrentialsContent = (EditText) findViewById(R.id.hotel_order_add_contact_et_identity_content);
		
		ibTypeAdult= (ImageButton) findViewById(R.id.hotel_order_add_contact_ib_type_adult);
		ibTypeChild= (ImageButton) findViewById(R.id.hotel_order_add_contact_ib_type_child);
		butPost= (Button) findViewById(R.id.hotel_order_add_contacts_but_post);
		
		ibIdentifyChoose=(ImageButton) findViewById(R.id.hotel_order_ib_choose_identify);
		tvShowIndentify=(TextView) findViewById(R.id.hotel_order_tv_indentify_type);
		
		ibTypeAdult.setOnClickListener(this);
		ibTypeChild.setOnClickListener(this);
		butPost.setOnClickListener(this);
		ibIdentifyChoose.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		year=c.get(Calendar.YEAR);
		month=c.get(Calendar.MONTH);
		day=c.get(Calendar.DAY_OF_MONTH);
		// Shows today at once, so submit has a birth date string even if the picker is never
		// opened.
		setDateTime(year, month, day);
		
		strIndentifyDate=new String[5];
		strIndentifyDate[0]=getResources().getString(R.string.hotel_identify_mainland);
		strIndentifyDate[1]=getResources().getString(R.string.hotel_identify_hongkong);
		strIndentifyDate[2]=getResources().getString(R.string.hotel_identify_countryman);
		strIndentifyDate[3]=getResources().getString(R.string.hotel_identify_foreign);
		strIndentifyDate[4]=getResources().getString(R.string.hotel_identify_foreign_guest);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hotel_order_ib_date_choose:
			onCreateDialog(1).show();
			break;
			
		case R.id.hotel_order_add_contact_ib_type_adult://成人
			// Switches only when coming from child; tapping adult again changes nothing.
			if(isChooseChild){
				guestType=1;
				ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
				ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
			}
			isChooseChild=false;
			break;
			
		case R.id.hotel_order_add_contact_ib_type_child://儿童
			if(!isChooseChild){
				isChooseChild=true;
				guestType=0;
				ibTypeAdult.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_not_facus));
				ibTypeChild.setImageDrawable(main.getResources().getDrawable(R.drawable.hotel_order_ib_facus));
			}
			break;
			
		case R.id.hotel_order_ib_choose_identify:
			showDialog(strIndentifyDate);
			break;
			
		case R.id.hotel_order_add_contacts_but_post:
			// Each failed check breaks out of the switch, so only the first bad field is reported
			// and nothing is sent.
			name=etName.getText().toString().trim() ;
			//判断姓名
			if("".equals(name)){
				Toast.makeText(main, getResources().getString(R.string.hotel_input_name), 
						Toast.LENGTH_SHORT).show();
				etName.requestFocus();
				break;
			}
			//判断手机号码
			telephone=etMobile.getText().toString().trim();
			if("".equals(telephone)){
				Toast.makeText(main, getResources().getString(R.string.hotel_input_mobile), 
						Toast.LENGTH_SHORT).show();
				etMobile.requestFocus();
				break;
			}
			if(!ValidationUtil.isMobileNO(telephone)){
				Toast.makeText(main, getResources().getString(R.string.hotel_mobile_nocorrect), 
						Toast.LENGTH_SHORT).show();
				etMobile.requestFocus();
				break;
			}
			//出生日期
			birthDayDate = tvShowData.getText().toString().trim();
			//邮箱地址
			email=etEmail.getText().toString().trim();
			// Email is optional: an empty value passes, and a non-empty one must pass
			// ValidationUtil.isEmail.
			if(!"".equals(email) && !ValidationUtil.isEmail(email)){
				Toast.makeText(main, getResources().getString(R.string.hotel_email_nocorrect), 
						Toast.LENGTH_SHORT).show();
				etEmail.requestFocus();
				break;
			}
			//证件（类型，号码）
			credentials=intIdentifyType+":"+etCrentialsContent.getText().toString().trim();
			
			// doInBackground never reads the 1000 argument; the fields set above are what is sent.
			new CommitContact().execute(1000);//提交信息
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reads the outer fields from the background thread, so they must be set before execute, as
	 * the submit branch does.
	 */
	class CommitContact extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			String result =null;
			try {
				// A TRException is swallowed and leaves result null, which onPostExecute reports
				// as a failure.
				result = HotelApi.addContact(name,telephone,birthDayDate,email,guestType+"",credentials);
			} catch (TRException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// Paired with doShowLoading(true) in onPostExecute around the request.
			HotelOrderAddContacts.this.doShowLoading(false);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			HotelOrderAddContacts.this.doShowLoading(true);
			if(result != null){
				Toast.makeText(main, 
						HotelOrderAddContacts.this.getResources().getString(R.string.hotel_operate_sucess),
						Toast.LENGTH_SHORT).show();
				// Result code 1 with this screen's own intent. HotelOrderChooseGuest opens this
				// screen with request code 1 and reloads its list on that code.
				HotelOrderAddContacts.this.setResult(1, HotelOrderAddContacts.this.getIntent());
				HotelOrderAddContacts.this.finish();
			}else{
				// errorInfo is static and shared; it is cleared after showing so a later failure
				// is not reported with a stale message. Like the generic failure, it keeps the
				// screen open.
				if(HotelApi.errorInfo != null){
                   	
                   Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
                   HotelApi.errorInfo = null;
                }else{
					Toast.makeText(main, 
							HotelOrderAddContacts.this.getResources().getString(R.string.hotel_operate_failed),
							Toast.LENGTH_SHORT).show();
                }
			}
		}
	}
	
	/**
	 * Builds year-MM-dd with zero padding; e.g. month 0 and day 5 give "-01-05" after the year.
	 */
	private void setDateTime(int year,int month,int day) {
        StringBuilder sb = new StringBuilder().append(year)
        .append((month + 1) < 10 ? "-0" + (month + 1) : "-" + (month + 1)).append(day < 10 ? "-0"+day : "-"+day);
        tvShowData.setText(sb);
    }
	
	/**
	 * Only id 1 builds a DatePickerDialog seeded from the current year, month and day. Any other
	 * id returns null, so the caller's show() needs id 1.
	 */
	protected Dialog onCreateDialog( int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(main).setTitle("");

		DatePickerDialog picker = null;

		switch (id) {
		case 1://日期
			picker = new DatePickerDialog(main,mDateSetListener, year, month,day);
			break;

		default:
			break;
		}
		return picker;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date so the next picker opens on it, then redraws the label.
			HotelOrderAddContacts.this.year = year;
			HotelOrderAddContacts.this.month = monthOfYear;
			HotelOrderAddContacts.this.day = dayOfMonth;

			setDateTime(year, month, day);
		}
    };
    
    private void showDialog(String[] strs) {
        // The list always opens with item 0 checked, whatever intIdentifyType currently holds.
        alertDialog =new AlertDialog.Builder(new ContextThemeWrapper(main,R.style.AlertDialogCustom)) .setSingleChoiceItems(strs, 0,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						 	// The label shows the first two characters of the option, or three for
						 	// index 1, so those resource strings must be at least that long.
						 	intIdentifyType=which+1;
						 	if(which !=1 )
						 		tvShowIndentify.setText(strIndentifyDate[which].substring(0,2));
						 	else
						 		tvShowIndentify.setText(strIndentifyDate[which].substring(0,3));
						 	alertDialog.dismiss();
					}
			}).create();
			alertDialog.show();
    }
	
}
