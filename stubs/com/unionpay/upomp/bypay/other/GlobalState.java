// Stand-in for com.unionpay.upomp.bypay.other.GlobalState of the UnionPay UPOMP payment plug-in (not served by any registry).
package com.unionpay.upomp.bypay.other;

import android.app.Activity;

/**
 * The plug-in's shared state, read and set by its helpers.
 */
public class GlobalState {

	/**
	 * A message to show once the open dialog is closed.
	 */
	public static boolean confirmPending = false;
	public static String confirmTitle = null;
	public static String confirmMessage = null;

	/**
	 * HttpPostTask sets it to 0 when a request fails.
	 */
	public static int networkError = 1;
	public static int connectTimeout = 30000;
	/**
	 * "" while there is no session.
	 */
	public static String sessionId = "";
	/**
	 * The body of the last reply that HttpPostTask kept; it reads a reply only while this is null.
	 */
	public static String responseBody = null;
	/**
	 * HttpPostTask keeps a reply's body only for a request made with this expected value.
	 */
	public static String successCode = "0000";

	/**
	 * Set when the user goes back to the caller, which is started with returnAction and returnXml.
	 */
	public static boolean returnRequested = false;
	public static String returnAction = "";
	public static String returnXml = null;
	/**
	 * The plug-in screen on top.
	 */
	public static Activity currentActivity = null;

	/**
	 * The year picked in the year menu of AddCardActivity.
	 */
	public static int selectedYearItem = 0;
	public static String selectedYear = "";
}
