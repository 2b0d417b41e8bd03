/*
 * Wraps the system-level server calls: initialisation, channel details, version info and feedback.
 * init parses the init response into a SystemInit and builds a base URL from the channel's api_ip.
 * It stores that URL in ApiUtil.Api.RADIO_API and places the channel, version info, whole result
 * and module icons in Global fields. showChannels calls executeRadio, while the other calls use
 * execute. Each call converts parse errors into TRException.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SystemApi {

	/**
	 * 系统初始化
	 */
	public static final String SYSTEM_INIT = "system/init.json";
	/**
	 * 获取Channel具体信息
	 */
	public static final String CHANNEL_SHOW = "channels/show.json";
	/**
	 * 获取版本信息
	 */
	public static final String SYSTEM_VERSION = "system/version.json";

	/**
	 * 反馈
	 */
	public static final String SYSTEM_FEEKBACK = "system/feedback.json";

	/**
	 * 系统初始化
	 * 
	 * @throws TRException
	 */
	public static SystemInit init() throws TRException {
		String content = ApiUtil.Api.execute(SYSTEM_INIT, null, null);
		try {
			JSONObject jsonObj = new JSONObject(content);
			// getJSONObject throws if any of these four keys is missing or is not an object, so
			// init fails as a whole instead of returning a partial result.
			JSONObject channel = jsonObj.getJSONObject("channel");
			JSONObject splash = jsonObj.getJSONObject("splash");
			JSONObject system_time = jsonObj.getJSONObject("system_time");
			JSONObject version_info = jsonObj.getJSONObject("version_info");
			SystemInit rs = new SystemInit();
			JSONUtil.JSONToObject(jsonObj, rs);
			// Each nested JSON object is handed to JSONToObject along with the instance the
			// SystemInit constructor already created for it.
			JSONUtil.JSONToObject(channel, rs.channel);
			JSONUtil.JSONToObject(splash, rs.splash);
			JSONUtil.JSONToObject(system_time, rs.system_time);
			JSONUtil.JSONToObject(version_info, rs.versionInfo);
			String radioApi = rs.channel.api_ip;
			if (!radioApi.startsWith("http")) {
				radioApi = "http://" + radioApi;
			}
			if (radioApi.endsWith("/") == false) {
				radioApi = radioApi + "/";
			}
			// Global and RADIO_API are assigned only after every parse step has succeeded, so a
			// failure leaves their previous values in place.
			Global.channel = rs.channel;
			Global.versionInfo = rs.versionInfo;
			ApiUtil.Api.RADIO_API = radioApi;
			Global.systemInit=rs;
			Global.module_icons=rs.module_icons;
			return rs;
		} catch (Exception ex) {
			throw new TRException(ex);
		}
	}

	/**
	 * 获取Channel具体信息
	 * 
	 * @throws TRException
	 */
	public static Channel showChannels() throws TRException {
		// The response body is mapped straight to a Channel by JSONUtil.toObject, with no nested
		// keys to unwrap.
		String content = ApiUtil.Api.executeRadio(CHANNEL_SHOW, null, null);
		try {
			return (Channel) JSONUtil.toObject(content, Channel.class);
		} catch (Exception ex) {
			throw new TRException(ex);
		}
	}
	/**
	 * 获取系统版本信息
	 * 
	 * @throws TRException
	 */
	public static VersionInfo versionInfo() throws TRException {
		// As in init(), parse failures are rethrown as TRException.
		String content = ApiUtil.Api.execute(SYSTEM_VERSION, null, null);
		VersionInfo versionInfo=new VersionInfo();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObject, versionInfo);
		} catch (JSONException e) {
			throw new TRException(e);
		}catch (Exception e) {
			throw new TRException(e);
		}
		return versionInfo;
	}
	/**
	 * 反馈
	 * 
	 * @throws TRException
	 */
	public static SystemFeekback feekback(String[] paramsKey,String[] paramsValue) throws TRException {
		// paramsKey and paramsValue are handed to execute unchanged. A parse failure is rethrown as
		// TRException.
		String content = ApiUtil.Api.execute(SYSTEM_FEEKBACK, paramsKey, paramsValue);
		SystemFeekback feedback=new SystemFeekback();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObject, feedback);
		} catch (JSONException e) {
			throw new TRException(e);
		}catch (Exception e) {
			throw new TRException(e);
		}
		return feedback;
	}
}
