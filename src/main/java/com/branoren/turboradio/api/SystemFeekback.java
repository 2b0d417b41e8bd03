package com.branoren.turboradio.api;

/**
 * Result of SystemApi.feekback; both fields stay null when the response can't be parsed.
 */
public class SystemFeekback {
	public String content;
	public String result;
}
