package com.bravodex.turboradio.api;

/**
 * Filled by SystemApi.feekback.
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
