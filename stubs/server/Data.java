// Replacement of the station's backend server: loading its content, JSON files in data/.
package server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's content: JSON files in stubs/server/data/ (class path /server/data/). In them
 * ${server} stands for the server's base URL, and a time "-N HH:mm:ss" (or "+N ...") for N days
 * before (after) today in the station's time zone.
 */
class Data {

	static final String DIR = "/server/data/";
	static final Pattern RELATIVE = Pattern.compile("([+-]\\d+) (\\d\\d):(\\d\\d):(\\d\\d)");

	static TimeZone zone;

	/** A data file, ${server} made the base URL. */
	static JSONObject load(String name) {
		try (InputStream in = Data.class.getResourceAsStream(DIR + name)) {
			if (in == null)
				throw new IllegalStateException("station server: no data file " + DIR + name);
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new JSONObject(s.replace("${server}", StationServer.base()));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("station server: bad data file " + name, e);
		}
	}

	/** The objects of the array "key" of o. */
	static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = o.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(o);
		return a;
	}

	/** A deep copy, to change an answer without changing the data. */
	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	static long id(JSONObject o) {
		return Long.parseLong(o.optString("id", "0"));
	}

	/** The one of l whose "id" is id, or null. */
	static JSONObject byId(List<JSONObject> l, String id) {
		for (JSONObject o : l)
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	/** The one of l whose "id" is id; refused with code when there is none. */
	static JSONObject find(List<JSONObject> l, String id, String code) throws ApiError {
		JSONObject o = byId(l, id);
		if (o == null)
			throw new ApiError(code, id);
		return o;
	}

	/** The station's time zone: init.json system_time.timezone. */
	static synchronized TimeZone zone() {
		if (zone == null)
			zone = TimeZone.getTimeZone(load("init.json").optJSONObject("system_time").optString("timezone", "Asia/Shanghai"));
		return zone;
	}

	/** A data time: "yyyy-MM-dd HH:mm:ss" or relative "+N HH:mm:ss", in the station's zone. */
	static Date time(String t) {
		Matcher m = RELATIVE.matcher(t);
		if (m.matches()) {
			Calendar c = Calendar.getInstance(zone());
			c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
			c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
			c.set(Calendar.SECOND, Integer.parseInt(m.group(4)));
			c.set(Calendar.MILLISECOND, 0);
			return c.getTime();
		}
		try {
			return format("yyyy-MM-dd HH:mm:ss").parse(t);
		} catch (ParseException e) {
			throw new IllegalStateException("station server: bad time in data: " + t);
		}
	}

	/** d as "yyyy-MM-dd HH:mm:ss" in the station's zone. */
	static String format(Date d) {
		return format("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(zone());
		return f;
	}

	/** Metres between two points in degrees (haversine). */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
