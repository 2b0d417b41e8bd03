// Stand-in for com.unionpay.upomp.bypay.util.UPOMP of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.util;

/**
 * The plug-in's entry. The stand-in pays nothing: the only result its pay screen gives is
 * "left without paying" (see activity.PayActivity).
 */
public class UPOMP {

	/**
	 * The result XML of the last payment, null when there is none.
	 */
	private static String payResult = null;

	/**
	 * Nothing to set up here.
	 */
	public static void init() {
	}

	/**
	 * The result XML of the last payment, or null when there is none; cleared once read.
	 */
	public static String getPayResult() {
		String result = payResult;
		payResult = null;
		return result;
	}

	/**
	 * The pay screen of the order merchantOrderId was left without paying.
	 */
	public static void setQuitResult(String merchantOrderId) {
		payResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp><merchantOrderId>" + merchantOrderId
				+ "</merchantOrderId><respCode>0001</respCode><respDesc>中途退出</respDesc></upomp>";
	}
}
