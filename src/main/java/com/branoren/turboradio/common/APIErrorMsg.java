/*
 * Holds one error entry parsed from a tab-separated line of code, English text and Chinese text;
 * fewer than three fields makes the constructor throw ArrayIndexOutOfBoundsException, and getMsg
 * returns the Chinese text whenever the default locale's language is zh.
 */
package com.branoren.turboradio.common;

import java.io.Serializable;
import java.util.Locale;

public class APIErrorMsg implements Serializable {

	protected String code;
	protected String msg_en;
	protected String msg_cn;
 
	public APIErrorMsg(String msg) {
		String[] items = msg.split("\t");
		code = items[0];
		msg_en = items[1];
		msg_cn = items[2];
	}

	public String getCode() {
		return code;
	}

	public String getMsg_cn() {
		return msg_cn;
	}

	public String getMsg_en() {
		return msg_en;
	}

	public String getMsg() {
		return Locale.SIMPLIFIED_CHINESE.getLanguage().equals(
				Locale.getDefault().getLanguage()) ? msg_cn : msg_en;
	}

}
