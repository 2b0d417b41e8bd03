package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.Global;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A radio program
 *
 */
public class Program implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Time format
	 */
	final static SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
	public String id;
	/**
	 * Program name
	 */
	public String name;
	/**
	 * Anchor list
	 */
	public List<Host> host;
	/**
	 * The start time
	 */
	public String start_time;
	/**
	 * End time
	 */
	public String end_time;
	/**
	 * Description
	 */
	public String description;
	/**
	 * A host of the program
	 *
	 */
	public static class Host implements Serializable {
		/**
		 * ID
		 */
		public String id;
		/**
		 * The name
		 */
		public String name;

	}
	
	/**
	 * Host names joined by commas
	 * @return
	 */
	public String getHostDesc(){
		// Null hosts and null or empty names are skipped, and commas go only between kept names.
		// For example, names A, "", B give "A,B", and no hosts gives an empty string.
		StringBuilder sb=new StringBuilder();
		if(host!=null){
			for(int i=0;i< host.size();i++){
				Host h=host.get(i);
				if(h!=null&&h.name!=null&&!"".equals(h.name)){
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append(h.name);
				}
			}
		}
		return sb.toString();
	}
	

	/**
	 * Converts a server time of day to local time
	 * @param t
	 * @return
	 */
	public static String getLocalTime(String t){
		String s="";
		try {
			TimeZone tzServer=Global.getServerTimezone();
			TimeZone tzLocal=TimeZone.getDefault();
			// Millisecond shift from server to local time. The local DST amount is added only while DST is in effect,
			// while the server side uses its raw offset only. For example, server UTC+8 and local
			// UTC+9 without DST give 3600000, so "08:00" becomes "09:00".
			int n=tzLocal.getRawOffset()+(tzLocal.inDaylightTime(new Date())?tzLocal.getDSTSavings():0)-tzServer.getRawOffset();
			// Only hours and minutes are parsed, so the shift wraps past midnight, e.g. "23:30"
			// plus one hour gives "00:30". Unparseable input yields an empty string.
			s=sdf.format(new Date(sdf.parse(t).getTime()+n));
		} catch (ParseException e) {
		}
		return s;
	}
	
	/**
	 * hash code
	 */
	@Override
	public int hashCode() {
		// Hash and equality use only id, so Programs with the same id are equal whatever their
		// times. Two null ids also count as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Equality judgment
	 */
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
