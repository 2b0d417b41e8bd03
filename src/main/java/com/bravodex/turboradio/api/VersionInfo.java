/*
 * Version data filled by SystemApi.versionInfo and, from version_info, by SystemApi.init.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class VersionInfo implements Serializable{
	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 标题内容
	 */
	public String content;
	
	/**
	 * 版本号
	 */
	public String version;
	
	
	/**
	 * 下载地址网址
	 */
	public String download_url;
}
