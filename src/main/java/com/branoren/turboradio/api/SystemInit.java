/*
 * Aggregate of the init response; the constructor creates each of the four nested objects so
 * SystemApi.init can fill them in place.
 */
package com.branoren.turboradio.api;

public class SystemInit {
	public Channel channel;
	public Splash splash;
	public SystemTime system_time;
	public VersionInfo versionInfo;
	public String module_icons;
	public SystemInit(){
		channel = new Channel();
		splash = new Splash();
		system_time = new SystemTime();
		versionInfo = new VersionInfo();
	}
}
