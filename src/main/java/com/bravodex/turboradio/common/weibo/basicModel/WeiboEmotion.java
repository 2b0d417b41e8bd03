/*
 * Data holder for one emotion entry, whose getLocalImg builds a relative image path from
 * EMOTION_PATH plus the phrase's hash code on first use and caches it.
 */
package com.bravodex.turboradio.common.weibo.basicModel;

import com.bravodex.turboradio.common.FileUtils;

public class WeiboEmotion {
	public static final String EMOTION_PATH="weibo/emotion/";
	public static final String EMOTION_SD_PATH=FileUtils.sdCardRoot+"turboradio/weibo/emotion/";
	public String category;
	public String hot;
	public String icon;
	public String phrase;
	public String type;
	public String url;
	public String order_number;
	protected String localPath;
	
	/**
	 * The first result is kept in localPath. A null phrase throws NullPointerException, and two
	 * phrases with equal hash codes get the same path.
	 */
	public String getLocalImg() {
		if(localPath==null){
			localPath=EMOTION_PATH+phrase.hashCode();
		}
		return localPath;
	}
	
	
}
