/*
 * Holds one event as mapped from server JSON, with string fields plus helpers that format them for
 * display. Two events are equal exactly when their ids are equal, and hashCode follows the same
 * rule. The awards text is parsed lazily into awardList on first use. getListTime reformats
 * start_time with the shared sdtime1 format. getFinishTimes estimates server time from Global's
 * stored timestamp and returns the time left as four display digits.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.JSONUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TRUE = "true";
	public static final String STATUS_STARTED = "1" ;//活动已开始
	public static final String STATUS_NOTSTATRT = "0" ;//活动未开始
	public static final String STATUS_FINISHED = "-1";//活动已结束
	public String id ;
	public String title ;
	public String content ;
	public String city ;
	public String place ;
	public String lon ;
	public String lat ;
	public String start_time ;
	public String end_time ;
	public String signup_distance_range ;
	public String signup_number ;
	public String lot_status ;
	public String is_signin ;
	public String status ;//0未开始，1按钮可用，-1按钮为已结束
	public String awards ;//JSON数组，如 [{"award":"红包","award_amount":"50元"}]
	
	public List<Award> awardList ;
	
	public static class Award{
		public String award;
		public String award_amount;
		public String winner_num;
	}
	/**
	 * Hashes id alone, consistent with equals; a null id hashes to 31.
	 */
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
		if (!(obj instanceof Event))
			return false;
		Event other = (Event) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	public String getPlace(){
		return (city == null ? "" : city) + (place == null ? "" : place);
	}
	/**
	 * Parses at most once. If parsing fails, the list keeps whatever awards were added before the
	 * failure and is never parsed again, because it is no longer null.
	 */
	protected void initAwards(){
		if(awardList != null) return ;
		awardList = new ArrayList<Event.Award>();
		try {
			JSONArray jsonArray = new JSONArray(awards);
			for(int index = 0 ; index < jsonArray.length() ;index ++){
				JSONObject json = jsonArray.getJSONObject(index);
				Award award = new Award();
				JSONUtil.JSONToObject(json, award);
				awardList.add(award);
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Joins the first five award names with commas. When there are more than five, the joined text
	 * is passed as the single argument to format, for example to mark that names were cut.
	 */
	public String getAwards(final String format){
		initAwards();
		String rs = "";
		for(int i=0;i<awardList.size();i++){
			if(i <= 4){
				if(i > 0) rs += ",";
				rs += awardList.get(i).award;
			}else if(i>4) break ;
		}
		if(awardList.size() > 5) rs = String.format(format, rs);	
		return rs ;
	}
	public String getWardsAmount(){
		return lot_status;
	}
	
	static DateFormat sdtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static DateFormat sdtime1;
	/**
	 * sdtime1 is public and static and has no value here, so it must be assigned before this is
	 * called. An unparseable start_time is returned unchanged.
	 */
	public String getListTime(){
		String date = null;
		try {
				date = sdtime1.format(sdtime.parse(start_time));
		} catch (ParseException e) {
			date=start_time;
		}
		return date;
	}
	/**
	 * Current time is the server timestamp plus the milliseconds elapsed since Global.firstTime,
	 * which is set on the first call if it is still -1. Returns {hours tens, hours units, minutes
	 * tens, minutes units}, or all zeros when end_time cannot be parsed or has passed.
	 */
	public int[] getFinishTimes(){
	
		if(Global.firstTime==-1) Global.firstTime=System.currentTimeMillis();
		Long nowdate = 0l;
		long subTime = System.currentTimeMillis()-Global.firstTime;
		Calendar c = Calendar.getInstance();
		nowdate=Long.parseLong(Global.systemInit.system_time.timestamp)+subTime;
		c.setTimeInMillis(nowdate);
		Date now = c.getTime();
		Date finishTime = null ;
		try {
			finishTime = sdtime.parse(this.end_time);
		} catch (Exception e) {
			return new int[4] ;
		}
		long diff = finishTime.getTime() - now.getTime() ;
		if(diff <= 0) return new int[4];
		
		// Rounds up by one minute. For example, 125.5 minutes left gives 126, that is 2 hours 6
		// minutes, which returns {0,2,0,6}.
		long minutes = diff / 1000 / 60 + 1 ;
		
		// 6000 minutes is 100 hours, which two hour digits cannot show, so the display is capped
		// at 99:59.
		if(minutes >= 6000) {
			return new int[]{9,9,5,9} ;
		} else {
			long fg = minutes % 60 ;
			long minutes_ge  = fg % 10 ;
			long minutes_shi = fg % 100 / 10;
			minutes = minutes / 60 ; 
			long hours_ge  = minutes % 10 ;
			long hours_shi = minutes % 100 / 10 ;
			return new int[]{(int)hours_shi , (int)hours_ge , (int)minutes_shi , (int)minutes_ge} ;
		}
	}
}
