/*
 * Shows one hotel order passed in the "hotelOrder" extra and, when the caller sets
 * "isShowIngOrdersDetail", offers to cancel it. Cancelling asks for a reason in a single-choice
 * dialog and calls HotelApi.cancelOrder on a worker thread. The thread reports back through
 * handler with MSG_SUCESS or MSG_FAIL, and onHandleMessage then ends the loading state, shows a
 * toast and, on success, finishes with result code 1001.
 */
package com.branoren.turboradio.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.api.HotelOrder;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;

public class HotelOrderDetail extends HotelContentView{
	
	public static final int MSG_SUCESS=1;
	public static final int MSG_FAIL=2;
	
	TextView tvAddrass;
	TextView tvComeDate;
	TextView tvContactMobile;
	TextView tvContactName;
	TextView tvGuestMobile;
	TextView tvGuestName;
	TextView tvHotelName;
	TextView tvHouseCount;
	TextView tvHouseType;
	TextView tvLeaveDate;
	TextView tvRequest;
	TextView tvSerilNumber;
	TextView tvStatus;
	
	Button butCancel;

	HotelOrder hotelOrder;
	
	public HotelOrderDetail(MainActivity activity, Intent intent) {
		super(activity, intent);
	}
	
	@Override
	protected void initContent() {
		tvAddrass=(TextView)findViewById(R.id.hotel_order_tv_hotel_address);
		tvComeDate=(TextView)findViewById(R.id.hotel_order_tv_into_time);
		tvContactMobile=(TextView)findViewById(R.id.hotel_order_tv_booker_mobile);
		tvContactName=(TextView)findViewById(R.id.hotel_order_tv_booker_name);
		tvGuestMobile=(TextView)findViewById(R.id.hotel_order_tv_guest_mobile);
		tvGuestName=(TextView)findViewById(R.id.hotel_order_tv_guest_name);
		tvHotelName=(TextView)findViewById(R.id.hotel_order_tv_hotel_name);
		tvHouseCount=(TextView)findViewById(R.id.hotel_order_tv_house_count);
		tvHouseType=(TextView)findViewById(R.id.hotel_order_tv_house_type);
		tvLeaveDate=(TextView)findViewById(R.id.hotel_order_tv_out_time);
		tvRequest=(TextView)findViewById(R.id.hotel_order_tv_special_request);
		tvSerilNumber=(TextView)findViewById(R.id.hotel_order_tv_serial_number);
		tvStatus=(TextView)findViewById(R.id.hotel_order_tv_status);
		butCancel=(Button)findViewById(R.id.hotel_cancel);
		
		// Only when this flag is true is the button wired to onClick; otherwise it is hidden and
		// the screen is read-only.
		boolean isOpenCancel=getIntent().getBooleanExtra("isShowIngOrdersDetail", false);
		if (isOpenCancel) {
			butCancel.setVisibility(View.VISIBLE);
			butCancel.setOnClickListener(this);
		}else {
			butCancel.setVisibility(View.GONE);
		}
		
		// initContent dereferences the order straight away, so the caller must put a HotelOrder
		// under this key.
		hotelOrder=(HotelOrder)getIntent().getSerializableExtra("hotelOrder");

		tvAddrass.setText(hotelOrder.getHotelAddress());
		tvComeDate.setText(hotelOrder.getComeDate());
		tvContactMobile.setText(hotelOrder.getBookerMobile());
		tvContactName.setText(hotelOrder.getBookerName());
		tvGuestMobile.setText(hotelOrder.getGuestMobile());
		tvGuestName.setText(hotelOrder.getGuestName());
		tvHotelName.setText(hotelOrder.getHotelName());
		tvHouseCount.setText(hotelOrder.getHouseCount());
		tvHouseType.setText(hotelOrder.getHouseType());
		tvLeaveDate.setText(hotelOrder.getLeaveDate());
		// An empty request shows the placeholder text; a null one fails this check and goes to
		// setText as it is.
		if ("".equals(hotelOrder.getSpecialRequest())) {
			tvRequest.setText(getResources().getString(R.string.hotel_nothing));
		}else {
			tvRequest.setText(hotelOrder.getSpecialRequest());
		}
		tvSerilNumber.setText(hotelOrder.getSerialId());
		tvStatus.setText(hotelOrder.getStatusDescription());
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_order_detail;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SUCESS:
			doShowLoading(true);
			Toast.makeText(main, getResources().getString(R.string.orderCancel), Toast.LENGTH_SHORT).show();
			// 1001 tells the caller that the order was cancelled.
			setResult(1001, getIntent());
			finish();
			
			break;
			
		case MSG_FAIL:
			doShowLoading(true);
			if (HotelApi.errorInfo!=null) {
				Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_SHORT).show();
				// Cleared after the toast so the same server message is not shown on a later
				// failure.
				HotelApi.errorInfo=null;
			}else {
				Toast.makeText(main, getResources().getString(R.string.hotel_cancel_fail), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The only listener this class registers is on the cancel button, so every click here
		// means cancel.
		new AlertDialog.Builder(main)
		.setSingleChoiceItems(
				getResources().getStringArray(R.array.order_cancel),
				0, new DialogInterface.OnClickListener() {
					// Belongs to the dialog listener and is shared by its worker threads; each run
					// overwrites it before reading it.
					String result=null;
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						
						doShowLoading(false);
						Thread thread=new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// The reason code is the 1-based position of the
											// chosen item: the first entry of order_cancel sends
											// "1", the third sends "3".
											result=HotelApi.cancelOrder(hotelOrder.getSerialId(), hotelOrder.getBookerMobile(), String.valueOf(which+1));
										} catch (TRException e) {
											// The worker thread only posts messages;
											// onHandleMessage does the loading, toast and finish
											// work.
											Message msg=handler.obtainMessage();
											msg.what=MSG_FAIL;
											handler.sendMessage(msg);
											e.printStackTrace();
											return;
										}
										// Any non-null reply counts as success; its content is not
										// checked.
										if (result!=null) {
											Message msg=handler.obtainMessage();
											msg.what=MSG_SUCESS;
											handler.sendMessage(msg);
										}else {
											Message msg=handler.obtainMessage();
											msg.what=MSG_FAIL;
											handler.sendMessage(msg);
										}
									}
								});
						thread.start();
					}
				}).show();
	}	
	
}
