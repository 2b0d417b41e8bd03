/*
 * Fetches radio program data through ApiUtil.Api.executeRadio and maps the JSON replies onto
 * Program objects with JSONUtil.JSONToObject. getList builds the full schedule with hosts, and
 * getCurrent returns the program on air and the next one. Any exception raised inside the parsing
 * try blocks is rethrown as TRException, so no partial list or array is returned.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProgramApi{
	public final static String LIST="programs/list.json";
	public final static String CURRENT="programs/current_and_next.json";
	/**
	 * Each program gets an empty host list before mapping. Hosts are appended only when "host" is
	 * present and not JSON null. A missing "programs" array throws and is wrapped.
	 */
	public static List<Program> getList() throws TRException{
		String content=ApiUtil.Api.executeRadio(LIST, null, null);
		List<Program>programList=new ArrayList<Program>();
		try{
			JSONObject json=new JSONObject(content);
			JSONArray jsonArray = json.getJSONArray("programs");
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonProgram =jsonArray.getJSONObject(i);
				Program program=new Program();
				program.host=new ArrayList<Program.Host>();
				programList.add(program);
				JSONUtil.JSONToObject(jsonProgram, program);
				if(!jsonProgram.isNull("host")){
					JSONArray jsonArrayHost = jsonProgram.getJSONArray("host");
					for(int j = 0; j < jsonArrayHost.length(); j++){
						Program.Host host=new Program.Host();
						program.host.add(host);
						JSONUtil.JSONToObject(jsonArrayHost.getJSONObject(j), host);
					}
				}
			}
		}catch (Exception ex) {
			throw new TRException(ex.getMessage(),ex);
		}
		return programList;
	}
	/**
	 * Returns two elements: current at index 0 and next at index 1. Both "current" and "next"
	 * objects must be present; otherwise getJSONObject throws and the error becomes a TRException.
	 */
	public static Program[] getCurrent() throws TRException{
		String content=ApiUtil.Api.executeRadio(CURRENT, null, null);
		try{
			Program current=new Program();
			Program next=new Program();
			JSONObject json =new JSONObject(content);
			JSONObject currenObj=json.getJSONObject("current");
			JSONObject nextObj=json.getJSONObject("next");
			JSONUtil.JSONToObject(currenObj, current);
			JSONUtil.JSONToObject(nextObj, next);
			return new Program[]{current,next};
		}catch (Exception e) {
			throw new TRException(e);
		}		
	}
	
}
