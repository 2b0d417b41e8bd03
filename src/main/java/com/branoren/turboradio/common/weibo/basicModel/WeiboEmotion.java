/*
 * Holds one emotion's public fields and lazily derives a relative image path from the phrase's
 * hash, caching it in localPath.
 */
package com.branoren.turboradio.common.weibo.basicModel;

import com.branoren.turboradio.common.FileUtils;

public class WeiboEmotion {

	public String phrase;
	public String type;
	public String url;
	public String hot;
	public String category;
	public String icon;
	public String order_number;
	
	protected String localPath;
	public static final String EMOTION_PATH = "weibo/emotion/";
	public static final String EMOTION_SD_PATH = FileUtils.sdCardRoot + "turboradio/" + EMOTION_PATH;
	
	/**
	 * phrase must be non-null on the first call; a phrase hashing to 12 gives "weibo/emotion/12",
	 * and later calls return the cached value.
	 */
	public String getLocalImg() {
		if(localPath == null) {
			localPath = EMOTION_PATH + phrase.hashCode();
		}
		return localPath;
	}
}
