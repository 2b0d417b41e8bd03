/*
 * Fetches events through ApiUtil.Api.executeRadio and maps each JSON object onto an Event with
 * JSONUtil. getList reads the events array, getContent reads a single event object, and doSignin
 * posts a sign-in with the event id and distance range. Parse failures are rethrown as
 * TRException.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventsApi {
	final public static String LIST = "events/list.json";
	final public static String SHOW = "events/show.json";
	final public static String SIGNIN = "events/signin.json";
	
	public static List<Event> getList() throws TRException{
		List<Event> eventList = new ArrayList<Event>();
		String responseContent = ApiUtil.Api.executeRadio(LIST, null, null);
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			// A reply without an events array throws rather than giving an empty list.
			JSONArray jsonArray = jsonObj.getJSONArray("events");
			for(int i=0;i<jsonArray.length();i++){
				eventList.add(json2Event(jsonArray.getJSONObject(i)));
			}
			return eventList;
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public static Event getContent(String id)throws TRException{
		String responseContent = ApiUtil.Api.executeRadio(SHOW, 
				new String[]{"id"}, 
				new String[]{id});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return json2Event(jsonObj);
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Fields are copied straight from the JSON; awardList is not filled here but lazily by Event
	 * on first use.
	 */
	protected static Event json2Event(JSONObject json)throws Exception {
		Event e = new Event();
		JSONUtil.JSONToObject(json, e);
		return e;
	}
	
	public static String doSignin(String id,String signup_distance_range) throws TRException{
		String responseContent = ApiUtil.Api.executeRadio(SIGNIN,new String[]{"event_id","signup_distance_range"}, new String[]{id,signup_distance_range});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			// The server's result value is returned as text, and only a JSON error is wrapped.
			return jsonObj.getString("result");
		}catch(JSONException ex){
			throw new TRException(ex);
		}
		
	}
}
