/*
 * Shows an order for confirmation in one of two modes, chosen by whether the intent carries
 * MY_ORDER_DETAIL. With an existing order, it lists that order's items, address, freight and
 * total, and its cancel button returns to the list. Otherwise it lists cart items from the intent,
 * fills the fields from the "data" and "userAddress" extras, and fetches freight and price on a
 * worker thread that posts MSG_FREIGH. doPayMoney then submits the order, and MSG_TO_BANK hands
 * the returned XML to the payment plug-in through doPay; onResume reads the plug-in's result and
 * opens CreateOrderResultView.
 */
package com.branoren.turboradio.medicament;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MyOrderInfoPojo;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.user.UserInfoItem;
import com.branoren.turboradio.ticket.CreateOrderResultView;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 确认订单
 */
public class OrderConfirmView extends MainContentView {
	
	public static final String MY_PKG = "com.branoren.turboradio";
	/**
	 * Intent action that doPay uses to start the payment plug-in.
	 */
	public static final String PLUGIN_PKG_PAYMENT = "com.branoren.turboradio.com.unionpay.upomp.bypay.paymain.test_898000000000001_2012";
	
	protected static final int REQ_EDITOR = 1;
	private Icon icon;
	private Context context = null;
	private List<Shopping> datas = null;
	private UserAddress userAddress = null;
	private MyOrderInfoPojo myOrderInfoPojo = null;
	/**
	 * Two entries from doFreight: index 1 is shown as freight and index 0 as the goods price, and
	 * both go to doSubmit in that order. It stays null until the fetch succeeds.
	 */
	private List<String> totalPrice = null;
	/**
	 * XML returned by doSubmit, read by the MSG_TO_BANK branch and passed to doPay.
	 */
	private String rderBeanXMLWeb = null;

	public OrderConfirmView(MainActivity context, Intent intent) {
		super(context, intent);
		this.context = context;
		this.myOrderInfoPojo = (MyOrderInfoPojo) getIntent().getExtras().get(
				MyShoppingCartView.MY_ORDER_DETAIL);
	}

	@Override
	protected int getContentView() {
		return R.layout.medicament_order_confirm;
	}

	@Override
	protected void initContent() {
		datas = (List<Shopping>) getIntent().getExtras().get(
				ShoppingCartListView.SHOPING_ITEMS);
		myOrderInfoPojo = (MyOrderInfoPojo) getIntent().getExtras().get(
				MyShoppingCartView.MY_ORDER_DETAIL);
		if (myOrderInfoPojo != null) {
			// An existing order replaces the cart items with its own item list.
			datas = myOrderInfoPojo.shopList;
		}
		LinearLayout view = (LinearLayout) findViewById(R.id.linear_medicament_order_comfirm);
		// Adds one row per item; datas must not be null, so the intent needs one of the two
		// extras.
		for (Shopping data : datas) {
			view.addView(addMedicamentItem(context, data));
		}
		findViewById(R.id.cancel).setOnClickListener(this);
		if (myOrderInfoPojo != null) {
			// Prefixes province, city and district onto the stored address, so "P", "C", "D" and
			// "12 Road" become "PCD12 Road".
			myOrderInfoPojo.receiver_address = myOrderInfoPojo.receiver_province
					+ myOrderInfoPojo.receiver_city
					+ myOrderInfoPojo.receiver_district
					+ myOrderInfoPojo.receiver_address;
			bindDefaultInfos(myOrderInfoPojo, this);
			setFreightMoney(this, myOrderInfoPojo.freight,
					myOrderInfoPojo.total_fee, context);
			((Button) findViewById(R.id.cancel)).setText(getResources()
					.getString(R.string.upomp_bypay_returnlist));
		} else {
			// Must run before the worker starts, because it sets userAddress, whose id the freight
			// request uses.
			setDefaultShowText();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						totalPrice = ShoppingCartApi.doFreight(datas,
								userAddress.id);
						handler.sendEmptyMessage(MSG_FREIGH);
					} catch (TRAPIError e) {
						// Only this exact message triggers the address error. Any other error is
						// reported and leaves the total unset.
						if (e.getMessage().equals("100303:Error: ")) {
							handler.sendEmptyMessage(MSG_ADDRESS_ERR);
						} else {
							handleServerError(e);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handleServerError(e);
					}
				}
			}).start();

		}
	}

	/**
	 * The total is freight plus price, added as decimals and shown as a double. For example, "5" and "20.5" give "25.5", and "5"
	 * and "20" give "25.0". Non-numeric input throws NumberFormatException.
	 */
	public static void setFreightMoney(View v, String freight, String price,
			Context context) {
		// Both strings are trimmed before parsing, so " 5" is read as 5.
		double money = new BigDecimal(freight.trim()).add(
				new BigDecimal(price.trim())).doubleValue();
		String allMoney = money + "";
		((TextView) v.findViewById(R.id.text_medicament_drug_price))
				.setText(price);
		((TextView) v.findViewById(R.id.text_medicament_freight))
				.setText(freight);
		((TextView) v.findViewById(R.id.text_medicament_total_price))
				.setText(allMoney);
	}

	private void setDefaultShowText() {
		// Expects at least four items in the "data" extra: index 0 is the address, 1 the delivery
		// time, 2 the buyer and 3 the buyer's mobile.
		List<UserInfoItem> data = (List<UserInfoItem>) getIntent()
				.getSerializableExtra("data");
		userAddress = (UserAddress) getIntent()
				.getSerializableExtra("userAddress");
		MyOrderInfoPojo info = new MyOrderInfoPojo();
		info.receiver_address = data.get(0).value;
		info.delivery_time = data.get(1).value;
		info.receiver = userAddress.name;
		info.receiver_mobile = userAddress.mobile;
		info.buyer = data.get(2).value;
		info.buyer_mobile = data.get(3).value;
		info.receiver_zip = userAddress.zip;
		bindDefaultInfos(info, this);
	}

	public static void bindDefaultInfos(MyOrderInfoPojo info, View v) {
		// stringFilter runs first because its two bracket characters lie outside the range that
		// ToDBC converts.
		setTextValue(R.id.text_medicament_confirm_address,
				ToDBC(stringFilter(info.receiver_address)), v);
		setTextValue(R.id.text_medicament_confirm_time, info.delivery_time, v);
		setTextValue(R.id.text_medicament_confirm_buyerzip, info.receiver_zip, v);
		// A null or blank special note hides the note's whole parent row rather than showing an
		// empty field.
		if (info.speicalInfo == null
				|| info.speicalInfo.trim().equalsIgnoreCase("")) {
			View specialView = v.findViewById(R.id.text_medicament_confirm_special);
			View linear = (View) specialView.getParent();
			linear.setVisibility(View.GONE);
		} else {
			setTextValue(R.id.text_medicament_confirm_special, info.speicalInfo, v);
		}
		setTextValue(R.id.text_medicament_confirm_phone, info.buyer_mobile, v);
		// Takes the name from the cached session; null or the text "null" becomes an empty string.
		setTextValue(R.id.text_medicament_confirm_name,
				TRCacheManager.manager.session.real_name == null ? ""
						: TRCacheManager.manager.session.real_name.equals("null")? "":
								TRCacheManager.manager.session.real_name, v);
		setTextValue(R.id.text_medicament_confirm_buyerName, info.receiver, v);
		setTextValue(R.id.text_medicament_confirm_buyerphone,
				info.receiver_mobile, v);
	}
	
	/**
	 * 将全角标点替换为半角标点
	 * @param str
	 * @return
	 */
	private static String stringFilter(String str){  
        // replaceAll treats the first argument as a regex, but none of these single characters has
        // a special meaning, so each is replaced literally.
        return str.replaceAll("\u3010", "[").replaceAll("\u3011", "]")
        		.replaceAll("\uff01", "!").replaceAll("\uff1a", ":");     
	}
	
	/**
	 * 全角转半角
	 */
	private static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i< c.length; i++) {
        // 12288 is the ideographic space and maps to an ASCII space; characters 65281 to 65374
        // move down by 65248 into ASCII 33 to 126, so 65345 becomes 97, 'a'.
        if (c[i] == 12288) {
        c[i] = (char) 32;
        continue;
        }if (c[i]> 65280&& c[i]< 65375)
        c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
        }

	private static void setTextValue(int textViewId,
			String value, View v) {
		TextView t = (TextView) v.findViewById(textViewId);
		t.setText(value);
	}

	protected void doPayMoney(View v) {
		// Only a new order is submitted; in existing-order mode this just closes the view.
		if (myOrderInfoPojo == null) {
			doShowLoading(false);
			final Toast toast = new Toast(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The freight total never arrived, so there is nothing to submit.
						if (totalPrice == null) {
							handler.sendEmptyMessage(MSG_SUBMIT_ERR);
							return;
						}
						rderBeanXMLWeb = ShoppingCartApi.doSubmit(datas,
								userAddress.id, totalPrice.get(1),
								totalPrice.get(0));
						handler.sendEmptyMessage(MSG_TO_BANK);
					} catch (TRAPIError e) {
						Log.i("OrderConfirmView", e.getMessage());
						// Every API error sends MSG_SUBMIT_ERR. Only these two codes print the
						// stack trace.
						handler.sendEmptyMessage(MSG_SUBMIT_ERR);
						if (e.getMessage().equals("100302:Error: ")
								|| e.getMessage().equals("100301:Error: ")) {
							e.printStackTrace();
						}
					} catch (TRException e) {
						// The toast and the loading change must run on the UI thread, not on this
						// worker.
						main.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doShowLoading(true);
								ActivityHelper.getToastLinear(
										context,
										toast,
										getResources().getString(
												R.string.medicament_error)).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			super.finish();
		}
	}

	public static LinearLayout addMedicamentItem(Context c, Shopping data) {
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView tName = createNewView(c, data.name);
		tName.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(tName);
		// Price and quantity follow the name, so quantity 3 shows as "    x 3"; the name's weight
		// of 1 takes the spare width and pushes them to the right.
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

	protected static final int BACKGROUND = 0;
	public static final int MSG_FREIGH = 102;
	public static final int MSG_TO_BANK = 103;
	public static final int MSG_ADDRESS_ERR = 100303;
	public static final int MSG_SUBMIT_ERR = 104;
	public static final int MSG_CLEAN = 101;

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if (msg.what == MSG_FREIGH) {
			// Entry 1 is shown as freight and entry 0 as the goods price.
			setFreightMoney(this, totalPrice.get(1), totalPrice.get(0), context);
		} else if (msg.what == MSG_TO_BANK) {
			doShowLoading(true);
			doPay(rderBeanXMLWeb);
		} else if (msg.what == MSG_SUBMIT_ERR) {
			doShowLoading(true);
			ActivityHelper.getToastLinearSmall(main,
					R.string.medicament_submit_error);
		} else if (msg.what == MSG_ADDRESS_ERR) {
			doShowLoading(true);
			ActivityHelper.getToastLinearSmall(main,
					R.string.medicament_address_error);
			// An address error closes the view after the toast.
			finish();
		}
	}

	private void doPay(String xml){
		// 请设置与插件应用工程中相同的包名
		Utils.setPackageName(MY_PKG);
		// The package name is set and UPOMP is initialised before each launch; onResume repeats
		// both after a result comes back.
		UPOMP.init();

		// The plug-in is started by intent action, with the order XML in the "xml" extra.
		Intent intent = new Intent(PLUGIN_PKG_PAYMENT);
		Bundle mBundle = new Bundle();
		mBundle.putString("xml", xml);
		intent.putExtras(mBundle);
		main.startActivity(intent);
	}

	/**
	 * 解析银联统一支付平台支付结果
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// A non-null result means the plug-in has returned; a null result leaves the view as it
		// is.
		String retXml = UPOMP.getPayResult();
		if(retXml != null){
			Utils.setPackageName(MY_PKG);
			UPOMP.init();
			Log.e("TAG", retXml);
			Intent intent = new Intent();
			if(retXml.indexOf("<respCode>") != -1){
				// Takes the text between the respCode tags, so "<respCode>0000</respCode>" gives
				// "0000", which is treated as success.
				String code = retXml.substring(retXml.indexOf("<respCode>")+"<respCode>".length(), retXml.indexOf("</respCode>"));
				if(code.equals("0000")){//成功
					if(retXml.indexOf("merchantOrderId") != -1){
						// Searches without the leading '<' but still finds the opening tag first,
						// so "<merchantOrderId>42</merchantOrderId>" yields "42".
						String id = retXml.substring(retXml.indexOf("merchantOrderId>")+"merchantOrderId>".length(), retXml.indexOf("</merchantOrderId>"));
						intent.putExtra("orderId", id);
					}
				}
			}
			if(retXml.indexOf("<respDesc>") != -1){
				String msg = retXml.substring(retXml.indexOf("<respDesc>")+"<respDesc>".length(), retXml.indexOf("</respDesc>"));
				// Only this one description is passed on as exceptionStr.
				if(msg.equals("中途退出")){
					intent.putExtra("exceptionStr", msg);
				}
			}
			intent.putExtra("mobile", "13800000000");
			intent.putExtra("comefrom", "medicament");
			// Static listener on CreateOrderResultView; its forward() opens MedicamentView with
			// this view's intent.
			CreateOrderResultView.forwardListener = new CreateOrderResultView.ForwardToOrderList() {
				@Override
				public void forward() {
					main.startContentView(MedicamentView.class, getIntent());
				}
			};
			main.startContentView(CreateOrderResultView.class,
					intent);
		}
	}
}
