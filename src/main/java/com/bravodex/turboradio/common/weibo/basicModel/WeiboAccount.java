/*
 * Plain holder for an account's profile image, names, id, flags and token pair, all stored as
 * strings.
 */
package com.bravodex.turboradio.common.weibo.basicModel;

public class WeiboAccount {
	public String profile_image_url;
	public String nickname;
	public String token;
	public String tokenSecret;
	public String verified;
	public String isDefault;
	public String name;
	public String id;
}
