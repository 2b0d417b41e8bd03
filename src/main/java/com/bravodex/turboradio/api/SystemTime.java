/*
 * Server time data taken from the init response's system_time object, with every value held as a
 * String.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class SystemTime  implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * 时间戳
	 */
	public String timestamp;
	
	/**
	 * 时区
	 */
	public String timezone;
	
	/**
	 * 音频延迟
	 */
	public String audio_delay;
}
