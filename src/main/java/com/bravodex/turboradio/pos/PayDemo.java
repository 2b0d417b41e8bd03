/*
 * Launches a payment plugin and reads its result. doPay registers this app's package with Utils,
 * initialises UPOMP, and then starts an activity whose intent action is PLUGIN_PKG_PAYMENT. The
 * request XML travels as a bundle extra. onResume asks UPOMP for the pay result whenever the
 * activity comes back to the foreground.
 */
package com.bravodex.turboradio.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

public class PayDemo extends Activity {
	public static final String MY_PKG = "com.bravodex.turboradio.pos";
	public static final String PLUGIN_PKG_PAYMENT = "com.upomp.payplugin.paymain.test_898000000000001_2012";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void doPay() {

		Utils.setPackageName(MY_PKG);

		UPOMP.init();

		// The plugin string is used as the intent action, not as an explicit component, so the
		// system resolves whichever activity declares that action.
		Intent intent = new Intent(PLUGIN_PKG_PAYMENT);
		Bundle mBundle = new Bundle();
		String xml = "<?xml version=\"1\" encoding=\"UTF-8\" ?>"
				+ "<upomp application=\"UpPay.Req\">" // application标签里写上
				// application="UpPay.Req"
				// 不能修改


				+ "<merchantId></merchantOrderAmt>" + "<merchantOrderDesc></merchantOrderDesc>" // 订单描述

				+ "<transTimeout></transTimeout>" // 超时时间


				+ "</upomp>";

		mBundle.putString("xml", xml);
		intent.putExtras(mBundle);
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on the first resume after onCreate, so the result is queried even when no
		// payment was started.
		UPOMP.getPayResult();
	}


}
