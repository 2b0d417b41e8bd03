package com.bravodex.turboradio.api;

/**
 * Filled by SystemApi.feekback. Both fields stay null when the response cannot be parsed.
 */
public class SystemFeekback {
	/**
	 * 反馈结果
	 */
	public String result;
	
	/**
	 * 文本内容
	 */
	public String content;
}
