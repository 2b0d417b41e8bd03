/*
 * Reports a Weibo message id to the server through ApiUtil and reads back a boolean "result" from
 * the JSON response.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;

import org.json.JSONObject;

public abstract class InternativeApi {
	final static String WEIBO_RECORD = "internative/weibo_record.json";
	/**
	 * Returns false whenever the call fails, the response cannot be parsed, or the "result" key is
	 * missing. The error is printed and never thrown, so false does not tell a refusal apart from
	 * a failure.
	 */
	public static boolean weiboRecord(String id)
	{
		boolean result = false;
		try {
			String value = ApiUtil.Api.execute(WEIBO_RECORD,
					new String[] { "weibo_msg_id" },
					new String[] { id });
			result = new JSONObject(value).getBoolean("result");
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
}
