/*
 * Client calls for the article endpoints: subcategories, paged lists, single articles, a
 * new-article count and collecting an item. Every method sends named parameters through
 * ApiUtil.Api.executeRadio, parses the reply with org.json, and turns any parsing or mapping error
 * into a TRException carrying the original message.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ArticleApi {

	public final static String SUBCATEGORIES = "articles/subcategories.json";
	public final static String LIST = "articles/list.json";
	public final static String SHOW = "articles/show.json";
	public final static String COUNT_NEW = "articles/count_new.json";
	public final static String COLLECT = "articles/collect.json";

	/**
	 * Reads the "categories" array of the reply and maps each element to an ArticleSubcategory in
	 * reply order; a reply without that array fails as a TRException.
	 */
	public static List<ArticleSubcategory> getSubcategroies(String categoryid)
			throws TRException {
		String data = ApiUtil.Api.executeRadio(SUBCATEGORIES,
				new String[] { "category_id" }, new String[] { categoryid });
		List<ArticleSubcategory> articleList = new ArrayList<ArticleSubcategory>();
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONArray array = jsonObj.getJSONArray("categories");
			for (int i = 0; i < array.length(); i++) {
				ArticleSubcategory article = new ArticleSubcategory();
				articleList.add(article);
				JSONUtil.JSONToObject(array.getJSONObject(i), article);
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return articleList;
	}

	/**
	 * All paging and filter values go out as strings, in the same order as their parameter names,
	 * so the two arrays must stay aligned when a parameter is added or removed. Results come from
	 * the "articles" array in reply order, and a missing array fails the whole call.
	 */
	public static List<Article> getList(String since_id, String max_id,
			String count, String length, String category_id,
			String subcategory_id) throws TRException {
		String data = ApiUtil.Api
				.executeRadio(LIST, new String[] { "since_id", "max_id",
						"count", "length", "category_id", "subcategory_id" },
						new String[] { since_id, max_id, count, length,
								category_id, subcategory_id });
		List<Article> articleList = new ArrayList<Article>();
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONArray array = jsonObj.getJSONArray("articles");
			for (int i = 0; i < array.length(); i++) {
				Article article = new Article();
				articleList.add(article);
				JSONUtil.JSONToObject(array.getJSONObject(i), article);
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return articleList;
	}

	/**
	 * The reply object itself, not a nested key, is mapped onto the new Article.
	 */
	public static Article getArticle(String id) throws TRException {
		String data = ApiUtil.Api.executeRadio(SHOW, new String[] { "id" },
				new String[] { id });
		Article article;
		try {
			article = new Article();
			JSONObject jsonObj = new JSONObject(data);
			JSONUtil.JSONToObject(jsonObj, article);
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return article;
	}

	/**
	 * 获取新文章数量
	 * 
	 * @param since_id
	 *            某个文章id后
	 * @param category_id
	 *            类别标识
	 * @param subcategory_id
	 *            子类别标识
	 * @return
	 * @throws TRException
	 */
	public static int getCountNew(String since_id, String category_id,
			String subcategory_id) throws TRException {
		// Reads the integer "counts" key; a missing key or a non-numeric value becomes a
		// TRException, not a count of 0.
		String data = ApiUtil.Api.executeRadio(COUNT_NEW, new String[] {
				"since_id", "category_id", "subcategory_id" }, new String[] {
				since_id, category_id, subcategory_id });
		int count = 0;
		try {
			JSONObject jsonObj = new JSONObject(data);
			count = jsonObj.getInt("counts");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return count;
	}

	/**
	 * 收藏接口
	 * 
	 * @param collection_id
	 *            id
	 * @param type
	 *            内容类型
	 * @throws TRException
	 */
	public static String collect(String collection_id, String type)
			throws TRException {
		// The reply's "result" string is returned without interpretation.
		String data = ApiUtil.Api.executeRadio(COLLECT, new String[] {
				"collection_id", "type" }, new String[] { collection_id, type });
		try {
			JSONObject jsonObj = new JSONObject(data);
			return jsonObj.getString("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

}
