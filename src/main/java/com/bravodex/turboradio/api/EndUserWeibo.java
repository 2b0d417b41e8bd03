/*
 * Holds one bound weibo account under the field names that the enduser weibo endpoints send and
 * receive; fromAccount builds one from a profile.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.weibo.basicModel.User;
import com.bravodex.turboradio.weibo.oauth.Weibo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EndUserWeibo {
	public String id;
	public String weibo_user_id;
	public String weibo_name;
	public String weibo_nickname;
	public String weibo_access_token;
	public String expirein_date;
	public String is_default;
	
	public static EndUserWeibo fromAccount(User user){
		EndUserWeibo weibo = new EndUserWeibo();
		weibo.weibo_user_id = user.id;
		weibo.weibo_name = user.name;
		weibo.weibo_nickname = user.screen_name;
		weibo.weibo_access_token = Weibo.getUserInstance().getAccessToken().getToken();
		// Token and expiry come from Weibo.getUserInstance(), not from user, so that instance must
		// already hold an access token. getExpiresIn is treated as epoch milliseconds and
		// formatted as yyyy-MM-dd HH:mm:ss. id and is_default stay null.
		weibo.expirein_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Weibo.getUserInstance().getAccessToken().getExpiresIn()));
		return weibo;
	}
}
