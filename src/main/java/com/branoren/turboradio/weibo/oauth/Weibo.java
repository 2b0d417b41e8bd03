package com.branoren.turboradio.weibo.oauth;

import android.content.Context;

import com.branoren.turboradio.common.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Weibo API v2 access for two accounts: the station's (radio instance) and the user's (user
 * instance), each holding its own access token. The app key and redirect URL are shared.
 */
public class Weibo {
	/**
	 * When the system property "turboradio.server" is set (read as Global.SERVER), that server
	 * also serves the weibo paths, under weibo/.
	 */
	private static final boolean LOCAL_SERVER = System.getProperty("turboradio.server") != null;
	public static final String SERVER = LOCAL_SERVER ? Global.SERVER + "weibo/" : "https://api.weibo.com/2/";
	public static final String URL_OAUTH2_AUTHORIZE = LOCAL_SERVER ? Global.SERVER + "weibo/oauth2/authorize"
			: "https://api.weibo.com/oauth2/authorize";

	private static String APP_KEY = "";
	private static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	private static Weibo radioInstance = null;
	private static Weibo userInstance = null;

	private Token accessToken = null;

	/** 电台自己的微博账号 */
	public static synchronized Weibo getRadioInstance() {
		if (radioInstance == null)
			radioInstance = new Weibo();
		return radioInstance;
	}

	/** 用户授权的微博账号 */
	public static synchronized Weibo getUserInstance() {
		if (userInstance == null)
			userInstance = new Weibo();
		return userInstance;
	}

	public static void setAppKey(String appKey) {
		APP_KEY = appKey == null ? "" : appKey;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	/** An empty url keeps the current one. */
	public static void setRedirectUrl(String url) {
		if (url != null && !"".equals(url))
			REDIRECT_URL = url;
	}

	public static String getRedirectUrl() {
		return REDIRECT_URL;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(Token token) {
		accessToken = token;
	}

	/**
	 * The OAuth2 login page. After the login it redirects to the redirect URL with
	 * access_token, expires_in and uid in the fragment (or the query).
	 */
	public static String getAuthorizeUrl() {
		WeiboParameters params = new WeiboParameters();
		params.add("client_id", APP_KEY);
		params.add("response_type", "token");
		params.add("redirect_uri", REDIRECT_URL);
		params.add("display", "mobile");
		return URL_OAUTH2_AUTHORIZE + "?" + encodeUrl(params);
	}

	/**
	 * Blocking GET or POST; returns the answer's body. A "pic" parameter naming a local file makes
	 * the POST multipart with that file. An HTTP error or an answer with error_code is thrown as
	 * WeiboException (message = error, status = error_code).
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		HttpURLConnection conn = null;
		try {
			String pic = null;
			for (int i = 0; i < params.size(); i++) {
				if ("pic".equals(params.getKey(i)) && params.getValue(i) != null
						&& new File(params.getValue(i)).isFile())
					pic = params.getValue(i);
			}
			boolean isPost = "POST".equalsIgnoreCase(httpMethod);
			if (!isPost && params.size() > 0)
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + encodeUrl(params);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (token != null && token.getToken() != null && !"".equals(token.getToken()))
				conn.setRequestProperty("Authorization", "OAuth2 " + token.getToken());
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				String boundary = "----TurboRadio" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", pic == null ? "application/x-www-form-urlencoded"
						: "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				if (pic == null)
					out.write(encodeUrl(params).getBytes("UTF-8"));
				else
					writeMultipart(out, params, pic, boundary);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : new String(readAll(in), "UTF-8");
			JSONObject json = null;
			if (body.trim().startsWith("{")) {
				try {
					json = new JSONObject(body);
				} catch (Exception e) {
				}
			}
			if (code / 100 != 2 || (json != null && json.has("error_code"))) {
				String error = json != null ? json.optString("error", body) : ("".equals(body) ? "HTTP " + code : body);
				throw new WeiboException(error, json != null ? json.optInt("error_code", code) : code);
			}
			return body;
		} catch (WeiboException e) {
			throw e;
		} catch (Exception e) {
			throw new WeiboException(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** key=value&key=value, UTF-8 URL-encoded; "pic" is left out (it goes as a file part). */
	private static String encodeUrl(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < params.size(); i++) {
				if ("pic".equals(params.getKey(i)) || params.getValue(i) == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream out, WeiboParameters params, String pic,
			String boundary) throws Exception {
		for (int i = 0; i < params.size(); i++) {
			if ("pic".equals(params.getKey(i)) || params.getValue(i) == null)
				continue;
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ params.getKey(i) + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(params.getValue(i).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		File file = new File(pic);
		String type = URLConnection.guessContentTypeFromName(file.getName());
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "image/jpeg" : type)
				+ "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			out.write(readAll(in));
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}
}
