/*
 * Builds requests for the Weibo service through the Weibo and AsyncWeiboRunner classes. Mention
 * timeline and single-status lookups go through AsyncWeiboRunner, pass results to a
 * RequestListener and return an empty string. Posting, reposting, user lookup, uid lookup and
 * emotion loading call weibo.request directly and either return its JSON or parse it. Emotions are
 * fetched once and cached in two static fields: a list, and a map keyed by phrase that is built
 * from that list. A failed fetch leaves the cache null, so the next call tries again.
 */
package com.branoren.turboradio.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.weibo.basicModel.Paging;
import com.branoren.turboradio.common.weibo.basicModel.User;
import com.branoren.turboradio.common.weibo.basicModel.WeiboEmotion;
import com.branoren.turboradio.weibo.AuthorizeActivity;
import com.branoren.turboradio.weibo.oauth.AsyncWeiboRunner;
import com.branoren.turboradio.weibo.oauth.Weibo;
import com.branoren.turboradio.weibo.oauth.WeiboException;
import com.branoren.turboradio.weibo.oauth.WeiboParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeiboApi {
	private static final String UPLOAD = "statuses/upload.json";
	private static final String UPDATE = "statuses/update.json";
	private static final String EMONTIONS = "emotions.json";
	private static final String SHOW_USER = "users/show.json";
	private static final String MENTIONS = "statuses/mentions.json";
	private static final String SHOW = "statuses/show.json";
	private static final String REPOST = "statuses/repost.json";
	private static final String GET_UID = "account/get_uid.json";

	/**
	 * Number of mentions requested per page by both timeline helpers.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Requests the first page of mentions, limited to ids newer than since_id when one is given; a
	 * null or empty since_id fetches the latest page, and a non-numeric one throws
	 * NumberFormatException before any request is made.
	 */
	public static String getWeiboListAfter(Context cx,
			Weibo weibo,
			com.branoren.turboradio.weibo.oauth.AsyncWeiboRunner.RequestListener requestListener,
			String since_id) throws Exception {
		Paging paging = new Paging(1);
		paging.setCount(PAGE_SIZE);
		if (since_id != null && !"".equals(since_id)) {
			paging.setSinceId(Long.parseLong(since_id));
		}
		return getMentions(cx, paging, weibo, requestListener);
	}

	/**
	 * Requests the page of mentions older than max_id, used for scrolling back through the
	 * timeline.
	 */
	public static String getWeiboListBefore(Context cx,
			Weibo weibo,
			com.branoren.turboradio.weibo.oauth.AsyncWeiboRunner.RequestListener requestListener,
			String max_id) throws Exception {
		Paging paging = new Paging(1);
		paging.setCount(PAGE_SIZE);
		if (max_id != null && !"".equals(max_id)) {
			// One is subtracted so the status whose id was passed in is left out: "500" is sent as
			// max_id 499.
			paging.setMaxId(Long.parseLong(max_id) - 1);
		}
		return getMentions(cx, paging, weibo, requestListener);
	}

	/**
	 * 异步获取提及当前用户的微博，结果交给requestListener处理
	 * 
	 * @param cx
	 * @param paging
	 *            分页类
	 * @param weibo
	 * @param requestListener
	 *            异步回掉执行类
	 * @return 空字符串
	 */
	private static String getMentions(
			Context cx,
			Paging paging,
			Weibo weibo,
			com.branoren.turboradio.weibo.oauth.AsyncWeiboRunner.RequestListener requestListener) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY);
		// Each Paging field equal to -1 is treated as unset and left out of the query.
		if (-1 != paging.getMaxId()) {
			bundle.add("max_id", String.valueOf(paging.getMaxId()));
		}
		if (-1 != paging.getSinceId()) {
			bundle.add("since_id", String.valueOf(paging.getSinceId()));
		}
		if (-1 != paging.getPage()) {
			bundle.add("page", String.valueOf(paging.getPage()));
		}
		if (-1 != paging.getCount()) {
			bundle.add("count", String.valueOf(paging.getCount()));
		}
		// The outcome of the request reaches requestListener, and the empty string returned below
		// carries no data.
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(cx, Weibo.SERVER + MENTIONS, bundle, "GET",
				requestListener);
		return "";
	}

	/**
	 * Fetches one status by id through AsyncWeiboRunner, sending only the id, without the source
	 * and access_token parameters that getMentions adds.
	 */
	public static String show(Context cx, Weibo weibo, String id,
			com.branoren.turboradio.weibo.oauth.AsyncWeiboRunner.RequestListener requestListener) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("id", id);
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(cx, Weibo.SERVER + SHOW, bundle, "GET",
				requestListener);
		return "";
	}

	/**
	 * Lazily filled caches; listEmotions stays null after a failed fetch, so the next
	 * getListEmotions call retries.
	 */
	private static List<WeiboEmotion> listEmotions = null;
	private static Map<String, WeiboEmotion> mapEmotions = null;

	/**
	 * 获取微博表情
	 * 
	 * @throws JSONException
	 * @throws Exception
	 */
	private static List<WeiboEmotion> getEmotions(Context cx,
			Weibo weibo) throws JSONException, Exception {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY);
		// A direct call; the response must be a top-level JSON array with one object per emotion,
		// or new JSONArray below throws JSONException.
		String rlt = weibo.request(cx, Weibo.SERVER + EMONTIONS,
				bundle, "GET", weibo.getAccessToken());
		Log.e("TAG", rlt);
		List<WeiboEmotion> datas = new ArrayList<WeiboEmotion>();
		JSONArray jsonArray = new JSONArray(rlt);
		for (int i = 0; i < jsonArray.length(); i++) {
			WeiboEmotion data = new WeiboEmotion();
			JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
			datas.add(data);
		}
		return datas;
	}

	/**
	 * 获取微博表情列表，失败时返回null
	 */
	public static List<WeiboEmotion> getListEmotions(Context cx) {
		// Exceptions are only printed, so the null list is the caller's only sign that the fetch
		// failed.
		if (listEmotions == null) {
			try {
				listEmotions = getEmotions(cx, Weibo.getRadioInstance());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listEmotions;
	}

	/**
	 * 获取微博表情Map数据，主要是根据表示文字获取响应的表情地址
	 * 
	 * @param cx
	 */
	public static Map<String, WeiboEmotion> getWeiboEmotions(Context cx) {
		// When the list cannot be loaded, an empty map is returned but not cached, so a later call
		// tries again.
		if (mapEmotions == null) {
			List<WeiboEmotion> emotions = getListEmotions(cx);
			if (emotions == null) {
				return new HashMap<String, WeiboEmotion>();
			}
			mapEmotions = new HashMap<String, WeiboEmotion>();
			for (WeiboEmotion weiboEmotion : emotions) {
				// Keyed by phrase; if two emotions share a phrase, the later one in the list wins.
				mapEmotions.put(weiboEmotion.phrase, weiboEmotion);
			}
		}
		return mapEmotions;
	}

	/**
	 * 查看用户信息
	 * @param cx
	 * @param weibo
	 * @param uid
	 * @throws JSONException
	 * @throws Exception
	 */
	public static User getShowUser(Context cx,
			Weibo weibo, String uid) throws JSONException, Exception {
		WeiboParameters bundle = new WeiboParameters();
		// Uses ACCESS_TOKEN_KEY_User, unlike the mention and emotion calls, which send
		// ACCESS_TOKEN_KEY along with the app key as source.
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		bundle.add("uid", uid);
		String rlt = weibo.request(cx, Weibo.SERVER + SHOW_USER,
				bundle, "GET", weibo.getAccessToken());
		User user = new User();
		JSONUtil.JSONToObject(new JSONObject(rlt), user);
		return user;
	}
	
	/**
	 * 微博发布
	 * 
	 * @param cx
	 *            ActivityContext
	 * @param weibo
	 *            weibo对象
	 * @param filepath
	 *            上传文件路径，为null时只发布文字
	 * @param status
	 *            微博内容
	 * @param lon
	 *            经度，可以为null或""
	 * @param lat
	 *            纬线，可以为null或""
	 * @return 服务器返回的json字符串
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static String upload(Context cx, Weibo weibo, String filepath,
			String status, String lon, String lat) throws WeiboException,
			JSONException {
		WeiboParameters bundle = new WeiboParameters();
		// A null filepath sends a text-only post to statuses/update.json; any non-null path, even
		// an empty one, goes to statuses/upload.json with the pic parameter.
		if (filepath != null) {
			bundle.add("pic", filepath);
		}
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		bundle.add("status", status);
		// Coordinates are sent only when non-empty, so null and "" both leave them out.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt;
		try {
			if (filepath != null)
				rlt = weibo.request(cx, Weibo.SERVER + UPLOAD, bundle, "POST",
						weibo.getAccessToken());
			else
				rlt = weibo.request(cx, Weibo.SERVER + UPDATE, bundle, "POST",
						weibo.getAccessToken());
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}
		return rlt;
	}
	
	
	/**
	 * 获取当前授权用户的uid
	 * 
	 * @param cx
	 *            ActivityContext
	 * @param weibo
	 *            weibo对象
	 * @return uid
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static String getUserId(Context cx, Weibo weibo) throws WeiboException,
			JSONException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		String rlt = weibo.request(cx, Weibo.SERVER + GET_UID, bundle, "GET",
				weibo.getAccessToken());
		// Throws JSONException if the response has no "uid" field.
		JSONObject jsonObject = new JSONObject(rlt);
		return jsonObject.getString("uid");
	}

	/**
	 * 纯文字微博发布，相当于filename为空
	 * 
	 * @param cx
	 *            ActivityContext
	 * @param weibo
	 *            weibo对象
	 * @param status
	 *            微博内容
	 * @param lon
	 *            经度，可以为null或""
	 * @param lat
	 *            纬线，可以为null或""
	 * @return 服务器返回的json字符串
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static String upload(Context cx, Weibo weibo, String status,
			String lon, String lat) throws WeiboException, JSONException {
		// Delegates with a null filepath, which sends the post to the text-only update endpoint.
		return upload(cx, weibo, null, status, lon, lat);
	}

	/**
	 * 转发一条微博信息
	 * 
	 * @param cx
	 *            ActivityContext
	 * @param weibo
	 *            weibo对象
	 * @param status
	 *            微博内容
	 * @param id
	 *            转发的微博id
	 * @return 服务器返回的json字符串
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static String repost(Context cx, Weibo weibo, String status, String id)
			throws WeiboException, JSONException {
		// Posts the target id and comment text to statuses/repost.json and returns the raw JSON
		// response without parsing it.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("id", id);
		bundle.add("status", status);
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		String rlt;
		try {
			rlt = weibo.request(cx, Weibo.SERVER + REPOST, bundle, "POST",
					weibo.getAccessToken());
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}
		return rlt;
	}
}
