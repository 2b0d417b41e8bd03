/*
 * Holds the parsed init response; its nested objects start non-null so SystemApi.init can fill
 * them in place.
 */
package com.bravodex.turboradio.api;

public class SystemInit {
	
	public String module_icons;
	/**
	 * 电台相关信息
	 */
	public Channel channel=new Channel();
	
	/**
	 * 开机广告
	 */
	public Splash splash=new Splash();
	
	/**
	 * 服务器时间
	 */
	public SystemTime system_time = new SystemTime();
	
	/**
	 * 版本信息
	 */
	public VersionInfo versionInfo = new VersionInfo();
}
