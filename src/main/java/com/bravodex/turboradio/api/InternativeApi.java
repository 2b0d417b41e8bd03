package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;

import org.json.JSONObject;

public abstract class InternativeApi {
	static final String WEIBO_RECORD = "internative/weibo_record.json";
	//Records a Weibo message id on the server; false on any failure
	public static boolean weiboRecord(String id){
		boolean res=false;
		try {
			String json = ApiUtil.Api.execute(
					WEIBO_RECORD,
					new String[]{"weibo_msg_id"},
					new String[]{id});
			// A reply without a boolean "result" key throws, and the catch below then leaves res
			// false.
			JSONObject jsonObj = new JSONObject(json);
			res=jsonObj.getBoolean("result");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
