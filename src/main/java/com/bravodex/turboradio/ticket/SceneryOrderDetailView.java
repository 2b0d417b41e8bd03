/*
 * Shows one scenic-spot ticket order and lets the user cancel it. initContent reads the order
 * number, mobile and orderType from the Intent, shows the cancel button only when orderType is 1,
 * and fetches the detail on a background thread. Replies come back through the view's handler to
 * onHandleMessage, which fills the TextViews or, on ERROR, just ends the loading state. Clicking
 * cancel opens a single-choice reason dialog, and a chosen reason sends a cancel request on
 * another thread whose reply is marked with arg1 = ORDER_CANCEL.
 */
package com.bravodex.turboradio.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SceneryOrder;
import com.bravodex.turboradio.api.SceneryOrderApi;
import com.bravodex.turboradio.api.SceneryOrderDetail;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

/**
 * 景点订单详情
 *
 */
public class SceneryOrderDetailView extends  MainContentView{

	private String orderSerialId;
	private String mobile;

	private Button cancel;
	private String orderType;

	/**
	 * ORDER_CANCEL travels in msg.arg1 and ERROR in msg.what. A detail reply sets neither field,
	 * so it reaches the final branch of onHandleMessage.
	 */
	private final static int ORDER_CANCEL	= 12;
	private final static int ERROR	= 13;
	public SceneryOrderDetailView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.ticket_order_detail;
	}

	@Override
	protected void initContent() {
		Intent intent = getIntent();
		orderSerialId = intent.getStringExtra("orderNumber");
		mobile  =  intent.getStringExtra("mobile");     // 取消需要
		orderType = intent.getStringExtra("orderType"); // 取消需要
		cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// orderType must be a numeric string, because Integer.parseInt throws on null or non-digit
		// input.
		if (Integer.parseInt(orderType) == 1) {
			cancel.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.GONE);
		}
		
		final String travelerDate = intent.getStringExtra("travelerDate");
		// Paired with doShowLoading(true) on both the error path and the detail path of
		// onHandleMessage.
		doShowLoading(false);
		new Thread(new Runnable() {

			@Override
		public void run() {
			
			try {				
				SceneryOrderDetail sceneryOrderDetail = SceneryOrderApi.getSceneryOrderDetail(new String[]{"orderSerialId", "mobile"},new String[]{orderSerialId,mobile});
				// The travel date passed in the Intent overwrites the one in the fetched detail
				// and is what the playDate row shows.
				sceneryOrderDetail.travelerDate = travelerDate;
				Message msg = handler.obtainMessage();
				msg.obj = sceneryOrderDetail;
				handler.sendMessage(msg);
							
				} catch (TRException e) {
					e.printStackTrace();
					MainActivity.handleServerError(e);
					
					// After the server error is handled, an ERROR message still goes to the
					// handler so the loading state is ended.
					handler.sendEmptyMessage(ERROR);
					
				}
				
			}
		}).start();
		
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// arg1 is tested before what, so a cancel reply is recognised regardless of its what
		// value.
		if(msg.arg1 == ORDER_CANCEL){
			SceneryOrder order = (SceneryOrder)msg.obj;
			// Only response code "0000" counts as a successful cancel; any other code shows the
			// server's rspDesc.
			if("0000".equals(order.rspCode)){
				Toast.makeText(main  ,  getResources().getString(R.string.orderCancel) , Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(main, SceneryOrderListView.class);
            	// Result code 20 is set on the hosting activity, with an Intent aimed at
            	// SceneryOrderListView, before this view closes.
            	main.setResult(20, intent);
            	finish();
			}else{
				Toast.makeText(main , order.rspDesc, Toast.LENGTH_SHORT).show();
			}
			
		}else if(msg.what ==ERROR){
			doShowLoading(true);
		}else{
			doShowLoading(true);
			SceneryOrderDetail detail = (SceneryOrderDetail)msg.obj;
				TextView orderNumber = (TextView)findViewById(R.id.orderNumber);
				orderNumber.setText(getResources().getString(R.string.orderNumber) + ":    " + detail.orderSerialId);
				
				TextView orderState = (TextView) findViewById(R.id.orderState);
				orderState.setText(getResources().getString(R.string.orderState) + ":    " + detail.orderStatus);
				
				TextView sceneryName = (TextView) findViewById(R.id.sceneryName);
				sceneryName.setText("    " + detail.sceneryName);
				
				TextView ticketType = (TextView) findViewById(R.id.ticketType);
				ticketType.setText("    " + detail.sceneryType );
				
				// give focus to the field with the longer text
				if(detail.sceneryName.length()>11 && detail.sceneryType.length() < 11)
				{
					// Both limits are strict at 11 characters of the raw field values, not
					// counting the padding. Name 15 with type 5 focuses the name, name 5 with type
					// 15 focuses the ticket type, and both over 11 focus the name. If either
					// length is exactly 11, or both are under 11, no focus is requested.
					sceneryName.requestFocus();
				}else if(detail.sceneryName.length() < 11 && detail.sceneryType.length() > 11){
					
					ticketType.requestFocus();
				}else if(detail.sceneryName.length() > 11 && detail.sceneryType.length() > 11){
					sceneryName.requestFocus();
				}
				
				TextView ticketNumber = (TextView)findViewById(R.id.ticketNumbger);
				ticketNumber.setText( getResources().getString(R.string.ticketNumber)+":    " + detail.ticketNumber);
				
				TextView playDate = (TextView)findViewById(R.id.playDate);
				playDate.setText( getResources().getString(R.string.playDate)+":    " + detail.travelerDate);
				
				TextView travelerName = (TextView)findViewById(R.id.travelerName);
				travelerName.setText(getResources().getString(R.string.travelerName)+":    " + detail.travelerName);
				
				TextView travelerMobile = (TextView)findViewById(R.id.travelerMobile);
				travelerMobile.setText( getResources().getString(R.string.travelerMobile)+":    " + detail.travelerMobile);
				
				TextView bookingName = (TextView)findViewById(R.id.bookingName);
				// Unlike the rows above, the booking rows add no ":    " separator after the
				// label.
				bookingName.setText( getResources().getString(R.string.bookingName) +detail.bookingName );
				
				TextView bookingMobile = (TextView)findViewById(R.id.bookingMobile);
				bookingMobile.setText(getResources().getString(R.string.bookingMobile)+ detail.bookingMobile);
				}
		
		}
	
	@Override
	public void onClick(View v) {
		 // Reason index 0 is preselected, and tapping any reason acts at once with no confirm
		 // step.
		 new AlertDialog.Builder(main).setSingleChoiceItems(getResources().getStringArray(R.array.order_cancel),
	                0,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog,
	                    		final int which) {
	                    	// The dialog is closed before the request starts, so the user waits
	                    	// only for the reply toast.
	                    	dialog.dismiss();
	                    	new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									// cancelReasonId is the 1-based reason index, so the first
									// reason in order_cancel is sent as "1".
									SceneryOrder rspMsg = SceneryOrderApi.cancelOrder(new String[]{"orderSerialId","mobile","cancelReasonId"},new String[]{orderSerialId,mobile , String.valueOf(which+1) });
									Message msg = handler.obtainMessage();
									msg.arg1 = ORDER_CANCEL;
									msg.obj = rspMsg;
									handler.sendMessage(msg);
								}
							}).start();
	                   	
	                    }
	                }
	            ).show();
			
		
	}
}
