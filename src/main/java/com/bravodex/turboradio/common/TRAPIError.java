/*
 * Checked API error that carries the request and error code and maps the code to a message. It
 * loads its code table from the classpath resource api_errors.txt the first time any instance's
 * getMessage runs.
 */
package com.bravodex.turboradio.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class TRAPIError extends TRException {
	
	/**
	 * TRActivity shows errors whose request equals this as a toast instead of an alert.
	 */
	static public final String REQ_RADIO = "__radio__";
	
	static public Map<String, APIErrorMsg> ERRORS;
	
	static void init(){
		try{
			// Each non-blank line becomes an APIErrorMsg keyed by its code, and a later line with
			// the same code replaces the earlier one. A failure is only printed, keeping whatever
			// was loaded, and because ERRORS is already non-null the load is not tried again.
			BufferedReader in = new BufferedReader(new InputStreamReader(TRAPIError.class.getResourceAsStream("api_errors.txt"), "UTF-8"));
			String line = null;
			while((line = in.readLine()) != null){
				if("".equals(line))continue;
				APIErrorMsg msg = new APIErrorMsg(line);
				ERRORS.put(msg.getCode(), msg);
			}
			in.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected String request;
	protected String error_code;
	protected String error;
	
	public TRAPIError(String request, String error_code, String error){
		super(error);
		this.request = request;
		this.error_code = error_code;
		this.error = error;
	}
	public TRAPIError(String request, String error_code, String error, Throwable e){
		super(error, e);
		this.request = request;
		this.error_code = error_code;
		this.error = error;
	}

	public String getMessage(){
		if(ERRORS == null){
			ERRORS = new HashMap<String, APIErrorMsg>();
			init();
		}
		// Falls back to the constructor's message when the code has no table entry.
		return ERRORS.containsKey(error_code) ? ERRORS.get(error_code).getMsg() : super.getMessage();
	}
}
