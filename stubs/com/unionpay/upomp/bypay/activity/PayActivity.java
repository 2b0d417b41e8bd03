// Stand-in for the pay screen of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.unionpay.upomp.bypay.other.GlobalState;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.math.BigDecimal;

/**
 * Shows the order of extra "xml" and pays nothing: when the user leaves, the result is "left
 * without paying" (respCode not 0000, respDesc 中途退出).
 */
public class PayActivity extends Activity {

	private String merchantOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalState.currentActivity = this;
		String xml = getIntent().getStringExtra("xml");
		merchantOrderId = textOf(xml, "merchantOrderId");
		StringBuilder order = new StringBuilder();
		addLine(order, R.string.upomp_bypay_pay_main_merchantname, textOf(xml, "merchantName"));
		addLine(order, R.string.upomp_bypay_pay_main_secondindentnum, merchantOrderId);
		addLine(order, R.string.upomp_bypay_pay_main_secondexchangetime, textOf(xml, "merchantOrderTime"));
		String amount = textOf(xml, "merchantOrderAmt");
		if (amount.length() > 0) {
			// the amount is in fen
			amount = new BigDecimal(amount).movePointLeft(2).toPlainString() + getString(R.string.upomp_bypay_yuan);
		}
		addLine(order, R.string.upomp_bypay_pay_main_secondpayamount, amount);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.addView(label(getString(R.string.upomp_bypay_pay_main_checkinfocarefully), 0xFF333333));
		layout.addView(label(order, 0xFF333333));
		layout.addView(label(getString(R.string.upomp_bypay_splashactivity_initfail), 0xFFCC3333));
		Button cancel = new Button(this);
		cancel.setText(R.string.upomp_bypay_pay_main_cancelpay);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	private TextView label(CharSequence text, int color) {
		TextView label = new TextView(this);
		label.setText(text);
		label.setTextColor(color);
		label.setTextSize(16);
		label.setPadding(0, 0, 0, (int) (12 * getResources().getDisplayMetrics().density));
		return label;
	}

	@Override
	protected void onPause() {
		if (isFinishing())
			UPOMP.setQuitResult(merchantOrderId);
		super.onPause();
	}

	/**
	 * The text of the first element tag in xml, "" when there is none.
	 */
	private static String textOf(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start == -1 || end < start)
			return "";
		return xml.substring(start + tag.length() + 2, end);
	}

	private void addLine(StringBuilder order, int label, String value) {
		if (value.length() > 0)
			order.append(getString(label)).append(value).append('\n');
	}
}
