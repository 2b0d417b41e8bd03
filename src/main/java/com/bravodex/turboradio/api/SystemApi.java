/*
 * Static calls to the app's own server, each returning a parsed result object. init() fetches
 * system/init.json, parses the top-level object and its channel, splash, system_time and
 * version_info sub-objects into one SystemInit, turns the channel's api_ip into a base URL stored
 * in ApiUtil.Api.RADIO_API, and publishes the results through Global fields. showChannels() goes
 * through executeRadio, while versionInfo() and feekback() parse a single object. Parse failures
 * in every method are rethrown as TRException.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统相关接口
 * 
 */
public abstract class SystemApi {
	/**
	 * 系统初始化接口
	 */
	public static final String SYSTEM_INIT = "system/init.json";

	/**
	 * 系统获取频道 id 和名字接口
	 */
	public static final String CHANNEL_SHOW = "channels/show.json";

	/**
	 * 系统获取版本信息接口
	 */
	public static final String SYSTEM_VERSION = "system/version.json";

	/**
	 * 意见反馈
	 */
	public static final String SYSTEM_FEEKBACK = "system/feedback.json";

	/**
	 * 获取系统初始化接口
	 */
	public static SystemInit init() throws TRException {
		// Called outside the try, so whatever execute throws reaches the caller unwrapped.
		String content = ApiUtil.Api.execute(SYSTEM_INIT,null, null);
		JSONObject json;
		try {
			json = new JSONObject(content);
			// org.json getJSONObject throws if a key is absent, so a response missing any of these
			// four objects fails the whole call.
			JSONObject channel = json.getJSONObject("channel");
			JSONObject splash = json.getJSONObject("splash");
			JSONObject system_time = json.getJSONObject("system_time");
			JSONObject version_info = json.getJSONObject("version_info");
			SystemInit rs = new SystemInit();
			// Filling the top-level fields is separate from filling the nested objects, which are
			// handed over one by one to the instances SystemInit already created.
			JSONUtil.JSONToObject(json, rs);
			JSONUtil.JSONToObject(channel, rs.channel);
			JSONUtil.JSONToObject(splash, rs.splash);
			JSONUtil.JSONToObject(system_time, rs.system_time);
			// The JSON key version_info is paired by hand with the field versionInfo, whose name
			// differs.
			JSONUtil.JSONToObject(version_info, rs.versionInfo);
			String radioApi = rs.channel.api_ip;
			if(!radioApi.startsWith("http")) radioApi = "http://" + radioApi;
			if(!radioApi.endsWith("/")) radioApi += "/";
			//全局遍历存储数据
			Global.channel=rs.channel;
			Global.versionInfo=rs.versionInfo;
			//保存API接口
			ApiUtil.Api.RADIO_API = radioApi;
			Global.systemInit=rs;
			Global.module_icons=rs.module_icons;
			return rs;
		} catch (Exception e) {
			throw new TRException(e);
		}
	}

	/**
	 * 获取频道列表接口
	 */
	public static Channel showChannels() throws TRException {
		String content = ApiUtil.Api.executeRadio(CHANNEL_SHOW,null, null);
		try {
			// Unlike init(), the whole response is mapped straight onto a Channel by class.
			return (Channel)JSONUtil.toObject(content, Channel.class);
		} catch (Exception e) {
			throw new TRException(e);
		}
	}
	
	/**
	 * 获取系统版本接口
	 */
	public static VersionInfo versionInfo() throws TRException{
		String content = ApiUtil.Api.execute(SYSTEM_VERSION, null, null);
		VersionInfo versionInfo = new VersionInfo();
		JSONObject jsonObject;
		try {
			// Parse errors here are rethrown as TRException, so the caller gets no empty
			// VersionInfo. Errors from execute above are not caught.
			jsonObject = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObject, versionInfo);
		} catch (JSONException e) {
			throw new TRException(e);
		}catch (Exception e) {
			throw new TRException(e);
		}
		return versionInfo;
	}
	
	/**
	 * 意见反馈
	 */
	public static SystemFeekback feekback(String[] paramsKey,String[] paramsValue) throws TRException{
		// paramsKey and paramsValue are passed through unchanged as the request parameters.
		String content = ApiUtil.Api.execute(SYSTEM_FEEKBACK, paramsKey, paramsValue);
		SystemFeekback feedback = new SystemFeekback();
		JSONObject jsonObject;
		try {
			// As in versionInfo(), parse errors are rethrown as TRException instead of yielding
			// an empty result.
			jsonObject = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObject, feedback);
		} catch (JSONException e) {
			throw new TRException(e);
		}catch (Exception e) {
			throw new TRException(e);
		}
		return feedback;
	}
}
