// Replacement of the station's backend server: articles/*.
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News and travel articles by category and sub-category, newest first, paged by since_id /
 * max_id / count; collecting them per user.
 */
class ArticlePaths {

	static final String[] PICTURES = { "main_pic", "content_pic_1", "content_pic_2", "content_pic_3", "content_pic_4", "content_pic_5" };

	static List<JSONObject> subcategories;
	/** newest (highest id) first, times made absolute */
	static List<JSONObject> articles;
	/** per username: "type:id" collected */
	static final Map<String, Set<String>> collected = new HashMap<String, Set<String>>();

	static void register() throws Exception {
		JSONObject data = Data.load("articles.json");
		subcategories = Data.list(data, "subcategories");
		articles = Data.list(data, "articles");
		for (JSONObject a : articles)
			a.put("created_at", Data.format(Data.time(a.getString("created_at"))));
		articles.sort((a, b) -> Long.compare(Data.id(b), Data.id(a)));
		collected.clear();
		StationServer.path("articles/subcategories.json", ArticlePaths::subcategories);
		StationServer.path("articles/list.json", ArticlePaths::list);
		StationServer.path("articles/show.json", ArticlePaths::show);
		StationServer.path("articles/count_new.json", ArticlePaths::countNew);
		StationServer.path("articles/collect.json", ArticlePaths::collect);
	}

	static Object subcategories(Request r) throws Exception {
		String category = r.need("category_id");
		JSONArray a = new JSONArray();
		for (JSONObject s : subcategories)
			if (category.equals(s.getString("category_id")))
				a.put(s);
		return new JSONObject().put("categories", a);
	}

	/** The articles of a category and sub-category ("0" or "" = all of the category), newest first. */
	static List<JSONObject> of(Request r) throws ApiError {
		String category = r.need("category_id");
		String sub = r.param("subcategory_id").trim();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : articles)
			if (category.equals(a.optString("category_id")) && (sub.isEmpty() || "0".equals(sub) || sub.equals(a.optString("subcategory_id"))))
				l.add(a);
		return l;
	}

	/** A page of summaries: texts cut to length, no pictures but the small one (articles/show.json has all). */
	static Object list(Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : r.first(r.between(of(r)), 10)) {
			JSONObject s = Data.copy(o);
			for (String p : PICTURES)
				s.remove(p);
			s.put("content", r.cut(s.optString("content")));
			a.put(s);
		}
		return new JSONObject().put("articles", a);
	}

	static Object show(Request r) throws Exception {
		return Data.find(articles, r.need("id"), ApiError.NO_ARTICLE);
	}

	static Object countNew(Request r) throws Exception {
		return new JSONObject().put("counts", r.between(of(r)).size());
	}

	/** A new article of a category ("1" news, "2" travel), published now; answers its id. */
	static String publish(String category, String subcategory, String title, String content) throws Exception {
		JSONObject a = new JSONObject();
		a.put("id", String.valueOf(Data.id(articles.get(0)) + 1));
		a.put("title", title);
		a.put("subtitle", "");
		a.put("created_at", Data.format(new Date()));
		a.put("category_id", category);
		a.put("subcategory_id", subcategory);
		a.put("content", content);
		articles.add(0, a);
		return a.getString("id");
	}

	/** An article or an advert (type "1" news, "2" travel or advert, as the app sends it); once per user. */
	static Object collect(Request r) throws Exception {
		UserPaths.Account user = r.user();
		String id = r.need("collection_id");
		String type = r.need("type");
		if (!"1".equals(type) && !"2".equals(type))
			throw new ApiError(ApiError.BAD_VALUE, "type");
		if (Data.byId(articles, id) == null && Data.byId(RadioPaths.adverts, id) == null)
			throw new ApiError(ApiError.NO_ARTICLE, id);
		Set<String> set = collected.computeIfAbsent(user.username, k -> new HashSet<String>());
		if (!set.add(type + ":" + id))
			throw new ApiError(ApiError.COLLECTED);
		return StationServer.result("true");
	}
}
