/*
 * Shows a ticket booking form for one ticket type of a scenic spot, filling it from the intent
 * extras and the logged-in session, then submits an order and opens the order-result view. The
 * form can be submitted only after onResume finds a bound mobile in the session, which sets
 * IsBindPhone. createForm validates the fields in order, then calls the order API on a worker
 * thread, and the reply comes back through handler to onHandleMessage on the UI side. The visit
 * date lives in cal, which show, the date listener and updateDate all share.
 */
package com.bravodex.turboradio.ticket;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.EndUserApi;
import com.bravodex.turboradio.api.SceneryDetail;
import com.bravodex.turboradio.api.SceneryOrder;
import com.bravodex.turboradio.api.SceneryOrderApi;
import com.bravodex.turboradio.common.City;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.ValidationUtil;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.medicament.MarqueeTextView;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 门票管理
 * 
 *
 */
public class TicketCreateFormView extends MainContentView{
	
	protected static final int BACKGROUND = 1;
	/**
	 * Message code the worker thread sends when the order call throws; onHandleMessage treats any
	 * other message as carrying a SceneryOrder in obj.
	 */
	private static final int ERROR = 20;
	
	private TextView ticketHint;
	private EditText ticketNumber;
	private MarqueeTextView content; //门票内容
	private EditText tourName;
	private EditText phoneNumber;
	private Button bindPhone;
	private TextView yuName;
	private TextView yuMobile;
	private EditText yu_name_et;
	private Button createOrder;
	private TextView date; //游玩时间
	private LinearLayout datelayout;
	
	private StringBuilder params_k; //门票日期
	private StringBuilder params_v; //门票数量
	private String comma = ",";
	private String sceneryId;
	private String ticketId;
	private SceneryDetail.SceneryTicket ticket;
	private String sceneryName;
	/**
	 * Set only in onResume, from whether the session holds a usable mobile; the submit button
	 * refuses to call createForm while it is false.
	 */
	private boolean IsBindPhone = false; 
	private TextView toast_message;
	private Toast toast;
	public static String NEEDSESSION = "1";
	/**
	 * Keeps the time of day from when it was created, because onDateSet replaces only the date
	 * fields; updateDate relies on that time when it compares the choice with now and with 17:00.
	 */
	private Calendar cal = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			//获取设置的年份，月份，日期
			cal.set(Calendar.YEAR, year);
			// Calendar.MONTH is zero-based, the same as the picker's monthOfYear, so the value
			// passes through unchanged.
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			//设置日期显示
			updateDate();
		}
	};
	
	public TicketCreateFormView(MainActivity context, Intent intent) {
		super(context, intent);
	}


	@Override
	protected void initContent() {
		if(toast == null){
			// One Toast is created and then reused with setText, so a new validation message
			// replaces the text of the same toast instead of queuing another.
			toast = Toast.makeText(main, null, Toast.LENGTH_SHORT);
		}
		Intent intent = getIntent();
		this.sceneryId = intent.getStringExtra("sceneryId");
		// The "ticketType" extra must be present, since its ticketTypeId, ticketTypeName and
		// amount are read at once and amount is sent again with the order.
		this.ticket = (SceneryDetail.SceneryTicket) intent.getSerializableExtra("ticketType");
		this.ticketId = ticket.ticketTypeId;
		this.sceneryName = intent.getStringExtra("sceneryName");
		
		this.params_k = new StringBuilder();
		this.params_v = new StringBuilder();
		content = (MarqueeTextView) findViewById(R.id.ticket_content); //门票内容
		content.setText(this.ticket.ticketTypeName + "  " + this.ticket.amount + getResources().getString(R.string.yuan));
		date = (TextView) findViewById(R.id.date);
		Date createDate = new Date();
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
		date.setText(formate.format(createDate));
		ticketNumber = (EditText) findViewById(R.id.ticket_number); //门票数量
		ticketNumber.setText(String.valueOf(1));
		bindPhone = (Button) findViewById(R.id.bindPhone);  //绑定电话
		bindPhone.setOnClickListener(this);
		tourName = (EditText) findViewById(R.id.tour_name); //游客姓名
		// The session can hold the literal string "null", which is treated the same as null or
		// empty here and in every later session check.
		if(!"".equals(Global.session.real_name) && Global.session.real_name != null && !"null".equals(Global.session.real_name)){
		   tourName.setText(Global.session.real_name);
		}
		phoneNumber = (EditText) findViewById(R.id.phoneNumber); //游客联系方式
		phoneNumber.setText("null".equals(Global.session.mobile) ? "" : (Global.session.mobile == null ? "" : Global.session.mobile));
		yuName = (TextView) findViewById(R.id.yu_name_content); //预定人姓名
		yuMobile = (TextView) findViewById(R.id.yue_phone); //预定人联系方式
		yu_name_et = (EditText) findViewById(R.id.yu_name_et); //预定人姓名
		// Exactly one of the booking-name label and the editable booking-name field stays visible;
		// a visible field means a name must be typed, and createForm then saves it to the profile.
		if(!"".equals(Global.session.real_name) && Global.session.real_name != null && !"null".equals(Global.session.real_name)){
		    yuName.setText(Global.session.real_name);
			yu_name_et.setVisibility(View.GONE);
		}else{
			yuName.setVisibility(View.GONE);
		}
		yuMobile.setText(Global.session.mobile);
		createOrder = (Button) findViewById(R.id.createForm);
		createOrder.setOnClickListener(this);
		
		datelayout = (LinearLayout) findViewById(R.id.date_layout);
		datelayout.setOnClickListener(this);
		
		// On first setup IsBindPhone is still false, so the bind button is shown until onResume
		// sees a bound mobile and swaps it for the mobile label.
		if(IsBindPhone){
			yuMobile.setVisibility(View.VISIBLE);
			bindPhone.setVisibility(View.GONE);
		}else{
			bindPhone.setVisibility(View.VISIBLE);
			yuMobile.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.ticket_submit;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindPhone:
			if(!Global.hasLogin()){
				new AlertDialog.Builder(main)
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
						main.startActivity(new Intent().setClass(main,LoginActivity.class));
					}
				}).create().show();
			}else{
			    // MSG_GO_BIND_MOBILE goes to the main activity's handler; what it opens is decided
			    // there.
			    main.getHandler().sendEmptyMessage(MainActivity.MSG_GO_BIND_MOBILE);
			}
			break;
			
		case R.id.date_layout:
			show();
			break;
			
		case R.id.createForm:
			if(this.IsBindPhone){
				createForm();
			}else{
				toast.setText(R.string.ticket_no_bind_no_submit);
				toast.show();
			}
			break;

		default:
			break;
		}
	}
	
	/***
	 * 选择日期和时间
	 */
	public void show(){
		
		// Opens the picker on the date currently held in cal, which may be an earlier choice or
		// today after updateDate reset it.
		new DatePickerDialog(main,this.listener,
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	
	/**
	 * Checks the picked date against now and writes the accepted date to the label, or today's
	 * date with an alert. For example, picking today at 18:30 fails the 17:00 cut-off and keeps
	 * today's text; picking yesterday resets cal to now.
	 */
	private void updateDate() {
		try{
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat limitFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			
			Date now = new Date();
			String currDateStr = sdf.format(now);
			
			Date dateT = cal.getTime();
			String choiceDate = sdf.format(dateT);
			
			// Cut-off for booking today: the chosen day's 17:00 string, parsed with limitFormat.
			String choiceDate5 = choiceDate + " 17:00:00";
			
			Date date5 = limitFormat.parse(choiceDate5);
			
			long choiceTime5 = date5.getTime();
			long choiceTime = cal.getTimeInMillis();
			long currTime = now.getTime();

			// Today's date: choiceTime is today at the current clock time, so after 17:00 the
			// booking for today is refused but the label still shows today.
			if(currDateStr.equals(choiceDate)){
				if(choiceTime5<choiceTime){	
					alert(getResources().getString(R.string.choiceDate));
					date.setText(currDateStr);
				}else{
					
					date.setText(choiceDate);
				}
			}else{
				// Another day: since cal keeps the current clock time, any past day is earlier
				// than now and is rejected, while any future day passes.
				if(choiceTime<currTime){
					Calendar cal1 = Calendar.getInstance();
					// cal is replaced with a fresh instance so the next picker opens on today
					// rather than on the rejected day.
					cal = cal1;
					date.setText(currDateStr);
					alert(getResources().getString(R.string.choiceDateError));
				}else{
					date.setText(choiceDate);
				}
			}
		}catch(ParseException e){
			e.printStackTrace();
		}
	}
	
	private void alert(String msg){
		// Info dialog whose OK button does nothing itself; the dialog closes on its own when the
		// button is pressed.
		new AlertDialog.Builder(main)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(getResources().getString(R.string.dialog_title))          
        .setPositiveButton(getResources().getString(R.string.ok),
        		new android.content.DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setMessage(msg).show();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Both reply paths call doShowLoading(true), matching the doShowLoading(false) made before
		// the worker thread starts.
		if(msg.what == ERROR){
			doShowLoading(true);
		}else{
			doShowLoading(true);
			SceneryOrder order = (SceneryOrder) msg.obj;
			// "0000" is the only response code taken as success; any other code shows the server's
			// rspDesc and leaves the form open.
			if(!"0000".equals(order.rspCode)){
				alert(order.rspDesc);
			}else{
                // The result view is given a static callback that clears the content stack for the
                // intent's icon and opens the scenic-spot search with no city.
                CreateOrderResultView.forwardListener = new CreateOrderResultView.ForwardToOrderList() {
                    
                    @Override
                    public void forward() {
                        // This intent is not the local declared two lines below; it resolves to
                        // the view's inherited intent.
                        Icon icon = (Icon) intent.getSerializableExtra("icon");
                        main.clearContentStacks(icon);
                        Intent intent = getIntent();
                        intent.putExtra("city", (City) null);
                        intent.putExtra("mobile", Global.session.mobile);
                        main.startContentView(SearchSightSpotView.class, intent);
                    }
                };
                String orderId = order.orderSerialId;
                Intent intent = getIntent();
                // The same intent that opened this form is reused, with the new order id and the
                // session mobile added to it.
                intent.putExtra("orderId", orderId);
                intent.putExtra("mobile", Global.session.mobile);
                main.startContentView(CreateOrderResultView.class, intent);
			}
		}
	}
	
	/***
	 * 创建门票
	 */
	public void createForm(){
		
		boolean flag = false;
		String number = this.ticketNumber.getText().toString();

		String name = this.tourName.getText().toString();
		
		String phone = this.phoneNumber.getText().toString();
		
		String dates = date.getText().toString();

		// Checks run in order and stop at the first failure: count, traveller name, phone, then
		// booking name when it is editable.
		if("".equals(number.trim())){
			toast.setText(R.string.ticket_isNotNull);
			toast.show();
			return;
		}else
		{
			boolean leadingZero = number.startsWith("0");
			// Rejects a count with a leading zero such as "05"; a lone "0" passes here and fails
			// the below-1 check instead.
			if((number.length()>1) & leadingZero){
				toast.setText(R.string.ticketNumberFormatError);
				toast.show();
				return;
			}else{
				int numbers = Integer.parseInt(number);
				if(numbers<1){
					toast.setText(R.string.ticketNumberTooShort);
					toast.show();
					return;
				}
			}
		}

		if("".equals(name.trim())){
			toast.setText(R.string.ticket_tours_name);
			toast.show();
			return;
		}
		
		if(this.date.getText().toString().trim() == null)
			flag = true;
		
		if("".equals(phone.trim())){
			toast.setText(R.string.ticket_tour_phone);
			toast.show();
			return;
		}else if(! ValidationUtil.isMobileNO(phone)){
			toast.setText(R.string.phoneFormatError);
			toast.show();
			return;
		}
		
		// The booking name is needed only when the editable field is visible, that is when the
		// session has no usable real name.
		if(this.yu_name_et.getVisibility() == View.VISIBLE){
			String real_name = this.yu_name_et.getText().toString();
			if("".equals(real_name.trim()) || real_name == null || "null".equals(real_name)){
				toast.setText(R.string.ticket_bookName);
				toast.show();
				return;
			}
		}
		
		if(!flag){
			
			if(!Global.hasLogin()){
				new AlertDialog.Builder(main)
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
						main.startActivity(new Intent().setClass(main,LoginActivity.class));
					}
				}).create().show();	   
			}else{
			    // The loading state is switched before the thread starts, and onHandleMessage
			    // switches it back on either reply path.
			    doShowLoading(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The typed booking name is stored in the session before the order
							// call, so bookingName in the order carries it; the profile is updated
							// with the same name and the current mobile and username.
							if(TicketCreateFormView.this.yu_name_et.getVisibility() == View.VISIBLE){
								Global.session.real_name = TicketCreateFormView.this.yu_name_et.getText().toString();
								EndUserApi.doUpdate(new String[]{"real_name","mobile","username"}, new String[]{TicketCreateFormView.this.yu_name_et.getText().toString(),Global.session.mobile,Global.session.username});
						    }
							// Keys and values are parallel arrays matched by index, so a key added
							// here needs its value at the same position.
							SceneryOrder order = SceneryOrderApi.createOrder(new String[]{"sceneryId","bookingName","bookingMobile","travelerName","travelerMobile","travelDate","ticketNumber","ticketPriceId","sceneryName","amount"}, 
									new String[]{sceneryId,Global.session.real_name,Global.session.mobile,name,phone,date.getText().toString(),ticketNumber.getText().toString(),ticketId,sceneryName,ticket.amount});
							Message msg = handler.obtainMessage();
							msg.obj = order;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// On any exception the error is passed to handleServerError, and ERROR
							// is then sent so that onHandleMessage restores the loading state.
							handleServerError(e);
							handler.sendEmptyMessage(ERROR);
						}
					}
				}).start();
			}
			
		}
	}
	
	@Override
	protected void onResume(){
		// Without a login, only the login prompt is shown, and none of the session fields are
		// applied to the form.
		if(!Global.hasLogin()){
			new AlertDialog.Builder(main)
			.setMessage(R.string.msg_login)
			.setTitle(R.string.confirm)
			.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
					dialog.dismiss();
					main.startActivity(new Intent().setClass(main,LoginActivity.class));
				}
			}).create().show();
		}else{
		// A usable mobile marks the phone as bound, fills both the booking and traveller phone
		// fields, and hides the bind button.
		if(Global.session.mobile != null && !"".equals(Global.session.mobile) && !"null".equals(Global.session.mobile)){
			if(this.yuMobile != null && this.phoneNumber != null){
			    this.IsBindPhone = true;
			    this.yuMobile.setText("null".equals(Global.session.mobile) ? "": Global.session.mobile);
			    this.phoneNumber.setText("null".equals(Global.session.mobile) ? "": Global.session.mobile);
			    this.yuMobile.setVisibility(View.VISIBLE);
			    this.bindPhone.setVisibility(View.GONE);
			}
		}else{
			this.IsBindPhone = false;
			this.yuMobile.setVisibility(View.GONE);
			this.phoneNumber.setText("");
			this.bindPhone.setVisibility(View.VISIBLE);
		}
		// Recomputes which booking-name widget is visible, because the session name may have
		// changed while another screen was open.
		if(Global.session.real_name != null && !"".equals(Global.session.real_name) && !"null".equals(Global.session.real_name)){
			this.yuName.setVisibility(View.VISIBLE);
			this.yu_name_et.setVisibility(View.GONE);
		}else{
			this.yuName.setVisibility(View.GONE);
			this.yu_name_et.setVisibility(View.VISIBLE);
		}
		if(this.yuName != null){
			this.yuName.setText("null".equals(Global.session.real_name) ? "" : ("".equals(Global.session.real_name) ? "" :Global.session.real_name));
		}
		if(this.tourName != null){
			this.tourName.setText("null".equals(Global.session.real_name) ? "" : ("".equals(Global.session.real_name) ? "" :Global.session.real_name));
		}
		// super.onResume runs only on the logged-in branch, after the session values have been
		// applied to the form.
		super.onResume();
		}
	}
	
}
