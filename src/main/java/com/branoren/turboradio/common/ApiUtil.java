/*
 * Sends signed, form-encoded POST requests to the app's API servers and returns the response body
 * as a string. execute and executeRadio build the address, internalExecute serializes calls and
 * wraps failures in TRException, and _execute builds parameters, runs the HTTP call on a helper
 * thread with a time limit and checks status and the JSON error field. processParameter adds
 * caller values and shared fields, then processSign sorts them and appends an MD5 sign. All
 * requests share the connection manager made in the constructor.
 */
package com.branoren.turboradio.common;

import android.os.Build;
import android.util.Log;

import com.branoren.turboradio.cache.TRCacheManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {

	static class RequestWrap {
		public HttpPost request;
		public HttpResponse response;
		public volatile Exception error;
	}

	public static ApiUtil Api = new ApiUtil();

	public String RADIO_API;

	public static final String API_VERSION = "v1.2.0";
	public static final String APP_VERSION = "v2.4.2";
	static String PLATFORM_INFO;

	static final String CHANNEL_KEY_SECRET = "YOUR_CHANNEL_KEY_SECRET";
	static final String CHANNEL_KEY = "YOUR_CHANNEL_KEY";
	static final int API_TIMEOUT = 30000;
	static final String LOG_API = "API";
	static final SimpleDateFormat SDF_API = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");


	protected ApiUtil() {
		initHttpClient();
	}

	public void uninit() {

	}
	private ClientConnectionManager mconnMgr;
	private HttpParams httpParams;
	protected void initHttpClient() {
		httpParams = new BasicHttpParams();

		// Connect timeout 10 s, socket read timeout 30 s; _execute separately stops waiting for
		// its helper thread after API_TIMEOUT.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, API_TIMEOUT);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		mconnMgr = new ThreadSafeClientConnManager(httpParams, schReg);
	}

	/**
	 * Each call makes a new client object, but all of them share mconnMgr and its pooled
	 * connections.
	 */
	protected HttpClient getHttpClient() {
		return new DefaultHttpClient(mconnMgr, httpParams);
	}

	/**
	 * 执行服务,参数键值对应名、值
	 * service : 完整的url地址，或不含 http:// 时拼接到默认服务器地址
	 * keys : 参数名
	 * values : 参数值
	 * 指定服务名称、参数名、参数值的情况下执行对应的服务
	 * @throws TRException
	 */
	public String execute(String service, String[] keys, String[] values)
			throws TRException {
		if(service.contains("http://"))
			return internalExecute(service, keys, values);
		return internalExecute(Global.SERVER + service, keys, values);
	}

	/**
	 * 在 RADIO_API 地址下执行服务,参数键值对应名、值
	 * 
	 * @throws TRException
	 */
	public String executeRadio(String service, String[] keys, String[] values)
			throws TRException {
		return internalExecute(RADIO_API + service, keys, values);
	}

	/**
	 * 
	 * @param service
	 *            , 服务地址
	 * @param keys
	 *            , 参数名
	 * @param values
	 *            , 参数值
	 * @throws TRException
	 */
	protected synchronized String internalExecute(String service,
			String[] keys, String[] values) throws TRException {
		try {
			if (Log.isLoggable(LOG_API, Log.VERBOSE))
				Log.v(LOG_API, service + ": ...");
			String result = _execute(service, keys, values);
			if (Log.isLoggable(LOG_API, Log.VERBOSE))
				Log.v(LOG_API, service + " RESULT: " + result);
			return result;
		} catch (TRException ex) {
			Log.e(LOG_API, service + ": FAILED -- " + ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(LOG_API, service + ": FAILED -- " + ex.getMessage());
			throw new TRException("execute service(" + service
					+ ") exception.", ex);
		}
	}

	protected String _execute(String service, String[] keys, String[] values)
			throws TRException, ClientProtocolException, IOException,
			JSONException, ParseException {
		HttpPost request = new HttpPost(service);
		List<NameValuePair> params = processParameter(service, keys, values);
		if (Log.isLoggable(LOG_API, Log.VERBOSE))
			Log.v(LOG_API, service + " PARAMS: " + params.toString());
		HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		request.setEntity(entity);

		final HttpClient clnt = getHttpClient();

		// The helper thread stores the response or its error here, and the calling thread reads
		// the holder after join.
		final RequestWrap reqWrap = new RequestWrap();
		reqWrap.request = request;

		// 在单独线程中请求，以便超时后中止
		Thread apiThread = new Thread(new Runnable() {
			public void run() {
				try {
					reqWrap.response = clnt.execute(reqWrap.request);
				} catch (Exception e) {
					reqWrap.error = e;
					e.printStackTrace();
					Log.e(LOG_API, e.getMessage(), e);
				}
			}
		});
		apiThread.start();

		try {
			// Waits at most 30 s; an interrupt ends the wait early and is dropped, after which a
			// missing response is handled like a timeout.
			apiThread.join(API_TIMEOUT);
		} catch (InterruptedException e1) {
		}

		// No response means the call failed or is still running: abort cancels it, the helper's
		// IOException or RuntimeException is rethrown as is, otherwise an IOException named
		// timeout is thrown.
		if (reqWrap.response == null) {
			reqWrap.request.abort();
			if (reqWrap.error instanceof IOException)
				throw (IOException) reqWrap.error;
			if (reqWrap.error instanceof RuntimeException)
				throw (RuntimeException) reqWrap.error;
			throw new IOException("timeout");
		}

		StatusLine status = reqWrap.response.getStatusLine();
		// Any status but 200, including other 2xx codes, aborts the request and raises
		// IOException.
		if (HttpStatus.SC_OK != status.getStatusCode()) {
			reqWrap.request.abort();
			throw new IOException("Invalid response from server:"
					+ status.toString());
		}

		String result = EntityUtils.toString(reqWrap.response.getEntity(),
				"UTF-8");

		// A 200 body can still carry an API error; processAPiError throws then, so the body is
		// returned only without error_code.
		processAPiError(service, result);
		return result;
	}

	protected List<NameValuePair> processParameter(String service,
			String[] keys, String[] values) throws TRException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (keys != null) {
			int i = 0;
			for (String key : keys) {
				// Values pair with keys by index and a missing value becomes an empty string: keys
				// {a,b} with values {1} send a=1 and b=. Null keys send no caller parameters.
				params.add(new BasicNameValuePair(key, values != null
						&& values.length > i ? values[i] : ""));
				i++;
			}

		}
		processParameter(service, params);

		try {
			// Signing comes last because it sorts the complete list; any failure there loses its
			// cause and becomes a generic TRException.
			processSign(service, params);
		} catch (Exception e) {
			throw new TRException("Invoke api error!");
		}
		return params;
	}

	/**
	 * 为服务添加公用参数：渠道（channel_key）、会话（session） 、设备码（device_id）、渠道版本（api_version）、APP版本（app_version）、APP请求时间（timestamp）、平台信息（platform_info）。
	 */

	protected void processParameter(String service, List<NameValuePair> params) {
		// 渠道
		params.add(new BasicNameValuePair("channel_key", CHANNEL_KEY));

		// session is sent, and therefore signed, only while logged in.
		if (Global.hasLogin()) {
			params.add(new BasicNameValuePair("session", TRCacheManager.manager.session.sessionId));
		}
		params.add(new BasicNameValuePair("device_id", Global.DEVICEID));

		params.add(new BasicNameValuePair("api_version", API_VERSION));

		params.add(new BasicNameValuePair("app_version", APP_VERSION));

		params.add(new BasicNameValuePair("timestamp", SDF_API.format(new Date())));
		// Cached in a static field after the first request: release 4.4 with SIZE 720 and 1280
		// gives ANDROID_4.4_720_1280.
		if (PLATFORM_INFO == null) {
			PLATFORM_INFO = "ANDROID_" + Build.VERSION.RELEASE
					+ "_" + Global.SIZE.x + "_" + Global.SIZE.y;
		}
		params.add(new BasicNameValuePair("platform_info", PLATFORM_INFO));

	}

	protected void processSign(String service, List<NameValuePair> params)
			throws Exception {

		Collections.sort(params, new ParamComparator(params));
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nvp : params) {
			String name = nvp.getName();
			String value = nvp.getValue();
			sb.append(name);
			sb.append(value == null ? "" : value);
		}
		// Each pair adds name then value with no separator, null values as empty, in
		// ParamComparator order, and the secret wraps both ends: pairs a=1 then b=2 give secret +
		// a1b2 + secret.
		String base = CHANNEL_KEY_SECRET + sb.toString() + CHANNEL_KEY_SECRET;

		System.out.println("sign.base---------------->:"+sb.toString());
		if (Log.isLoggable(LOG_API, Log.VERBOSE))
			Log.v(LOG_API, String.format("%s BASE: %s", service, sb.toString()));
		String md5 = MD5Digest.getMD5(base);
		// Added after the sort, so sign is not part of its own base and goes last in the request.
		params.add(new BasicNameValuePair("sign", md5.toUpperCase()));
	}

	protected void processAPiError(String service, String result)
			throws JSONException, TRAPIError {
		// The body must be a JSON object or JSONException is thrown; when error_code is present,
		// error and request must be too, and the three go into a TRAPIError.
		JSONObject json = new JSONObject(result);
		if (!json.has("error_code"))
			return;
		if (Log.isLoggable(LOG_API, Log.VERBOSE))
			Log.v(LOG_API, service + " ERROR: " + result);
		String error_code = json.getString("error_code");
		String error = json.getString("error");
		String request = json.getString("request");
		throw new TRAPIError(request, error_code, error);
	}

}
