// Replacement of the station's backend server: request parameters, form/multipart parsing, sign check.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One request: its parameters (query string, url-encoded form or multipart form, all UTF-8), its
 * sign check and the account of its session.
 */
class Request {

	/** The app's own constants (common/ApiUtil CHANNEL_KEY, CHANNEL_KEY_SECRET). */
	static final String CHANNEL_KEY = "YOUR_CHANNEL_KEY";
	static final String CHANNEL_KEY_SECRET = "YOUR_CHANNEL_KEY_SECRET";

	/** name and value pairs in the order sent */
	final List<String[]> pairs = new ArrayList<String[]>();
	final Map<String, String> params = new LinkedHashMap<String, String>();
	/** multipart parts that carry a file name */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static Request read(HttpExchange ex) throws IOException {
		Request r = new Request();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			r.form(q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)\"?").matcher(type);
		if (m != null && m.find())
			r.multipart(body, m.group(1));
		else if (body.length > 0)
			r.form(new String(body, StandardCharsets.ISO_8859_1));
		return r;
	}

	void add(String name, String value) {
		pairs.add(new String[] { name, value });
		params.put(name, value);
	}

	void form(String s) {
		for (String item : s.split("&")) {
			if (item.isEmpty())
				continue;
			int i = item.indexOf('=');
			String name = i < 0 ? item : item.substring(0, i);
			String value = i < 0 ? "" : item.substring(i + 1);
			add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attribute(head, "name");
			String file = attribute(head, "filename");
			if (name != null) {
				if (file != null)
					files.put(name, data);
				else
					add(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j])
				j++;
			if (j == b.length)
				return i;
		}
		return -1;
	}

	/** Refuses a wrong channel key and a sign that isn't MD5(secret + sorted name+value pairs + secret). */
	void checkSign() throws ApiError {
		if (!CHANNEL_KEY.equals(param("channel_key")))
			throw new ApiError(ApiError.BAD_CHANNEL);
		List<String[]> sorted = new ArrayList<String[]>();
		for (String[] p : pairs)
			if (!"sign".equals(p[0]))
				sorted.add(p);
		// stable sort by name, as common/ParamComparator
		sorted.sort((a, b) -> a[0].compareTo(b[0]));
		StringBuilder sb = new StringBuilder(CHANNEL_KEY_SECRET);
		for (String[] p : sorted)
			sb.append(p[0]).append(p[1]);
		sb.append(CHANNEL_KEY_SECRET);
		if (!md5(sb.toString()).equalsIgnoreCase(param("sign")))
			throw new ApiError(ApiError.BAD_SIGN);
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value sent, "" when absent. */
	String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	boolean has(String name) {
		return params.containsKey(name);
	}

	/** A value that must be sent and not blank. */
	String need(String name) throws ApiError {
		String v = param(name).trim();
		if (v.isEmpty())
			throw new ApiError(ApiError.MISSING_PARAM, name);
		return v;
	}

	/** A whole number; def when absent or empty, an error when not a number. */
	long number(String name, long def) throws ApiError {
		String v = param(name).trim();
		if (v.isEmpty())
			return def;
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new ApiError(ApiError.BAD_PARAM, name);
		}
	}

	/** Of l (newest first) those whose id is above since_id and at most max_id (0: no bound). */
	List<JSONObject> between(List<JSONObject> l) throws ApiError {
		long since = number("since_id", 0);
		long max = number("max_id", 0);
		List<JSONObject> b = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			long id = Data.id(o);
			if (id > since && (max <= 0 || id <= max))
				b.add(o);
		}
		return b;
	}

	/** The first "count" of l (def when not sent). */
	List<JSONObject> first(List<JSONObject> l, long def) throws ApiError {
		return l.subList(0, (int) Math.max(0, Math.min(l.size(), number("count", def))));
	}

	/** s cut to "length" characters (0 or not sent: whole). */
	String cut(String s) throws ApiError {
		long n = number("length", 0);
		return n > 0 && s.length() > n ? s.substring(0, (int) n) : s;
	}

	byte[] file(String name) {
		return files.get(name);
	}

	/** The account of the session sent, or null. */
	UserPaths.Account userOrNull() {
		return UserPaths.bySession(param("session"));
	}

	/** The account of the session sent; refused when none is sent or it has ended. */
	UserPaths.Account user() throws ApiError {
		UserPaths.Account a = userOrNull();
		if (a == null)
			throw new ApiError(param("session").isEmpty() ? ApiError.NO_SESSION : ApiError.SESSION_ENDED);
		return a;
	}
}
