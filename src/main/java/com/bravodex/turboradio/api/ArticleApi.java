/*
 * Static wrappers over the article endpoints. Each call sends named parameters through
 * ApiUtil.Api.executeRadio and parses the returned JSON text. Any parse or mapping error becomes a
 * TRException that carries the original message. The list calls create one object per array
 * element and fill it with JSONUtil.JSONToObject, while the count and collect calls each read a
 * single field.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯相关API
 * 
 */
public abstract class ArticleApi {

	public static final String SUBCATEGORIES = "articles/subcategories.json";
	public static final String LIST = "articles/list.json";
	public static final String COUNT_NEW = "articles/count_new.json";
	public static final String SHOW = "articles/show.json";
	public static final String COLLECT = "articles/collect.json";

	/**
	 * 获取子分类数据
	 * 
	 * @return
	 */
	public static List<ArticleSubcategory> getSubcategroies(String category_id) throws TRException {

		List<ArticleSubcategory> datas = new ArrayList<ArticleSubcategory>();

		// Names and values are parallel arrays matched by index.
		String content = ApiUtil.Api.executeRadio(SUBCATEGORIES, new String[] { "category_id" },
				new String[] { category_id });

		try {
			JSONObject jsonTopObj = new JSONObject(content);
			// Subcategories arrive under the key "categories", not "subcategories".
			JSONArray jsonArray = jsonTopObj.getJSONArray("categories");
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleSubcategory data = new ArticleSubcategory();
				datas.add(data);
				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}

		return datas;
	}

	/**
	 * 获取资讯列表
	 * 
	 * @param category_id
	 *            资讯分类
	 * @param count
	 *            资讯数
	 * @param since_id
	 *            获取id之后的资讯
	 * @param max_id
	 *            获取id之前的资讯
	 * @return
	 */
	public static List<Article> getList(String since_id, String max_id, String count, String length, String category_id,
			String subcategory_id) throws TRException {

		// Each name pairs with the value at the same index, so reordering one array without the
		// other sends values under the wrong names.
		String content = ApiUtil.Api.executeRadio(LIST, new String[] { "since_id", "max_id", "count", "length",
				"category_id", "subcategory_id" }, new String[] { since_id, max_id, count, length, category_id,
				subcategory_id });

		List<Article> articleList = new ArrayList<Article>();

		try {
			JSONObject jsonTopObj = new JSONObject(content);
			JSONArray jsonArray = jsonTopObj.getJSONArray("articles");
			for (int i = 0; i < jsonArray.length(); i++) {
				Article article = new Article();
				// The object is added before it is filled, but if any element fails the whole list
				// is lost to the exception.
				articleList.add(article);
				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), article);
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}

		return articleList;
	}

	/**
	 * 获取资讯详细
	 * 
	 * @param id
	 * @return
	 */
	public static Article getArticle(String id) throws TRException {
		// The response is the article object itself, with no wrapping key.
		String content = ApiUtil.Api.executeRadio(SHOW, new String[] { "id" }, new String[] { id });

		try {
			Article article = new Article();
			JSONObject jsonObj = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObj, article);

			return article;
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * 获取最新数
	 * 
	 * @param category_id
	 * @param since_id
	 * @return
	 * @throws TRException
	 */
	public static int getCountNew(String since_id, String category_id, String subcategory_id) throws TRException {
		String content = ApiUtil.Api.executeRadio(COUNT_NEW,
				new String[] { "since_id", "category_id", "subcategory_id" }, new String[] { since_id, category_id,
						subcategory_id });

		try {
			JSONObject jsonObj = new JSONObject(content);
			// getInt throws when "counts" is missing or not numeric, and that surfaces as
			// TRException.
			return jsonObj.getInt("counts");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}

	}

	/**
	 * 收藏
	 * 
	 * @param id
	 * @param type
	 * @return
	 * @throws TRException
	 */
	public static String collect(String id, String type) throws TRException {

		// The article id is sent as collection_id together with the caller's type, and the
		// server's result string is returned unchanged.
		String content = ApiUtil.Api.executeRadio(COLLECT, new String[] { "collection_id", "type" }, new String[] {
				id, type });

		try {
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getString("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}
}
