// Replacement of the station's backend server: system/*, behavior/*, channels/show.json.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Init, version, feedback and recommended softwares; the app's usage reports; the channel.
 */
class SystemPaths {

	/** As the app counts: GBK bytes of the trimmed text halved (a Chinese character 1, a letter 1/2). */
	static final int FEEDBACK_MAX = 150;

	static JSONObject init;
	static JSONObject version;
	static JSONObject softwares;
	static final List<String> feedbacks = new ArrayList<String>();
	static final List<String> reports = new ArrayList<String>();

	static void register() {
		init = Data.load("init.json");
		version = Data.load("version.json");
		version.remove("_note");
		softwares = Data.load("softwares.json");
		feedbacks.clear();
		reports.clear();
		StationServer.path("system/init.json", SystemPaths::init);
		StationServer.path("system/version.json", r -> versionFor(r.param("app_version")));
		StationServer.path("system/feedback.json", SystemPaths::feedback);
		StationServer.path("system/recommend_softwares.json", r -> softwares);
		StationServer.path("behavior/switch_time.json", SystemPaths::switchTime);
		StationServer.path("behavior/power_level.json", SystemPaths::powerLevel);
		StationServer.path("channels/show.json", r -> channel());
	}

	/** The channel; api_ip is this server itself, so it is the channel server too. */
	static JSONObject channel() throws Exception {
		JSONObject c = Data.copy(init.getJSONObject("channel"));
		c.put("api_ip", StationServer.base().substring("http://".length()));
		return c;
	}

	static Object init(Request r) throws Exception {
		JSONObject o = new JSONObject();
		o.put("channel", channel());
		o.put("splash", init.getJSONObject("splash"));
		JSONObject time = Data.copy(init.getJSONObject("system_time"));
		time.put("timestamp", String.valueOf(System.currentTimeMillis()));
		o.put("system_time", time);
		o.put("version_info", versionFor(r.param("app_version")));
		o.put("module_icons", init.getString("module_icons"));
		return o;
	}

	/** The newest version when it is newer than the asking app's, else {} (no update). */
	static JSONObject versionFor(String appVersion) throws Exception {
		if (compare(version.getString("version"), appVersion) > 0)
			return version;
		return new JSONObject();
	}

	/** Compares "v2.4.2"-like versions number by number. */
	static int compare(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (m != n)
				return m < n ? -1 : 1;
		}
		return 0;
	}

	static void publishVersion(String v, String title, String content) {
		synchronized (StationServer.STATE) {
			try {
				version.put("version", v);
				version.put("title", title);
				version.put("content", content);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static Object feedback(Request r) throws Exception {
		String content = r.need("content");
		if (content.getBytes("GBK").length / 2 > FEEDBACK_MAX)
			throw new ApiError(ApiError.FEEDBACK_TOO_LONG);
		UserPaths.Account a = r.userOrNull();
		feedbacks.add(content);
		System.out.println("station server: feedback from " + (a == null ? r.param("device_id") : a.username) + ": " + content);
		JSONObject o = new JSONObject();
		o.put("result", "true");
		o.put("content", content);
		return o;
	}

	/** Start ("1") and stop ("0") of the app, at a time in milliseconds of the server's clock. */
	static Object switchTime(Request r) throws Exception {
		String type = r.need("turn_type");
		if (!"0".equals(type) && !"1".equals(type))
			throw new ApiError(ApiError.BAD_VALUE, "turn_type");
		long t = r.number("turn_timestamp", -1);
		if (t < 0)
			throw new ApiError(ApiError.MISSING_PARAM, "turn_timestamp");
		reports.add(("1".equals(type) ? "start " : "stop ") + r.param("device_id") + " " + t);
		return StationServer.result(true);
	}

	static Object powerLevel(Request r) throws Exception {
		long variation = r.number("variation", Long.MIN_VALUE);
		long former = r.number("former_volume", Long.MIN_VALUE);
		if (variation == Long.MIN_VALUE || former == Long.MIN_VALUE)
			throw new ApiError(ApiError.MISSING_PARAM, "variation, former_volume");
		reports.add("volume " + r.param("device_id") + " " + former + (variation < 0 ? "" : "+") + variation);
		return StationServer.result(true);
	}
}
