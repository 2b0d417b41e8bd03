/*
 * Shows one hotel order taken from the intent and, when the caller asks for it, lets the user
 * cancel that order. initContent fills every text view from the HotelOrder extra and decides
 * whether the cancel button appears. A click opens a list of cancel reasons. The chosen reason
 * goes to HotelApi.cancelOrder on a new thread, which reports back only by posting MSG_SUCESS or
 * MSG_FAIL to the handler. onHandleMessage then ends this view with result code 1001 or shows an
 * error toast.
 */
package com.bravodex.turboradio.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.api.HotelOrder;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;

/**
 * 酒店订单详情
 */
public class HotelOrderDetail extends HotelContentView {
    TextView tvHotelName;
    TextView tvAddrass;
    TextView tvStatus;
    TextView tvHouseType;
    TextView tvHouseCount;
    TextView tvComeDate;
    TextView tvLeaveDate;
    TextView tvGuestName;
    TextView tvGuestMobile;
    TextView tvContactName;
    TextView tvContactMobile;
    TextView tvSerilNumber;
    TextView tvRequest;
    Button butCancel;
    HotelOrder hotelOrder;
    /**
     * Values of Message.what posted by the cancel thread in onClick and read by onHandleMessage;
     * they only need to differ from each other.
     */
    public static final int MSG_SUCESS = 1;
    public static final int MSG_FAIL = 2;
    public HotelOrderDetail(MainActivity context, Intent intent) {
        super(context, intent);
       
    }
    @Override
    protected void initContent() {
    
        tvAddrass = (TextView) findViewById(R.id.hotel_order_tv_hotel_address);
        tvComeDate = (TextView) findViewById(R.id.hotel_order_tv_into_time);
        tvContactMobile = (TextView) findViewById(R.id.hotel_order_tv_booker_mobile);
        tvContactName = (TextView) findViewById(R.id.hotel_order_tv_booker_name);
        tvGuestMobile = (TextView) findViewById(R.id.hotel_order_tv_guest_mobile);
        tvGuestName = (TextView) findViewById(R.id.hotel_order_tv_guest_name);
        tvHotelName = (TextView) findViewById(R.id.hotel_order_tv_hotel_name);
        tvHouseCount = (TextView) findViewById(R.id.hotel_order_tv_house_count);
        tvHouseType = (TextView) findViewById(R.id.hotel_order_tv_house_type);
        tvLeaveDate = (TextView) findViewById(R.id.hotel_order_tv_out_time);
        tvRequest = (TextView) findViewById(R.id.hotel_order_tv_special_request);
        tvSerilNumber = (TextView) findViewById(R.id.hotel_order_tv_serial_number);
        tvStatus = (TextView) findViewById(R.id.hotel_order_tv_status);
        butCancel = (Button) findViewById(R.id.hotel_cancel);
        // The button is shown and given this view as its listener only when the intent carries
        // isShowIngOrdersDetail as true, so onClick can be reached from it only in that case.
        if (getIntent().getBooleanExtra("isShowIngOrdersDetail", false)==true) {
            butCancel.setVisibility(View.VISIBLE);
            butCancel.setOnClickListener(this);
        }else{
            butCancel.setVisibility(View.GONE);
        }
       
        // The intent must carry a HotelOrder under hotelOrder; every setText below and the cancel
        // request read from this one object.
        hotelOrder = (HotelOrder) getIntent().getSerializableExtra("hotelOrder");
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
        // Only an exactly empty request is replaced by the hotel_nothing text; a null request does
        // not match and is passed to setText as it is.
        if ("".equals(hotelOrder.getSpecialRequest())) {
            tvRequest.setText(getResources().getString(R.string.hotel_nothing));
        }else{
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
     
        // Both outcomes call doShowLoading(true), the counterpart of the doShowLoading(false) made
        // just before the request thread starts.
        switch (msg.what) {
        case MSG_SUCESS:
            doShowLoading(true);
            Toast.makeText(main, getResources().getString(R.string.orderCancel), Toast.LENGTH_SHORT).show();
            // The same intent goes back with result code 1001 before finish, which is how a
            // successful cancel is reported to the result.
            setResult(1001,getIntent());
            finish();
            break;
        case MSG_FAIL:
            doShowLoading(true);
            // HotelApi.errorInfo is a static message shared through the class; it is shown once
            // and then cleared, so a later failure without a new message falls back to the
            // hotel_cancel_fail text.
            if (HotelApi.errorInfo != null) {
                Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_SHORT).show();
                HotelApi.errorInfo = null;
            }else{
                Toast.makeText(main, getResources().getString(R.string.hotel_cancel_fail), Toast.LENGTH_SHORT).show();
            }
           
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Offers the reasons from R.array.order_cancel with the first one preselected; only
        // tapping a reason starts a cancel request.
        new AlertDialog.Builder(main).setSingleChoiceItems(getResources().getStringArray(R.array.order_cancel), 0, new DialogInterface.OnClickListener() {
            String result = null;
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                doShowLoading(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reason is sent as a one-based number: tapping the third entry
                            // gives which = 2 and sends "3". The call runs off the UI thread, so
                            // its outcome reaches the screen only through handler messages.
                            result = HotelApi.cancelOrder(hotelOrder.getSerialId(), hotelOrder.getBookerMobile(), String.valueOf(which+1));
                        } catch (TRException e) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FAIL;
                            handler.sendMessage(msg);
                            e.printStackTrace();
                            // Returning here posts exactly one message per attempt, because it
                            // keeps the failure from also reaching the null check below, where a
                            // null result counts as a failure too.
                            return;
                        }
                        if (result != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_SUCESS;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FAIL;
                            handler.sendMessage(msg);
                        }
                           
                    }
                }).start();
            }
        }).show();
    }
}
