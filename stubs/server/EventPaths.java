// Replacement of the station's backend server: events/*.
package server;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events: status by the clock, sign-ins per user, the signup count growing with them.
 */
class EventPaths {

	static List<JSONObject> events;
	/** per event id: username -> distance sent */
	static final Map<String, Map<String, Long>> signins = new HashMap<String, Map<String, Long>>();

	static void register() throws Exception {
		events = Data.list(Data.load("events.json"), "events");
		for (JSONObject e : events) {
			e.put("start_time", Data.format(Data.time(e.getString("start_time"))));
			e.put("end_time", Data.format(Data.time(e.getString("end_time"))));
		}
		signins.clear();
		StationServer.path("events/list.json", EventPaths::list);
		StationServer.path("events/show.json", EventPaths::show);
		StationServer.path("events/signin.json", EventPaths::signin);
	}

	/** "0" not started, "1" started, "-1" finished (common/Event). */
	static String status(JSONObject e) throws Exception {
		Date now = new Date();
		if (now.before(Data.format("yyyy-MM-dd HH:mm:ss").parse(e.getString("start_time"))))
			return "0";
		if (now.before(Data.format("yyyy-MM-dd HH:mm:ss").parse(e.getString("end_time"))))
			return "1";
		return "-1";
	}

	/** An event as the user sees it. */
	static JSONObject answer(JSONObject e, UserPaths.Account user) throws Exception {
		JSONObject o = Data.copy(e);
		Map<String, Long> s = signins.getOrDefault(e.getString("id"), new HashMap<String, Long>());
		o.put("status", status(e));
		o.put("is_signin", String.valueOf(user != null && s.containsKey(user.username)));
		o.put("signup_number", String.valueOf(e.optLong("signup_number") + s.size()));
		return o;
	}

	static Object list(Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject e : events)
			a.put(answer(e, r.userOrNull()));
		return new JSONObject().put("events", a);
	}

	static Object show(Request r) throws Exception {
		return answer(Data.find(events, r.need("id"), ApiError.NO_EVENT), r.userOrNull());
	}

	/** Once per user, while the event runs, within its signup_distance_range (metres, 0 = anywhere). */
	static Object signin(Request r) throws Exception {
		UserPaths.Account user = r.user();
		JSONObject e = Data.find(events, r.need("event_id"), ApiError.NO_EVENT);
		long distance = r.number("signup_distance_range", 0);
		String status = status(e);
		if ("0".equals(status))
			throw new ApiError(ApiError.EVENT_NOT_STARTED);
		if ("-1".equals(status))
			throw new ApiError(ApiError.EVENT_ENDED);
		long range = e.optLong("signup_distance_range");
		if (range > 0 && distance > range)
			throw new ApiError(ApiError.OUT_OF_RANGE, distance + " > " + range);
		Map<String, Long> s = signins.computeIfAbsent(e.getString("id"), k -> new LinkedHashMap<String, Long>());
		if (s.containsKey(user.username))
			throw new ApiError(ApiError.SIGNED_IN);
		s.put(user.username, distance);
		return StationServer.result("true");
	}
}
