/*
 * Holds one message as parsed from JSON and turns its raw type code, timestamp and read flag into
 * display values.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Msn implements Serializable{

	private static final long serialVersionUID = 1L;

	// date format
	static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * getDate parses created_at with sdf and formats it with sdf1, which drops the seconds and
	 * uses slashes.
	 */
	static SimpleDateFormat sdf1=new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	// message type code to its display string resource
	static Map<String,Integer> TYPES=new HashMap<String,Integer>();
	
	static{
		TYPES.put("0",R.string.msn_type_0);
		TYPES.put("1",R.string.msn_type_1);
		TYPES.put("2",R.string.msn_type_2);
		TYPES.put("3",R.string.msn_type_3);
	}
	
	public String id;
	public String title;
	public String msg;
	public String type;
	public String isread;
	public String created_at;
	
	public int getType(){
		// An unknown or null type code falls back to the msn_type_0 string resource.
		return TYPES.containsKey(type)?TYPES.get(type):R.string.msn_type_0;
	}
	public String getDate(){
		String result="";
		try {
			// If created_at does not parse, the exception is swallowed and getDate returns an
			// empty string.
			result=sdf1.format(sdf.parse(created_at));
		} catch (ParseException e) {
		}
		return result;
	}
	public boolean isRead(){
		// Only the exact text "1" counts as read; null or any other value means unread.
		return "1".equals(isread);
	}

}
