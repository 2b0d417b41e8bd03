/*
 * Models one radio program with its hosts as a nested list. getHostDesc joins host names for
 * display, and getLocalTime shifts a server "HH:mm" time into the device's zone. Equality and
 * hashing rest on id alone.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.Global;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Program implements Serializable {
	private static final long serialVersionUID = 1L;
	public static class Host implements Serializable {
		public String name;
		public String id;
	}
	/**
	 * Parses and formats only hours and minutes in the default zone, so the date is dropped and
	 * shifted times wrap past midnight: "23:30" plus one hour formats as "00:30".
	 */
	final static SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
	public String id;
	public String name;
	public String start_time;
	public String end_time;
	public String description;
	public List<Host> host;
	/**
	 * Skips null hosts and null or empty names, and puts commas only between the names it keeps.
	 * Hosts A, null, "" and B give "A,B"; a null or empty list gives "".
	 */
	public String getHostDesc(){
		StringBuilder stb=new StringBuilder();
		if(host!=null)
		for(int i=0;i<host.size();i++){
			Host h=host.get(i);
			if(h!=null && h.name!=null && !"".equals(h.name)){
				if(stb.length()>0)stb.append(",");
				stb.append(h.name);
			}
		}
		return stb.toString();
	}
	/**
	 * Returns "" when sdf.parse throws ParseException. Parsing and formatting both use the default
	 * zone, so only n moves the time.
	 */
	public static String getLocalTime(String t){
		String s="";
		try {
			TimeZone tzServer=Global.getServerTimezone();
			TimeZone tzLocal=TimeZone.getDefault();
			// n is the device raw offset plus its DST savings when in effect now, minus the server raw offset. With
			// the server at UTC+8 and the device at UTC+9 with no DST, n = 3600000 ms, so "10:00"
			// becomes "11:00".
			int n=tzLocal.getOffset(System.currentTimeMillis())-tzServer.getRawOffset();
			s=sdf.format(new Date(sdf.parse(t).getTime()+n));
		} catch (ParseException e) {
		}
		return s;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Program))
			return false;
		Program other = (Program) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
