/*
 * Holds login state in static fields plus session data fields, and converts text to and from an
 * encrypted Base64 form.
 */
package com.branoren.turboradio.common;

import android.util.Base64;

public class UserSession {
	public static boolean isAutoLogin = false;
	public static boolean isSavePwd  = false;
	
	public String result;
	public int session_expires;
	public String session;
	public String username;
	public String real_name;
	public String mobile;

	public static String sessionId = "";
	public static String userid = "";
	public static String password = "";

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserSession [").append(sessionId).append(",").append(userid).append(",").append(password).append("]");
		return sb.toString();
	}
	
	/**
	 * The UTF-8 bytes go through AESUtil.encrypt with a fixed key and are then Base64-encoded with
	 * DEFAULT flags, which wrap lines; any failure returns null.
	 */
	public static String encrypt(String text) {
		String s = null;
		try {
			byte[] b = AESUtil.encrypt("tuboradioKey", text.getBytes("UTF-8"));
			s = new String(Base64.encode(b, Base64.DEFAULT));
		} catch(Exception e) {
			
		}
		return s;
	}
	
	public static String decrypt(String text) {
		String s = null;
		try {
			byte[] b = Base64.decode(text.getBytes(), Base64.DEFAULT);
			b = AESUtil.decrypt("tuboradioKey",  b);
			// Example: the bytes for abc followed by 0, 0 decode to abc, and output made only of
			// such bytes decodes to an empty string; any failure returns null.
			int index = b.length -1;
			// strip trailing NUL and tab padding bytes
			while (true) {
				if (index < 0 || !(b[index] == 0 || b[index] == 9)) break;
				index--;
			}
			s = new String(b, 0, index+1, "UTF-8");
		} catch(Exception e) {
			
		}
		return s;
	}
}
