package com.branoren.turboradio.common.weibo.basicModel;

/**
 * Plain holder of one account's fields; every value is kept as a string.
 */
public class WeiboAccount {
	public String id;
    public String name;
    public String nickname;
    public String isDefault; //是否默认帐号
 
    public String verified; //认证类型
    public String token; //access token
    public String tokenSecret; //access token secret
    
    public String profile_image_url; //头像地址
 
}
