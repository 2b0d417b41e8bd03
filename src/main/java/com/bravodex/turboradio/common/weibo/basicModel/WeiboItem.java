/*
 * Holds one post as strings, with a nested user and a reposted item, and derives a date, a display
 * source and coordinates from them. created_at is parsed with shared static SimpleDateFormat
 * instances. Coordinates are parsed again from geo each time a getter is called. equals compares
 * ids as strings, while hashCode parses the id as a long.
 */
package com.bravodex.turboradio.common.weibo.basicModel;

import android.content.Context;
import android.text.Html;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeiboItem implements Serializable {
	private static final long serialVersionUID = 1608000492860584608L;
	public String id;
    public String mid;
    public String created_at;
    public String truncated;
    public String in_reply_to_status_id;
    public String in_reply_to_user_id;
    public String in_reply_to_screen_name;
    public String reposts_count;
    public String comments_count;
    public String favorited;
    public String source;
    public String text;
    public String bmiddle_pic;
    public String original_pic;
    public String thumbnail_pic;
    public String geo;
    /**
     * Both stay -1 when geo is null, empty or "null". latitude also stays -1 when geo holds no
     * comma.
     */
    private double latitude=-1; 
    private double longitude=-1;
    public User user=null;
    public WeiboItem retweeted_status;
    /**
     * Parses text of the form "Tue May 31 17:46:55 +0800 2011". Locale.US keeps the English day
     * and month names parseable on any device locale.
     */
    protected static final SimpleDateFormat sdf = new SimpleDateFormat(
	    "EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	protected static final SimpleDateFormat sdf1 = new SimpleDateFormat(
		"HH:mm");
	protected static final SimpleDateFormat sdf2 = new SimpleDateFormat(
	"yyyy-MM-dd");

	// Picks the two numbers out of the geo text: the one before the comma is the latitude, the last one the longitude.
	private void getGeoInfo(String geo) {
	    if(geo!=null && !"".equals(geo) && !"null".equals(geo)){
	        StringBuffer sb=new StringBuffer();
	        // For "30.5,114.2" the comma sets latitude to 30.5 and clears the buffer, and after
	        // the loop longitude becomes 114.2.
	        for(char c:geo.toCharArray()){
	            // Keeps only '-', '.', '/' and the digits 0-9; every other character is
	            // dropped.
	            if(c>='-' && c<':')
	                sb.append(c);
	            if(c==','&&sb.length()>0){
	                latitude=Double.parseDouble(sb.toString());
	                sb.delete(0, sb.length());
	            }
	        }
	        // The number after the last comma becomes the longitude. If nothing is left in the
	        // buffer, parsing the empty string throws NumberFormatException.
	        longitude=Double.parseDouble(sb.toString());
	    }
	}
	
	/**
	 * A ParseException is swallowed, so callers get null for text that does not match sdf.
	 */
	public Date getDate(Context context){
		Date date=null;
		try {
			date = sdf.parse(created_at);
		} catch (ParseException e) {
		};
		return date;
	}
	/**
	 * Gives the date as yyyy-MM-dd, for example 2011-05-31, or an empty string when created_at
	 * does not parse.
	 */
	public String formatDate(Context context){
		Date date=getDate(context);
		if(date==null)
			return "";
		else 
			return sdf2.format(date);
	}
	/**
	 * msg is a format pattern whose %s receives the source markup. Html.fromHtml then strips the
	 * tags and leaves only their text.
	 */
	public String formatSource(String msg){
		return Html.fromHtml(String.format(msg, source)).toString();
	}
	/**
	 * Each call parses geo again, so both getters follow the current geo string.
	 */
	public double getLatitude() {
		getGeoInfo(geo);
		return latitude;
	}

	public double getLongitude() {
		getGeoInfo(geo);
		return longitude;
	}

	public User getUser() {
		return user;
	}

	public WeiboItem getRetweeted_status() {
		return retweeted_status;
	}

	public String getMid() {
		return mid;
	}
	
	
	@Override
	public int hashCode() {
		// A null or non-numeric id throws NumberFormatException. The high and low 32 bits are
		// folded together the same way Long.hashCode does it.
		long value = Long.parseLong(id);
		return (int) (value ^ (value >>> 32));
	}
	@Override
	public boolean equals(Object obj) {
		if(obj==null)
			return false;
		else if(this == obj)
			return true;
		else if(obj instanceof WeiboItem && (this.id == null ? ((WeiboItem)obj).id == null : this.id.equals(((WeiboItem)obj).id))){
			return true;
		};
			return false;
	}
    
    
}
