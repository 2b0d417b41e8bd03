/*
 * Loads one scenic-spot order's details on a background thread, fills the ticket_order_detail
 * layout, and lets the user cancel the order with a chosen reason. initContent reads the order
 * number, mobile and type from the intent, shows the cancel button only for type 1, and posts
 * either the fetched detail or ERROR to the handler. onHandleMessage then reports a cancel result,
 * ends loading after a failure, or writes each field. onClick opens a reason chooser and sends the
 * cancel request on another thread.
 */
package com.branoren.turboradio.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SceneryOrder;
import com.branoren.turboradio.api.SceneryOrderApi;
import com.branoren.turboradio.api.SceneryOrderDetail;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

public class SceneryOrderDetailView extends MainContentView{
	private String orderSerialId;
	private String mobile;
	private String orderType;
	private final static int ORDER_CANCEL = 12;
	private final static int ERROR = 13;
	private Button cancel;
	public SceneryOrderDetailView(MainActivity main, Intent intent) {
		super(main, intent);
	}

	protected int getContentView() {
		return R.layout.ticket_order_detail;
	}

	protected void initContent() {
		final Intent intent = this.getIntent();
		orderSerialId = intent.getStringExtra("orderNumber");
		mobile = intent.getStringExtra("mobile");
		orderType = intent.getStringExtra("orderType");
		
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		// parseInt throws NumberFormatException if orderType is missing or not numeric.
		if(Integer.parseInt(orderType)==1){
			cancel.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.GONE);
		}
		
		// The traveler date comes from the intent rather than the server reply, and is copied onto
		// the detail before it is posted.
		final String travelerDate = intent.getStringExtra("travelerDate");
		// This pairs with doShowLoading(true), which onHandleMessage calls on both the success
		// path and the error path.
		doShowLoading(false);
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// Parameter names and values are passed as parallel arrays in matching order.
					SceneryOrderDetail detail = SceneryOrderApi.getSceneryOrderDetail(new String[]{"orderSerialId","mobile"}, new String[]{orderSerialId,mobile});
					detail.travelerDate = travelerDate;
					Message msg = handler.obtainMessage();
					msg.obj = detail;
					handler.sendMessage(msg);
				} catch (TRException e) {
					e.printStackTrace();
					// After the shared server-error handling, ERROR tells onHandleMessage to end
					// loading without reading any detail.
					MainActivity.handleServerError(e);
					handler.sendEmptyMessage(ERROR);
				}
			}
			
		}).start();
	}

	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		
		// Cancel replies are recognised by arg1, while errors are recognised by what. Any other
		// message is treated as a detail reply, and its obj is cast to SceneryOrderDetail.
		if(msg.arg1==ORDER_CANCEL){
			SceneryOrder order = (SceneryOrder)msg.obj;
			// A rspCode of "0000" shows the cancel toast, sets result code 20 with an intent
			// naming the order list, and closes this view. Any other code shows the server's
			// rspDesc instead.
			if("0000".equals(order.rspCode)){
				Toast.makeText(main, getResources().getString(R.string.orderCancel), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(main,SceneryOrderListView.class);
				main.setResult(20, intent);
				finish();
			} else {
				Toast.makeText(main, order.rspDesc, Toast.LENGTH_SHORT).show();
				
			}
			
		} else if(msg.what==ERROR){
			doShowLoading(true);
		} else {
			doShowLoading(true);
			SceneryOrderDetail detail = (SceneryOrderDetail)msg.obj;
			
			TextView orderNumber = (TextView)findViewById(R.id.orderNumber);
			orderNumber.setText(getResources().getString(R.string.orderNumber) + ":    " + detail.orderSerialId);
			
			TextView orderState = (TextView)findViewById(R.id.orderState);
			orderState.setText(getResources().getString(R.string.orderState) + ":    " + detail.orderStatus);
			
			TextView sceneryName = (TextView)findViewById(R.id.sceneryName);
			sceneryName.setText("    "+detail.sceneryName);
			
			TextView ticketType = (TextView)findViewById(R.id.ticketType);
			ticketType.setText("    "+detail.sceneryType);
			
			// Focus goes to whichever of name or type is longer than 11 characters, and to the
			// name when both are. For example, a name of 15 and a type of 5 focuses the name,
			// while a name of 8 and a type of 14 focuses the type. A length of exactly 11 matches
			// no branch.
			if(detail.sceneryName.length()>11&&detail.sceneryType.length()<11){
				sceneryName.requestFocus();
			} else if(detail.sceneryName.length()<11&&detail.sceneryType.length()>11){
				ticketType.requestFocus();
			} else if(detail.sceneryName.length()>11&&detail.sceneryType.length()>11){
				sceneryName.requestFocus();
			}
			
			TextView ticketNumber = (TextView)findViewById(R.id.ticketNumbger);
			ticketNumber.setText(getResources().getString(R.string.ticketNumber)+":    "+detail.ticketNumber);
			
			TextView playDate = (TextView)findViewById(R.id.playDate);
			playDate.setText(getResources().getString(R.string.playDate)+":    "+detail.travelerDate);
			
			TextView travelerName = (TextView)findViewById(R.id.travelerName);
			travelerName.setText(getResources().getString(R.string.travelerName)+":    "+detail.travelerName);
			
			TextView travelerMobile = (TextView)findViewById(R.id.travelerMobile);
			travelerMobile.setText(getResources().getString(R.string.travelerMobile)+":    "+detail.travelerMobile);
			
			TextView bookingName = (TextView)findViewById(R.id.bookingName);
			bookingName.setText(getResources().getString(R.string.bookingName)+detail.bookingName);
			
			TextView bookingMobile = (TextView)findViewById(R.id.bookingMobile);
			bookingMobile.setText(getResources().getString(R.string.bookingMobile)+detail.bookingMobile);
		}
	}
	
	
	public void onClick(View v) {
		// The chooser starts with the first reason selected. Because which is zero-based, the
		// server receives which + 1, so the third reason sends "3".
		new AlertDialog.Builder(main).setSingleChoiceItems(getResources().getStringArray(R.array.order_cancel), 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// The dialog closes before the request starts, and the reply reaches the UI only
				// through the handler message marked ORDER_CANCEL.
				dialog.dismiss();
				
				new Thread(new Runnable(){

					@Override
					public void run() {
						SceneryOrder order = SceneryOrderApi.cancelOrder(new String[]{"orderSerialId","mobile","cancelReasonId"}, new String[]{orderSerialId,mobile,String.valueOf(which + 1)});
						Message msg = handler.obtainMessage();
						msg.arg1 = ORDER_CANCEL;
						msg.obj = order;
						handler.sendMessage(msg);
					}
					
				}).start();
			}
			
		}).show();
	}
}
