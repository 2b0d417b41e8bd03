/*
 * Shows an order for confirmation and payment, in one of two modes chosen by whether the intent
 * carries MY_ORDER_DETAIL. For an existing order from MyShoppingCartView, its items, address and
 * fees are shown, and the button closes the view. For a new order, items come from
 * ShoppingCartListView.SHOPING_ITEMS and contact details come from the "data" and "userAddress"
 * extras. A worker thread fetches the freight, and doPayMoney submits the order and launches the
 * UPOMP payment activity with the returned XML. onResume reads the payment result and forwards to
 * CreateOrderResultView. Worker threads reach the UI only through messages handled in
 * onHandleMessage.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MyOrderInfoPojo;
import com.bravodex.turboradio.api.ShoppingCartApi;
import com.bravodex.turboradio.api.UserAddress;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRAPIError;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.user.UserInfoItem;
import com.bravodex.turboradio.ticket.CreateOrderResultView;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

import java.math.BigDecimal;
import java.util.List;

public class OrderConfirmView extends MainContentView {
	public final static String MY_PKG = "com.bravodex.turboradio";
	/**
	 * Intent action used by doPay to launch the payment plugin.
	 */
	public final static String PLUGIN_PKG_PAYMENT = MY_PKG + ".com.unionpay.upomp.bypay.paymain.test_898000000000001_2012";
	protected static final int REQ_EDITOR = 1;
	private Context viewContext = null;
	private List<Shopping> datas = null;
	protected static final int BACKGROUND = 0;
	public final static int MSG_CLEAN = 101;
	public final static int MSG_FREIGH = 102;
	public final static int MSG_TO_BANK = 103;
	public final static int MSG_SUBMIT_ERR = 104;
	/**
	 * Same number as the 100303 error code that initContent checks after the freight request.
	 */
	public final static int MSG_ADDRESS_ERR = 100303;
	private UserAddress userAddress = null;
	private MyOrderInfoPojo myOrderInfoPojo = null;
	@SuppressWarnings("unused") 
	private Icon icon;
	/**
	 * Holds the doFreight result. Index 0 is shown as the drug price and index 1 as the freight;
	 * doSubmit receives index 1 first, then index 0.
	 */
	private List<String> totalPrice = null;
	/**
	 * Holds the XML returned by doSubmit until MSG_TO_BANK passes it to doPay.
	 */
	private String rderBeanXMLWeb = null;
	public OrderConfirmView(MainActivity context, Intent intent) {
		super(context, intent);
		this.viewContext = context;
		// getExtras must be non-null here; initContent reads the same extra again.
		this.myOrderInfoPojo = (MyOrderInfoPojo) getIntent().getExtras().get(MyShoppingCartView.MY_ORDER_DETAIL);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected int getContentView() {
		return R.layout.medicament_order_confirm;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initContent() {
		// For a new order the item list comes from the intent; for an existing order it is
		// replaced by the order's shopList just below. It must end up non-null for the loop that
		// follows.
		datas = (List<Shopping>) getIntent().getExtras().get(ShoppingCartListView.SHOPING_ITEMS);
		
		myOrderInfoPojo = (MyOrderInfoPojo) getIntent().getExtras().get(MyShoppingCartView.MY_ORDER_DETAIL);
		if(myOrderInfoPojo != null){//说明进入来的是我的购物订单
			datas = myOrderInfoPojo.shopList;
		}
		LinearLayout view = (LinearLayout) findViewById(R.id.linear_medicament_order_comfirm);
		for(Shopping data : datas){
			view.addView(addMedicamentItem(this.viewContext, data));
		}
		findViewById(R.id.cancel).setOnClickListener(this);
		if(myOrderInfoPojo != null){
			// The address shown is province, city, district and street joined with no separators.
			// The result overwrites receiver_address on the order object.
			myOrderInfoPojo.receiver_address = myOrderInfoPojo.receiver_province + myOrderInfoPojo.receiver_city
					+ myOrderInfoPojo.receiver_district + myOrderInfoPojo.receiver_address;
			bindDefaultInfos(myOrderInfoPojo, this);
			// An existing order uses its own freight and total_fee rather than asking the server.
			setFreightMoney(this, myOrderInfoPojo.freight, myOrderInfoPojo.total_fee, viewContext);
			((Button)findViewById(R.id.cancel)).setText(getResources().getString(R.string.upomp_bypay_returnlist));
		}else{
			setDefaultShowText();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// userAddress was set by setDefaultShowText before this thread started;
						// the server's two-value result is handled in MSG_FREIGH.
						totalPrice = ShoppingCartApi.doFreight(datas,userAddress.id);
						handler.sendEmptyMessage(MSG_FREIGH);
					}catch (TRAPIError e) {
						// The error is matched on the exact message text, and any other TRAPIError
						// is reported as a server error.
						if(e.getMessage() .equals("100303:Error: ")){
							handler.sendEmptyMessage(MSG_ADDRESS_ERR);
						}else{
							handleServerError(e);
						}
						
					}catch (Exception e) {
						e.printStackTrace();
						handleServerError(e);
					}
					
				}
			}).start();
		}
	}
	/**
	 * Static, so it can fill any view that contains the three price TextViews.
	 */
	public static void setFreightMoney(View v, String freight, String price,
			Context context) {
		// Both strings must parse as decimals, which are added exactly and shown as a double. For
		// example, "10" and "20" give "30.0", and a null freight or price throws.
		String allMoney = new BigDecimal(freight.trim()).add(new BigDecimal(price.trim())).doubleValue() + "";
		((TextView)v.findViewById(R.id.text_medicament_drug_price)).setText(price);
		((TextView)v.findViewById(R.id.text_medicament_freight)).setText(freight);
		((TextView)v.findViewById(R.id.text_medicament_total_price)).setText(allMoney);
	}
	
	@SuppressWarnings("unchecked")
	private void setDefaultShowText(){
		// The "data" list is read by position: 0 is the address, 1 the delivery time, 2 the buyer
		// and 3 the buyer's mobile, so it needs at least four entries.
		List<UserInfoItem> infos =  (List<UserInfoItem>) getIntent().getSerializableExtra("data");
		userAddress = (UserAddress) this.getIntent().getSerializableExtra("userAddress");
		MyOrderInfoPojo info = new MyOrderInfoPojo();
		info.receiver_address = infos.get(0).value;
		info.delivery_time = infos.get(1).value;
		info.receiver = userAddress.name;
		info.receiver_mobile = userAddress.mobile;
		info.buyer = infos.get(2).value;
		info.buyer_mobile = infos.get(3).value;
		info.receiver_zip = userAddress.zip;
		bindDefaultInfos(info,this);
	}
	
	public static void bindDefaultInfos(MyOrderInfoPojo myOrderInfoPojo, View v){
		// Four full-width punctuation marks are replaced first, then any remaining full-width
		// characters are made half-width; a null address throws.
		setTextValue(R.id.text_medicament_confirm_address, ToDBC(stringFilter(myOrderInfoPojo.receiver_address)),v);
		setTextValue(R.id.text_medicament_confirm_time, myOrderInfoPojo.delivery_time,v);	
		setTextValue(R.id.text_medicament_confirm_buyerzip, myOrderInfoPojo.receiver_zip,v);
		// A null or blank special note hides the note's whole parent row instead of showing it
		// empty.
		if(myOrderInfoPojo.speicalInfo == null || myOrderInfoPojo.speicalInfo.trim().equalsIgnoreCase("")){
			((View)v.findViewById(R.id.text_medicament_confirm_special).getParent()).setVisibility(View.GONE);
		}else{
			setTextValue(R.id.text_medicament_confirm_special, myOrderInfoPojo.speicalInfo,v);
		}
		setTextValue(R.id.text_medicament_confirm_phone, myOrderInfoPojo.buyer_mobile,v);
		// The contact name comes from the cached session, and both null and the literal text
		// "null" show as empty.
		setTextValue(R.id.text_medicament_confirm_name,(TRCacheManager.manager.session.real_name ==null) ? ""
				 : (TRCacheManager.manager.session.real_name.equals("null") ? "" : 
				     TRCacheManager.manager.session.real_name),v);
		setTextValue(R.id.text_medicament_confirm_buyerName, myOrderInfoPojo.receiver,v);
		setTextValue(R.id.text_medicament_confirm_buyerphone, myOrderInfoPojo.receiver_mobile,v);
	}
	
	private static String stringFilter(String str) {
		return str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
	}

	/** Converts full-width characters to half-width. */
	private static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, which is mapped to an ordinary space, 32.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281..65374 are shifted down by 65248 into ASCII 33..126; for
			// example, full-width 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	private static void setTextValue(int textViewId, String value,View v) {
		TextView t = (TextView)v.findViewById(textViewId);
		t.setText(value);
	}

	/**
	 * For a new order, submission waits until the freight result has arrived and shows
	 * medicament_submit_error until then. For an existing order the button only closes the view.
	 */
	protected void doPayMoney(View v) {
		if(myOrderInfoPojo == null){
			if(totalPrice == null){
				ActivityHelper.getToastLinearSmall(main, R.string.medicament_submit_error);
				return;
			}
			doShowLoading(false);
			final Toast toast = new Toast(viewContext);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Submits the items and address id, then the freight and price from
						// totalPrice; the returned XML is later handed to the payment plugin.
						rderBeanXMLWeb = ShoppingCartApi.doSubmit(datas,userAddress.id,totalPrice.get(1),totalPrice.get(0));
						handler.sendEmptyMessage(MSG_TO_BANK);
					} catch(TRAPIError e){
						Log.i("OrderConfirmView",e.getMessage());
						// Every code reaches the user as MSG_SUBMIT_ERR; 100301 and 100302 are also traced.
						handler.sendEmptyMessage(MSG_SUBMIT_ERR);
						if(e.getMessage().equals("100302:Error: ") || e.getMessage().equals("100301:Error: ")){
							e.printStackTrace();
						}
					} catch (TRException e) {
						handler.sendEmptyMessage(MSG_SUBMIT_ERR);
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			super.finish();
		}
	}

	public static LinearLayout addMedicamentItem(Context c, Shopping data) {
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView tName = createNewView(c, data.name);
		tName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(tName);
		layout.addView(createNewView(c, data.happy_price + ""));
		layout.addView(createNewView(c, "    x " + data.number));
		return layout;
	}

	public static TextView createNewView(Context c, String text) {
		TextView t = new TextView(c);
		t.setText(text);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		t.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return t;
	}
	@Override
	protected void onHandleMessage(Message msg) {
		// The base class handles the message first, then this view handles its own codes.
		super.onHandleMessage(msg);
		if(msg.what == MSG_FREIGH){
			setFreightMoney(OrderConfirmView.this, totalPrice.get(1),
					totalPrice.get(0), viewContext);
		}else if(msg.what == MSG_TO_BANK){
			doShowLoading(true);
			// The submit XML reaches the payment activity only through this message.
			doPay(rderBeanXMLWeb);
		}else if(msg.what == MSG_SUBMIT_ERR){
			doShowLoading(true);
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_submit_error);
		}else if(msg.what == MSG_ADDRESS_ERR){
			doShowLoading(true);
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_address_error);
			// An address error closes the confirmation view after its toast.
			finish();
		}
	}

	private void doPay(String xml) {
		// 第一步初始化
		Utils.setPackageName(MY_PKG);
		UPOMP.init();
		Intent intent = new Intent(PLUGIN_PKG_PAYMENT);
		Bundle mBundle = new Bundle();
		mBundle.putString("xml", xml);
		intent.putExtras(mBundle);
		main.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, but only a non-null payment result is processed.
		String result = UPOMP.getPayResult();
		if (result != null) {
			// 初始化UPOMP
			Utils.setPackageName(MY_PKG);
			UPOMP.init();
			Log.e("TAG", result);
			Intent intent = new Intent();
			if(result.indexOf("<respCode>") != -1){
				// The +10 skips the 10-character "<respCode>" tag. The orderId extra is set only
				// when the code is "0000" and a merchantOrderId element exists; its +16 skips
				// "merchantOrderId>".
				String code = result.substring(
						result.indexOf("<respCode>") + 10,
						result.indexOf("</respCode>"));
				if (code.equals("0000")) {
					if(result.indexOf("merchantOrderId") != -1){
						intent.putExtra(
								"orderId",
								result.substring(
										result.indexOf("merchantOrderId>") + 16,
										result.indexOf("</merchantOrderId>")));
					}
				}
			}
			// A respDesc that exactly matches the fixed quit-midway text is passed on as
			// exceptionStr.
			if(result.indexOf("<respDesc>") != -1 && result.substring(result.indexOf("<respDesc>") + 10,
					result.indexOf("</respDesc>")).equals("中途退出")){
				intent.putExtra("exceptionStr","中途退出");
			}
			intent.putExtra("mobile", "13800000000");
			intent.putExtra("comefrom", "medicament");
			// The static listener lets the result view return to MedicamentView using this view's
			// intent.
			CreateOrderResultView.forwardListener = new CreateOrderResultView.ForwardToOrderList() {
				@Override
				public void forward() {
					main.startContentView(
							MedicamentView.class, getIntent());
				}
			};
			main.startContentView(CreateOrderResultView.class, intent);
		}
	}
}
