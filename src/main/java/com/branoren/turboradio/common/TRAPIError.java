/*
 * Exception for a failed API request that carries the request, an error code and the server's
 * text. On first use, getMessage loads a code-to-message table from the classpath file
 * api_errors.txt. It then returns the mapped text for the code, or the text given to the
 * constructor when the code is not in the table.
 */
package com.branoren.turboradio.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TRAPIError extends TRException {
	public static final String REQ_RADIO = "__radio__";
	public static Map<String, APIErrorMsg>ERRORS;
	/**
	 * Builds one APIErrorMsg per non-empty line, keyed by its code. A read failure is only
	 * printed, and the map is left partly filled; because it is no longer null, it is not loaded
	 * again.
	 */
	static void init() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(TRAPIError.class.getResourceAsStream("api_errors.txt"), "UTF-8"));
			String line ;
			while ((line = in.readLine()) != null) {
				if (!"".equals(line)) {
					APIErrorMsg msg = new APIErrorMsg(line);
					ERRORS.put(msg.getCode(), msg);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected String request;
	protected String error_code;
	protected String error;
	public TRAPIError(String request, String error_code, String error) {
		super(error);
		this.request = request;
		this.error_code = error_code;
		this.error = error;
	}
	public TRAPIError(String request, String error_code, String error, Throwable e) {
		super(error, e);
		this.request = request;
		this.error_code = error_code;
		this.error = error;
	}
	@Override
	public String getMessage() {
		if (ERRORS == null) {
			ERRORS = new HashMap<String, APIErrorMsg>();
			init();
		}
		if (ERRORS.containsKey(error_code)) {
			return ERRORS.get(error_code).getMsg();
		}
		return super.getMessage();
	}
}
