// Replacement of the station's backend server, here a stand-in of the Sina weibo service: weibo/*.
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain stand-in of the Sina weibo service (API v2 shapes) under weibo/: the station's mentions,
 * statuses posted, reposted and shown, users, emotions, and an OAuth2 authorize page giving an
 * account's access token. Its timeline is the station's: mentions answers every status in it, the
 * posted ones too. Parameters come as query or form (multipart for upload), the token as
 * access_token. Beside it the station's own internative/weibo_record.json, the weibos sent
 * from the app.
 */
class WeiboPaths {

	static final long EXPIRES_IN = 157679999;

	static final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	/** token -> user id */
	static final Map<String, Long> tokens = new HashMap<String, Long>();
	/** as stored: id, user, created_at (a Date's time), text, source, pic, retweeted, geo */
	static final List<JSONObject> statuses = new ArrayList<JSONObject>();
	static JSONArray emotions;
	/** ids of the weibos the app reported as sent from it */
	static final Set<String> recorded = new LinkedHashSet<String>();
	static String appKey;
	static long nextId;

	static void register() throws Exception {
		JSONObject data = Data.load("weibo.json");
		JSONObject channel = Data.load("init.json").getJSONObject("channel");
		appKey = channel.getString("app_key");
		users.clear();
		tokens.clear();
		statuses.clear();
		for (JSONObject u : Data.list(data, "users")) {
			u.put("idstr", u.getString("id"));
			users.put(u.getLong("id"), u);
			// the station's own account holds the token init.json gives the app
			if (u.getString("screen_name").equals(channel.getString("weibo_nickname")))
				tokens.put(channel.getString("channel_access_token"), u.getLong("id"));
		}
		nextId = 1;
		for (JSONObject s : Data.list(data, "statuses")) {
			s.put("created_at", Data.time(s.getString("created_at")).getTime());
			statuses.add(s);
			nextId = Math.max(nextId, s.getLong("id") + 1);
		}
		statuses.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		emotions = data.getJSONArray("emotions");
		StationServer.open("weibo/statuses/mentions.json", WeiboPaths::mentions);
		StationServer.open("weibo/statuses/show.json", r -> answer(status(r.need("id"))));
		StationServer.open("weibo/statuses/update.json", r -> post(r, null, null));
		StationServer.open("weibo/statuses/upload.json", WeiboPaths::upload);
		StationServer.open("weibo/statuses/repost.json", WeiboPaths::repost);
		StationServer.open("weibo/users/show.json", WeiboPaths::userShow);
		StationServer.open("weibo/account/get_uid.json", r -> new JSONObject().put("uid", owner(r)));
		StationServer.open("weibo/emotions.json", r -> {
			owner(r);
			return emotions;
		});
		StationServer.open("weibo/oauth2/authorize", WeiboPaths::authorize);
		// the station's own record of the weibos sent from the app
		recorded.clear();
		StationServer.path("internative/weibo_record.json", r -> StationServer.result(recorded.add(r.need("weibo_msg_id"))));
		StationServer.open("weibo/oauth2/default.html", r -> StationServer.Reply.html("<html><body><p>授权完成</p></body></html>"));
	}

	/** The user id of the access_token sent. */
	static long owner(Request r) throws ApiError {
		Long id = tokens.get(r.param("access_token"));
		if (id == null)
			throw ApiError.of("21332", "invalid_access_token");
		return id;
	}

	static JSONObject status(String id) throws ApiError {
		for (JSONObject s : statuses)
			if (s.optString("id").equals(id))
				return s;
		throw ApiError.of("20101", "Target weibo does not exist!");
	}

	/** A user with its status count. */
	static JSONObject user(long id) throws Exception {
		JSONObject u = Data.copy(users.get(id));
		int n = 0;
		for (JSONObject s : statuses)
			if (s.getLong("user") == id)
				n++;
		u.put("statuses_count", n);
		return u;
	}

	/** A status as Sina answers it. */
	static JSONObject answer(JSONObject s) throws Exception {
		JSONObject o = new JSONObject();
		o.put("created_at", Data.format("EEE MMM dd HH:mm:ss Z yyyy").format(new Date(s.getLong("created_at"))));
		o.put("id", s.getLong("id"));
		o.put("idstr", s.getString("id"));
		o.put("mid", s.getString("id"));
		o.put("text", s.getString("text"));
		o.put("source", "<a href=\"http://weibo.com/\" rel=\"nofollow\">" + s.optString("source", "新浪微博") + "</a>");
		o.put("favorited", false);
		o.put("truncated", false);
		o.put("in_reply_to_status_id", "");
		o.put("in_reply_to_user_id", "");
		o.put("in_reply_to_screen_name", "");
		if (s.has("pic")) {
			o.put("thumbnail_pic", s.getString("pic"));
			o.put("bmiddle_pic", s.getString("pic"));
			o.put("original_pic", s.getString("pic"));
		}
		o.put("geo", s.has("geo") ? s.get("geo") : JSONObject.NULL);
		o.put("user", user(s.getLong("user")));
		int reposts = 0;
		for (JSONObject x : statuses)
			if (x.optLong("retweeted") == s.getLong("id"))
				reposts++;
		o.put("reposts_count", reposts);
		o.put("comments_count", 0);
		if (s.has("retweeted"))
			o.put("retweeted_status", answer(status(s.getString("retweeted"))));
		return o;
	}

	/** Newest first: ids above since_id, at most max_id, the page-th count of them. */
	static Object mentions(Request r) throws Exception {
		owner(r);
		List<JSONObject> l = r.between(statuses);
		long count = Math.max(1, r.number("count", 20));
		long skip = (Math.max(1, r.number("page", 1)) - 1) * count;
		JSONArray a = new JSONArray();
		for (long i = skip; i < Math.min(l.size(), skip + count); i++)
			a.put(answer(l.get((int) i)));
		return new JSONObject().put("statuses", a).put("total_number", l.size());
	}

	/** A new status of the token's account; pic the URL of its picture, retweeted the id it reposts, if any. */
	static Object post(Request r, String pic, String retweeted) throws Exception {
		long uid = owner(r);
		String text = r.param("status").trim();
		if (text.isEmpty())
			throw ApiError.of("10016", "miss required parameter (status), see doc for more info.");
		if (text.length() > 140)
			throw ApiError.of("20012", "Text too long, please input text less than 140 characters!");
		// the same text again as the account's last status (not for a repost)
		for (JSONObject x : statuses) {
			if (retweeted == null && x.getLong("user") == uid) {
				if (text.equals(x.getString("text")))
					throw ApiError.of("20019", "repeat content!");
				break;
			}
		}
		JSONObject s = new JSONObject();
		s.put("id", nextId++);
		s.put("user", uid);
		s.put("created_at", System.currentTimeMillis());
		s.put("text", text);
		s.put("source", "TurboRadio");
		if (pic != null)
			s.put("pic", pic);
		if (!r.param("lat").isEmpty() && !r.param("long").isEmpty())
			s.put("geo", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(Double.parseDouble(r.param("lat"))).put(Double.parseDouble(r.param("long")))));
		if (retweeted != null)
			s.put("retweeted", retweeted);
		statuses.add(0, s);
		return answer(s);
	}

	/** update.json with a picture: the multipart part "pic", served from then on. */
	static Object upload(Request r) throws Exception {
		byte[] pic = r.file("pic");
		if (pic == null || pic.length == 0)
			throw ApiError.of("10016", "miss required parameter (pic), see doc for more info.");
		owner(r);
		boolean jpeg = pic.length > 2 && (pic[0] & 0xff) == 0xff && (pic[1] & 0xff) == 0xd8;
		String name = "weibo/pic/" + nextId + (jpeg ? ".jpg" : ".png");
		StationServer.file(name, jpeg ? "image/jpeg" : "image/png", pic);
		return post(r, StationServer.base() + name, null);
	}

	/** A repost of id (of its original when id is a repost itself), status its comment. */
	static Object repost(Request r) throws Exception {
		owner(r);
		JSONObject s = status(r.need("id"));
		if (r.param("status").trim().isEmpty())
			r.add("status", "转发微博");
		return post(r, null, s.optString("retweeted", s.getString("id")));
	}

	static Object userShow(Request r) throws Exception {
		owner(r);
		String uid = r.param("uid");
		String name = r.param("screen_name");
		for (JSONObject u : users.values())
			if (u.getString("idstr").equals(uid) || u.getString("screen_name").equals(name))
				return user(u.getLong("id"));
		throw ApiError.of("20003", "User does not exists!");
	}

	/**
	 * OAuth2 (implicit grant): without userId a small form naming the account; with the name of an
	 * account a redirect to redirect_uri#access_token=...&expires_in=...&uid=...
	 */
	static Object authorize(Request r) throws Exception {
		if (!appKey.equals(r.param("client_id")))
			return page(r, 400, "invalid_client：应用不存在");
		String redirect = r.param("redirect_uri");
		if (redirect.isEmpty())
			return page(r, 400, "redirect_uri 不能为空");
		if (!r.has("userId"))
			return page(r, 200, null);
		String name = r.param("userId").trim();
		for (JSONObject u : users.values()) {
			if (u.getString("screen_name").equals(name) || u.getString("idstr").equals(name)) {
				String token = "2.00" + Long.toHexString(UserPaths.random.nextLong()) + Long.toHexString(UserPaths.random.nextLong());
				tokens.put(token, u.getLong("id"));
				return StationServer.Reply.redirect(redirect + "#access_token=" + token + "&remind_in=" + EXPIRES_IN + "&expires_in=" + EXPIRES_IN + "&uid=" + u.getString("idstr"));
			}
		}
		return page(r, 200, "账号不存在：" + name);
	}

	static StationServer.Reply page(Request r, int status, String message) {
		StringBuilder names = new StringBuilder();
		for (JSONObject u : users.values())
			names.append(names.length() > 0 ? "、" : "").append(u.optString("screen_name"));
		String html = "<html><head><meta charset=\"UTF-8\"><title>微博授权</title></head><body>"
				+ (message == null ? "" : "<p>" + esc(message) + "</p>")
				+ "<form method=\"GET\" action=\"authorize\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + esc(r.param("client_id")) + "\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(r.param("redirect_uri")) + "\">"
				+ "<input type=\"hidden\" name=\"response_type\" value=\"token\">"
				+ "<p>微博账号：<input type=\"text\" name=\"userId\"></p>"
				+ "<p>可用账号：" + esc(names.toString()) + "</p>"
				+ "<input type=\"submit\" value=\"授权\"></form></body></html>";
		StationServer.Reply reply = StationServer.Reply.html(html);
		reply.status = status;
		return reply;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
