/*
 * Describes an event as mapped from server JSON and derives display values from it: a place line,
 * a shortened award list and a countdown to the end time. Equality and hashing use only id. The
 * countdown adds the time elapsed since Global.firstTime to the server time held in
 * Global.systemInit, so Global.systemInit must be loaded first. getListTime needs sdtime1 to be
 * assigned elsewhere, because this class never sets it.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.JSONUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class Event implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String content ;
	public String start_time ;
	public String end_time;
	public String place ;
	public String lon;
	public String lat;
	public String signup_number;
	public String status;
	public String city; 
	public String is_signin;
	public String awards;
	public List<Award> awardList;
	public String lot_status;
	public String signup_distance_range;
	
	public static class Award{
		public String winner_num;
		public String award;
		public String award_amount;
	}
	
	
	/**
	 * Possible values of status.
	 */
	public static final String STATUS_NOTSTATRT = "0";
	public static final String STATUS_STARTED = "1";
	public static final String STATUS_FINISHED = "-1";
	public static final  String TRUE="true";
	/**
	 * Server format of start_time and end_time.
	 */
	static DateFormat sdtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static DateFormat sdtime1;
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Event)) {
			return false;
		}
		Event other = (Event) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	public String getPlace() {
		// A null city or place counts as empty text, so a missing part never shows as "null".
		return (city != null?city:"")+(place !=null?place:"");
	}
	
	/**
	 * Parses the awards JSON text only once. Any error is swallowed, leaving the list empty or
	 * partly filled, and parsing is not retried because awardList is no longer null.
	 */
	protected void initAwards(){
		if(awardList==null){
			awardList = new ArrayList<Event.Award>();
			
			try{
				JSONArray jsonArray = new JSONArray(awards);
				for(int i=0;i<jsonArray.length();i++){
					Award award = new Award();
					JSONUtil.JSONToObject(jsonArray.getJSONObject(i),award);
					awardList.add(award);
				}
			}catch(Throwable e){
				
			}
		}
	}
	
	public String getAwards(String format){
		initAwards();
		String rs="";
		// Joins up to the first five award names with commas. With more than five, the joined text
		// is the single argument of format, so seven awards with "%s..." give "A,B,C,D,E...";
		// exactly five come back unformatted.
		for(int i=0;i<awardList.size()&&i<=4;i++){
			if(i>0) rs+=",";
			rs+=awardList.get(i).award;
		}
		if(awardList.size()>5){
			rs = String.format(format,rs);
		}
		return rs;
	}
	public String getWardsAmount(){
		return lot_status;
	}
	public String getListTime() {
		try {
			return sdtime1.format(sdtime.parse(start_time));
		} catch (ParseException e) {
			// An unparseable start_time is returned as received.
			return start_time;
		}
	}
	/**
	 * Returns {hours tens, hours units, minutes tens, minutes units}, or all zeros when end_time
	 * is unparseable or already past.
	 */
	public int[] getFinishTimes(){
		if(Global.firstTime == -1)
		{
			// The first call anchors local elapsed time, so the server timestamp is taken as
			// current at that moment.
			Global.firstTime = System.currentTimeMillis();
		}
		Long time = 0L;
		time = System.currentTimeMillis() - Global.firstTime;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(Global.systemInit.system_time.timestamp) + time);
		Date now =c.getTime();
		Date finishTime;
		try {
			finishTime = sdtime.parse(end_time);
		} catch (Exception e) {
			return new int[]{0,0,0,0};
		}
		long t = finishTime.getTime() - now.getTime();
		if(t<=0){
			return new int[]{0,0,0,0};
		}
		t = t/1000/60;
		// Adds one to the whole minutes left: 90 min 30 s (5,430,000 ms) becomes 91 and gives
		// {0,1,3,1}, shown as 01:31.
		t+=1;
		// 6000 minutes is 100 hours, more than two hour digits can hold, so the display is capped
		// at 99:59.
		if(t >= 6000)
		{
			return new int[]{9,9,5,9};
		}
		long m = t %60;
		long minutes_ge = m %10;
		long minutes_shi = (m %100)/10;
		t = t /60;
		long hours_ge = t %10;
		long hours_shi = (t %100)/10;
		return new int[]{(int)hours_shi,(int)hours_ge,(int)minutes_shi,(int)minutes_ge};
	}
}
