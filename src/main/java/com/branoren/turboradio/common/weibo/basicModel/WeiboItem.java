package com.branoren.turboradio.common.weibo.basicModel;

import android.content.Context;
import android.text.Html;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 微博消息
 */
public class WeiboItem implements Serializable {

	private static final long serialVersionUID = 1608000492860584608L;

	protected static final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	protected static final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm"); 
	protected static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	
	public String id;          			//微博ID
	public String text;         		//String  微博内容
	public String source;   			//String  微博来源
	public String created_at;   		//String  微博创建时间
	public String mid;               	//String  微博MID
	public String in_reply_to_status_id;//String 微博ID
	public String in_reply_to_user_id;	//String 用户ID
	public String in_reply_to_screen_name;//名称

	public String thumbnail_pic;
	public String bmiddle_pic;
	public String original_pic;
	
	public WeiboItem retweeted_status; //转发的博文
	
	public String reposts_count;    	//Int 转发数
	public String comments_count;     	//Int 评论数
	
	public String geo = null;                	//地理信息字段
	
	/**
	 * Both stay -1 when geo is null, empty or the text "null".
	 */
	private double latitude = -1;
	private double longitude = -1;
			
	/**
	 * Keeps only characters with codes 45 to 57 ('-', '.', '/', '0'-'9'). The text before the comma
	 * becomes latitude and the rest longitude. For example, "[39.9, 116.4]" gives 39.9 and 116.4.
	 */
	private void getGeoInfo(String geo) {
		//格式: [纬度, 经度]
		if(geo == null || "".equals(geo) || "null".equals(geo)) {
			return;
		}
		final StringBuffer value = new StringBuffer();
		for(char c : geo.toCharArray()) {
			if((c > 44 && c < 58)) {
				value.append(c);
			}
			if(c == ',' && value.length() > 0) {
				latitude = Double.parseDouble(value.toString());
				value.delete(0, value.length());
			}
		}
		longitude = Double.parseDouble(value.toString());
	}
	
	
	public String favorited;       	//是否已收藏，true：是，false：否
	public String truncated;         //boolean  是否被截断，true：是，false：否
	public User   user              = null;               //自定义Field
	
	/**
	 * created_at is parsed in the US-locale format, e.g. "Tue May 31 17:46:55 +0800 2011"; null
	 * when it does not match.
	 */
	public Date getDate(Context context){
		try {
			return sdf.parse(created_at);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Empty string when the date cannot be parsed, otherwise yyyy-MM-dd.
	 */
	public String formatDate(Context context) {
		Date sourceTime = getDate(context);
		return sourceTime == null ? "" : sdf2.format(sourceTime);
	}
	
	
	public String formatSource(String sourceFmt) {
		// sourceFmt must hold one %s for the raw source; markup in the result is reduced to plain
		// text.
		return Html.fromHtml(String.format(sourceFmt, this.source)).toString();
	}
	
	/**
	 * Re-parses geo on every call, so a changed geo is picked up.
	 */
	public double getLatitude() {
		getGeoInfo(geo);
		return latitude;
	}

	public double getLongitude() {
		getGeoInfo(geo);
		return longitude;
	}
	
	public User getUser(){
		return user;
	}
	
	public WeiboItem getRetweeted_status(){
		return retweeted_status;
	}
	
	public String getMid(){
		return this.mid;
	}
    

	@Override
	public int hashCode() {
		// id must be decimal text of a long; items equal by id then share a hash.
		long value = Long.parseLong(id);
		return (int) (value ^ (value >>> 32));
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		if(this == o) return true;
		if(o instanceof WeiboItem) {
			String otherId = ((WeiboItem)o).id;
			// Equality depends on id alone; two null ids count as equal.
			return this.id == null ? otherId == null : this.id.equals(otherId);
		}
		return false;
	}
    
}
