/*
 * Holds one Weibo account bound to the user, as string fields that bindWeibo sends and
 * getWeiboList reads back. fromAccount builds one from a User plus the access token currently held
 * by Weibo.getUserInstance(). It reads the token's getExpiresIn value as milliseconds since the
 * epoch and turns it into yyyy-MM-dd HH:mm:ss text.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.weibo.basicModel.User;
import com.branoren.turboradio.weibo.oauth.Weibo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户微博信息
 *
 */
public class EndUserWeibo {
	public String id ;
	public String weibo_user_id;
	public String weibo_name;
	public String weibo_nickname;
	public String weibo_access_token;
	public String expirein_date;
	public String is_default;
	
	public static EndUserWeibo fromAccount(User account){
		EndUserWeibo weibo = new EndUserWeibo();
		weibo.weibo_user_id = account.id ;
		weibo.weibo_name = account.name ;
		weibo.weibo_nickname = account.screen_name ;
		weibo.weibo_access_token = Weibo.getUserInstance().getAccessToken().getToken();
		weibo.expirein_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Weibo.getUserInstance().getAccessToken().getExpiresIn()));
		return weibo ;
	}
}
