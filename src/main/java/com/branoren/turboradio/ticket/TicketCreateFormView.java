/*
 * Builds and submits a scenic-spot ticket booking form. initContent fills the form from the
 * launching intent (scenery id and name, the serialized ticket type) and from the session's real
 * name and mobile. onResume then re-reads the session and decides whether a booking mobile is
 * bound, which gates submission in onClick. createForm validates the inputs on the UI thread,
 * sends the order from a worker thread and hands the result to onHandleMessage through the
 * handler. The date picker writes into the shared cal field, and updateDate checks the chosen day
 * before showing it.
 */
package com.branoren.turboradio.ticket;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.SceneryDetail;
import com.branoren.turboradio.api.SceneryOrder;
import com.branoren.turboradio.api.SceneryOrderApi;
import com.branoren.turboradio.common.City;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.ValidationUtil;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.medicament.MarqueeTextView;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 门票预订预约信息
 * 
 */
public class TicketCreateFormView extends MainContentView
{
	public static String NEEDSESSION = "1";

	private EditText ticketNumber;

	private Button createOrder;

	private String comma = ",";

	private String sceneryName;

	private String ticketId;

	private String sceneryId;

	private Toast toast;

	private StringBuilder params_k;

	private StringBuilder params_v;

	private EditText tourName;

	private EditText phoneNumber;

	private TextView toast_message;

	private MarqueeTextView content;

	private LinearLayout datelayout;

	private TextView date;

	private TextView yuName;

	private TextView yuMobile;

	private EditText yu_name_et;
	private Button bindPhone;
	private TextView ticketHint;
	/**
	 * Set only by onResume when the session holds a usable mobile; the submit button runs
	 * createForm only while this is true.
	 */
	private boolean IsBindPhone = false;
	/**
	 * Holds the travel date picked in the dialog. It keeps the time of day from when it was
	 * created, which updateDate uses for the same-day cutoff, and it is reset to now when a past
	 * day is picked.
	 */
	private Calendar cal = Calendar.getInstance();
	protected static final int BACKGROUND=1;
	private com.branoren.turboradio.api.SceneryDetail.SceneryTicket ticket;

	/**
	 * Message code for a failed order request. Messages from obtainMessage with no what set carry
	 * 0, so they take the reply path in onHandleMessage.
	 */
	private static final int ERROR = 20;

	public TicketCreateFormView(MainActivity context, Intent intent)
	{
		super(context, intent);
	}


	@Override
	protected int getContentView() {
		return R.layout.ticket_submit;
	}

	@Override
	protected void initContent()
	{
		if (toast == null)
		{
			// Created once and reused, so each validation message replaces the previous text
			// instead of stacking new toasts.
			toast = Toast.makeText(main, null, Toast.LENGTH_SHORT);
		}

		Intent intent = this.getIntent();
		sceneryId = intent.getStringExtra("sceneryId");
		// The ticket type must be present in the intent; its id, name and amount are read here and
		// again when the order is sent.
		ticket = (SceneryDetail.SceneryTicket) intent.getSerializableExtra("ticketType");
		ticketId =  ticket.ticketTypeId;
		sceneryName = intent.getStringExtra("sceneryName");
		params_k = new StringBuilder();
		params_v = new StringBuilder();
		content = (MarqueeTextView) this.findViewById(R.id.ticket_content);
		content.setText(ticket.ticketTypeName+"  "+ticket.amount+ this.getResources().getString(R.string.yuan) );
		date = (TextView)findViewById(R.id.date);
		Date dateTime = new Date();
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		// The travel date defaults to today in yyyy-MM-dd, which is the text later sent as
		// travelDate.
		date.setText(simpleDate.format(dateTime));
		ticketNumber = (EditText) this.findViewById(R.id.ticket_number);
		ticketNumber.setText(String.valueOf(1));
		bindPhone = (Button) this.findViewById(R.id.bindPhone);
		bindPhone.setOnClickListener(this);
		tourName = (EditText) this.findViewById(R.id.tour_name);
		// The session may hold the literal text "null" as well as empty or null, so all three
		// count as having no real name.
		if(!("").equals(Global.session.real_name)&&Global.session.real_name != null && !"null".equals(Global.session.real_name)){
			tourName.setText(Global.session.real_name);
		}
		phoneNumber = (EditText) this.findViewById(R.id.phoneNumber);
		phoneNumber.setText(  "null".equals(Global.session.mobile)?"":Global.session.mobile == null ?"":Global.session.mobile);
		yuName= (TextView) this.findViewById(R.id.yu_name_content);
		yuMobile = (TextView) this.findViewById(R.id.yue_phone);
		yu_name_et = (EditText) this.findViewById(R.id.yu_name_et);
		// With a known real name the booker's name is shown read-only; otherwise the edit box
		// stays visible and createForm requires it.
		if(!("").equals(Global.session.real_name)&&Global.session.real_name != null && !"null".equals(Global.session.real_name)){
			yuName.setText(Global.session.real_name);
			yu_name_et.setVisibility(View.GONE);
		}else{
			yuName.setVisibility(View.GONE);
		}
		yuMobile.setText(Global.session.mobile);
		createOrder = (Button) this.findViewById(R.id.createForm);
		createOrder.setOnClickListener(this);
		datelayout = (LinearLayout) this.findViewById(R.id.date_layout);
		datelayout.setOnClickListener(this);
		// IsBindPhone is still false on this first call, so the bind button shows until onResume
		// finds a mobile.
		if(IsBindPhone){
			yuMobile.setVisibility(View.VISIBLE);
			bindPhone.setVisibility(View.GONE);
		}else{
			bindPhone.setVisibility(View.VISIBLE);
			yuMobile.setVisibility(View.GONE);
		}
	}

	public void createForm()
	{
		String ticketNumberText = ticketNumber.getText().toString();
		String tourNameText = tourName.getText().toString();
		CharSequence phoneNumberText = phoneNumber.getText().toString();

		CharSequence date_s = date.getText().toString();
		// Checks stop at the first failure, each with its own toast, and run in this order: ticket
		// count, traveler name, phone, booker name, then login.
		if ("".equals(ticketNumberText.trim()))
		{
			toast.setText(R.string.ticket_isNotNull);
			toast.show();
			return;
		}

		// A count with a leading zero is rejected unless it is a single digit: "01" gives the
		// format error, while "0" passes here and is then caught as below one.
		boolean leadingZero = ticketNumberText.startsWith("0");
		if (ticketNumberText.length() > 1 & leadingZero)
		{
			toast.setText(R.string.ticketNumberFormatError);
			toast.show();
			return;
		}else if (Integer.parseInt(ticketNumberText) < 1){
			toast.setText(R.string.ticketNumberTooShort);
			toast.show();
			return;
		}

		if ("".equals(tourNameText.trim()))
		{
			toast.setText(R.string.ticket_tours_name);
			toast.show();
			return;
		}

		if (date.getText().toString().trim() == null)
		{
			return;
		}

		if ("".equals(phoneNumberText.toString().trim()))
		{
			toast.setText(R.string.ticket_tour_phone);
			toast.show();
			return;
		}
		else if (!ValidationUtil.isMobileNO(phoneNumberText.toString()))
		{
			toast.setText(R.string.phoneFormatError);
			toast.show();
			return;
		}

		// The booker name is required only while its edit box is visible, that is, when the
		// session has no real name.
		if (yu_name_et.getVisibility() == View.VISIBLE)
		{
			String yu_name = yu_name_et.getText().toString();
			if ("".equals(yu_name.trim()) || yu_name == null || "null".equals(yu_name))
			{
				toast.setText(R.string.ticket_bookName);
				toast.show();
				return;
			}
		}

		if (date_s == null)
			return;
		
		// Without a login the user is only offered the login screen and nothing is sent.
		if (!Global.hasLogin())
		{
			new AlertDialog.Builder(main)
			.setMessage(R.string.msg_login)
			.setTitle(R.string.confirm)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
					main.startActivity(new Intent().setClass(main, LoginActivity.class));
				}
			}).create().show();
			return;
		}
		doShowLoading(false);
		// The network calls run off the UI thread and their result comes back only through the
		// handler. The worker still reads the text fields and the visibility of yu_name_et
		// directly.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (yu_name_et.getVisibility() == View.VISIBLE) {
						// The typed booker name is stored in the session and sent to the profile
						// update first, so the order below is booked under that name.
						Global.session.real_name = yu_name_et.getText().toString();
						EndUserApi.doUpdate(new String[] { "real_name", "mobile", "username" }, new String[] { yu_name_et.getText().toString(), Global.session.mobile, Global.session.username });
					}
					
					// Keys and values are parallel arrays matched by position, so a new field
					// needs an entry at the same index in both.
					SceneryOrder order = SceneryOrderApi.createOrder(new String[] { "sceneryId", "bookingName", "bookingMobile", "travelerName", "travelerMobile", "travelDate", "ticketNumber", "ticketPriceId", "sceneryName" ,"amount" }, new String[] { sceneryId, Global.session.real_name, Global.session.mobile, tourNameText, phoneNumberText.toString(), date.getText().toString().toString(), ticketNumber.getText().toString(), ticketId, sceneryName ,ticket.amount });
					Message msg = handler.obtainMessage();
					msg.obj = order;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handleServerError(e);
					// Sending ERROR lets onHandleMessage end the loading state after a failure.
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Both branches end the loading state; only a reply is examined further.
		if(msg.what == ERROR){
			doShowLoading(true);
		}else{
			doShowLoading(true);
			SceneryOrder order = (SceneryOrder) msg.obj;
			// "0000" is the success code; any other code shows the server's rspDesc in a dialog.
			if (!"0000".equals(order.rspCode)) {
				alert(order.rspDesc);
			} else {
				// Registered before the result view opens, so that view can later go to the
				// sight-spot search with the content stack cleared back to the launching icon.
				CreateOrderResultView.forwardListener = new CreateOrderResultView.ForwardToOrderList()
				{
					public void forward() {
						Icon icon = (Icon) intent.getSerializableExtra("icon");
						main.clearContentStacks(icon);
						Intent intent = getIntent();
						City city = null;
						// A null city is put explicitly, so the reused intent carries no city into
						// the search view.
						intent.putExtra("city", city);
						intent.putExtra("mobile", Global.session.mobile);
						main.startContentView(SearchSightSpotView.class, intent);
					}
				};
				String orderId = order.orderSerialId;
				// The launching intent is reused and extended with the new order serial id and the
				// session mobile.
				Intent intent = getIntent();
				intent.putExtra("orderId", orderId);
				intent.putExtra("mobile", Global.session.mobile);
				main.startContentView(CreateOrderResultView.class, intent);
			}
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.date_layout:
			show();
			break;
		case R.id.createForm:
			// Submission is refused until onResume has seen a bound mobile.
			if(IsBindPhone){
				createForm();
			}else{
				toast.setText(R.string.ticket_no_bind_no_submit);
				toast.show();
			}
			break;
		case R.id.bindPhone:
			if (!Global.hasLogin()) {
				  new AlertDialog.Builder(main)
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						main.startActivity(new Intent().setClass(main, LoginActivity.class));
					}
				}).create().show();
				break;
			}
			// Binding is handed to the main activity; onResume re-reads the session and updates
			// the binding state.
			main.getHandler().sendEmptyMessage(MainActivity.MSG_GO_BIND_MOBILE);
			break;
		}

	}
	
	/**
	 * The picker opens at the day held in cal: the last accepted pick, or today after a past day
	 * was rejected.
	 */
	public void show() {
		new DatePickerDialog(main, listener,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
	}
	  
   private void updateDate() {
	   try {
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		   SimpleDateFormat limitFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		   Date dateTime = new Date();
		   //当前日期
		   String currentDateStr = sdf.format(dateTime);
		   Date choiceDate = cal.getTime();
		   //选择日期
		   String choiceDateStr = sdf.format(choiceDate);
		   //选择日期下午五点时间
		   String choiceLimitTime = choiceDateStr + " 17:00:00";
		   Date choiceLimitDate = limitFormat.parse(choiceLimitTime);
		   //获取选择日期下午五点毫秒数
		   long choiceLimitTimeMillisecond = choiceLimitDate.getTime();
		   //获取选择日期毫秒数
		   long choiceDateMillisecond = cal.getTimeInMillis();
		   //获取当前日期毫秒数
		   long dateTimeMillisecond = dateTime.getTime();
		   // Three cases. Today is accepted only while cal's time of day is not past the parsed
		   // 17:00 limit. An earlier day is rejected and cal is reset to now. A later day is shown
		   // as picked.
		   if (currentDateStr.equals(choiceDateStr)) {
			   if (choiceLimitTimeMillisecond < choiceDateMillisecond) {
				   alert(this.getResources().getString(R.string.choiceDate));
				   date.setText(currentDateStr);
			   } else {
				   date.setText(choiceDateStr);
			   }
		   } else if (choiceDateMillisecond < dateTimeMillisecond) {
			   cal = Calendar.getInstance();
			   date.setText(currentDateStr);
			   alert(this.getResources().getString(R.string.choiceDateError));
		   } else {
			   date.setText(choiceDateStr);
		   }
	   } catch(ParseException e) {
		   e.printStackTrace();
	   }
	}
   
	private void alert(String message)
	{
		new AlertDialog.Builder(main)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(this.getResources().getString(R.string.dialog_title))
		.setPositiveButton(this.getResources().getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setMessage(message)
		.show(); 
	}


	@Override
	protected void onResume()
	{
		// Runs on each return to this view. Without a login it only shows the login prompt, skips
		// refreshing the form and does not reach super.onResume.
		if (!Global.hasLogin())
		{
			new AlertDialog.Builder(main)
			.setMessage(R.string.msg_login)
			.setTitle(R.string.confirm)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
					main.startActivity(new Intent().setClass(main, LoginActivity.class));
				}
			}).create().show();
			return;
		}
		
		if (Global.session.mobile != null && !"".equals(Global.session.mobile)
				&& !"null".equals(Global.session.mobile))
		{
			// The fields are checked because they may still be null, so a bound mobile is recorded
			// only once the form exists.
			if (yuMobile != null && phoneNumber != null)
			{
				// A bound mobile fills both the booker and traveler phone and hides the bind
				// button, which enables submission.
				IsBindPhone = true;
				yuMobile.setText("null".equals(Global.session.mobile) ? "" : Global.session.mobile);
				phoneNumber.setText("null".equals(Global.session.mobile) ? "" : Global.session.mobile);
				yuMobile.setVisibility(View.VISIBLE);
				bindPhone.setVisibility(View.GONE);
			}
		}
		else
		{
			IsBindPhone = false;
			yuMobile.setVisibility(View.GONE);
			phoneNumber.setText("");
			bindPhone.setVisibility(View.VISIBLE);
		}

		if (Global.session.real_name != null && !"".equals(Global.session.real_name)
				&& !"null".equals(Global.session.real_name))
		{
			yuName.setVisibility(View.VISIBLE);
			yu_name_et.setVisibility(View.GONE);
		}
		else
		{
			yuName.setVisibility(View.GONE);
			yu_name_et.setVisibility(View.VISIBLE);
		}

		if (yuName != null)
		{
			yuName.setText("null".equals(Global.session.real_name) ? "" : ("".equals(
					Global.session.real_name) ? "" : Global.session.real_name));
		}

		// The traveler name is overwritten from the session on each resume, so any text typed
		// before leaving is replaced.
		if (tourName != null)
		{
			tourName.setText("null".equals(Global.session.real_name) ? "" : ("".equals(
					Global.session.real_name) ? "" : Global.session.real_name));
		}

		super.onResume();
	}

	/**
	 * Writes the picked day into cal without touching its time of day, then lets updateDate accept
	 * or reset it.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};
}
