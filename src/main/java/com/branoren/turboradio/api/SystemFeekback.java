package com.branoren.turboradio.api;

/**
 * Result of SystemApi.feekback.
 */
public class SystemFeekback {
	public String content;
	public String result;
}
