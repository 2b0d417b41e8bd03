/*
 * Serializable holder for the "system_time" values read by SystemApi.init, all kept as strings.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class SystemTime implements Serializable{
	private static final long serialVersionUID = 1L;
	public String timezone;
	public String audio_delay;
	public String timestamp;
}
