// Replacement of the station's backend server: messages/*.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The station's messages to every account, read and deleted per user, newest first, paged by
 * since_id / max_id / count.
 */
class MessagePaths {

	static List<JSONObject> messages;
	/** per username: ids read, ids deleted */
	static final Map<String, Set<String>> read = new HashMap<String, Set<String>>();
	static final Map<String, Set<String>> deleted = new HashMap<String, Set<String>>();

	static void register() throws Exception {
		messages = Data.list(Data.load("messages.json"), "messages");
		for (JSONObject m : messages)
			m.put("created_at", Data.format(Data.time(m.getString("created_at"))));
		messages.sort((a, b) -> Long.compare(Data.id(b), Data.id(a)));
		read.clear();
		deleted.clear();
		StationServer.path("messages/list.json", MessagePaths::list);
		StationServer.path("messages/show.json", MessagePaths::show);
		StationServer.path("messages/count_unread.json", MessagePaths::countUnread);
		StationServer.path("messages/delete.json", MessagePaths::delete);
	}

	static Set<String> of(Map<String, Set<String>> m, UserPaths.Account a) {
		return m.computeIfAbsent(a.username, k -> new HashSet<String>());
	}

	/** A message as the user sees it: isread "1" once shown. */
	static JSONObject answer(JSONObject m, UserPaths.Account a) throws Exception {
		JSONObject o = Data.copy(m);
		o.put("isread", of(read, a).contains(m.getString("id")) ? "1" : "0");
		return o;
	}

	/** The messages the user has not deleted, newest first. */
	static List<JSONObject> of(UserPaths.Account a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if (!of(deleted, a).contains(m.optString("id")))
				l.add(m);
		return l;
	}

	static JSONObject find(UserPaths.Account a, String id) throws ApiError {
		return Data.find(of(a), id, ApiError.NO_MESSAGE);
	}

	/** A page, texts cut to length (messages/show.json has the whole). */
	static Object list(Request r) throws Exception {
		UserPaths.Account a = r.user();
		JSONArray l = new JSONArray();
		for (JSONObject m : r.first(r.between(of(a)), 10)) {
			JSONObject o = answer(m, a);
			o.put("msg", r.cut(o.optString("msg")));
			l.put(o);
		}
		return new JSONObject().put("messages", l);
	}

	/** The whole message; it is read from now on. */
	static Object show(Request r) throws Exception {
		UserPaths.Account a = r.user();
		JSONObject m = find(a, r.need("id"));
		of(read, a).add(m.getString("id"));
		return answer(m, a);
	}

	static Object countUnread(Request r) throws Exception {
		UserPaths.Account a = r.user();
		int n = 0;
		for (JSONObject m : of(a))
			if (!of(read, a).contains(m.getString("id")))
				n++;
		return new JSONObject().put("counts", n);
	}

	/** ids: one id or a comma list. */
	static Object delete(Request r) throws Exception {
		UserPaths.Account a = r.user();
		String[] ids = r.need("ids").split(",");
		for (String id : ids)
			find(a, id.trim());
		for (String id : ids)
			of(deleted, a).add(id.trim());
		return StationServer.result("true");
	}
}
