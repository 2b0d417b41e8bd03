/*
 * Fetches events through ApiUtil.Api.executeRadio and maps each JSON object onto an Event with
 * json2Event. getList reads the events array, and getContent maps one whole reply. doSignin posts
 * an event id with a distance range. Parse failures are wrapped in TRException.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventsApi {
	public final static String LIST = "events/list.json";
	public final static String SHOW = "events/show.json";
	public final static String SIGNIN = "events/signin.json";
	
	public static List<Event> getList() throws TRException{
		List<Event> eventList = new ArrayList<Event>();
		String content = ApiUtil.Api.executeRadio(LIST, null, null);
		try{
			JSONObject jsonObj= new JSONObject(content);
			JSONArray jsonArray = jsonObj.getJSONArray("events");
			for(int i = 0;i<jsonArray.length();i++){
				eventList.add(json2Event(jsonArray.getJSONObject(i)));
			}
			return eventList;
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	public static Event getContent(String id) throws TRException{
		String content = ApiUtil.Api.executeRadio(SHOW, new String[]{"id"}, new String[]{id});
		try{
			JSONObject jsonObj= new JSONObject(content);
			return json2Event(jsonObj);
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Copies the fields of json onto a new Event through JSONUtil.JSONToObject; any failure
	 * propagates to the caller, which wraps it.
	 */
	protected static Event json2Event(JSONObject json) throws Exception{
		Event e = new Event();
		JSONUtil.JSONToObject(json, e);
		return e;
	}
	
	/**
	 * Returns the result field as text. Only JSONException is wrapped here.
	 */
	public static String doSignin(String id,String distance_range) throws TRException{
		String content = ApiUtil.Api.executeRadio(SIGNIN, new String[]{"event_id","signup_distance_range"}, new String[]{id,distance_range});
		try{
			JSONObject jsonObj= new JSONObject(content);
			return jsonObj.getString("result");
			 
		}catch(JSONException ex){
			throw new TRException(ex);
		}
	}
}
