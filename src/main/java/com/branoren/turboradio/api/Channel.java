/*
 * Plain holder for a broadcast channel's descriptive fields, API address and app and channel
 * credentials; credential and date fields start empty rather than null.
 */
package com.branoren.turboradio.api;

public class Channel {
	public String name;
	public String description;
	public String hotline;
	public String api_ip;
	public String app_key="";
	public String app_secret="";
	public String channel_token = "";
	public String channel_token_secret = "";
	public String channel_access_token = "";
	public String expirein_date = "";
	public String callback_url = "";
	public String audio_url;
	public String weibo_nickname;
}
