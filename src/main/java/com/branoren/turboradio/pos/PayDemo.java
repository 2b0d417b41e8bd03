/*
 * Sends a payment request to an external payment plugin: doPay sets this app's package name,
 * initialises the plugin and starts its activity with an XML request. onResume asks the plugin for
 * the pay result when this activity returns to the front.
 */
package com.branoren.turboradio.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

public class PayDemo extends Activity {

	public static final String MY_PKG = "com.branoren.turboradio.pos";

	// 支付插件包名
	public static final String PLUGIN_PKG_PAYMENT = "com.upomp.payplugin.paymain.test_898000000000001_2012";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void doPay() {
		Utils.setPackageName(MY_PKG);

		// 插件初始化
		UPOMP.init();

		// The plugin is reached by this action string, so it must be installed to receive the
		// intent.
		Intent intent = new Intent(PLUGIN_PKG_PAYMENT);
		Bundle mBundle = new Bundle();

		String xml = "<?xml version=\"1\" encoding=\"UTF-8\" ?><upomp application=\"UpPay.Req\"><merchantId></merchantOrderAmt><merchantOrderDesc></merchantOrderDesc><transTimeout></transTimeout></upomp>";

		mBundle.putString("xml", xml);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	protected void onResume() {
		super.onResume();
		  UPOMP.getPayResult();
	}

}
