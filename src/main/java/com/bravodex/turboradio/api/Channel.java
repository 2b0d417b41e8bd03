/*
 * Plain holder for a channel's display details, stream URL and API credentials. The credential and
 * token fields start as empty strings rather than null.
 */
package com.bravodex.turboradio.api;

public class Channel {

	public String name;
	public String description;
	public String hotline;
	public String weibo_nickname;
	public String audio_url;
	public String api_ip;
	public String app_key = "";
	public String app_secret = "";
	public String channel_token = "";
	public String channel_token_secret = "";
	public String channel_access_token = "";
	public String expirein_date = "";
	public String callback_url = "";
}
