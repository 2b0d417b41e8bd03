// Replacement of the station's backend server: programs/* and advertisements/*.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The radio's programme schedule, the current and next programme by the clock, and the adverts.
 */
class RadioPaths {

	static List<JSONObject> programs;
	static List<JSONObject> adverts;

	static void register() throws Exception {
		programs = Data.list(Data.load("programs.json"), "programs");
		adverts = Data.list(Data.load("advertisements.json"), "advertisements");
		StationServer.path("programs/list.json", r -> new JSONObject().put("programs", Data.array(programs)));
		StationServer.path("programs/current_and_next.json", r -> currentAndNext(new Date()));
		StationServer.path("advertisements/list.json", RadioPaths::advertList);
		StationServer.path("advertisements/show.json", RadioPaths::advertShow);
	}

	static void reschedule(String id, String start) {
		synchronized (StationServer.STATE) {
			try {
				Data.byId(programs, id).put("start_time", start);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Minutes after midnight of "HH:mm". */
	static int minutes(String t) {
		String[] hm = t.split(":");
		return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
	}

	/** The programme on air at now in the station's zone (the last one started), and the one after it. */
	static JSONObject currentAndNext(Date now) throws Exception {
		Calendar c = Calendar.getInstance(Data.zone());
		c.setTime(now);
		int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		List<JSONObject> day = new ArrayList<JSONObject>(programs);
		day.sort(Comparator.comparingInt(p -> minutes(p.optString("start_time"))));
		int current = day.size() - 1;
		for (int i = 0; i < day.size(); i++)
			if (minutes(day.get(i).optString("start_time")) <= m)
				current = i;
		JSONObject o = new JSONObject();
		o.put("current", day.get(current));
		o.put("next", day.get((current + 1) % day.size()));
		return o;
	}

	/** An advert as answered: one given by start_offset starts that many seconds from now. */
	static JSONObject advert(JSONObject a) throws Exception {
		if (!a.has("start_offset"))
			return a;
		JSONObject o = Data.copy(a);
		// the app compares start_time with its own clock, and runs beside this server (same zone)
		o.put("start_time", new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + o.getLong("start_offset") * 1000)));
		o.remove("start_offset");
		return o;
	}

	static Object advertList(Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : adverts)
			a.put(advert(o));
		return new JSONObject().put("advertisements", a);
	}

	static Object advertShow(Request r) throws Exception {
		return advert(Data.find(adverts, r.need("id"), ApiError.NO_ADVERT));
	}
}
