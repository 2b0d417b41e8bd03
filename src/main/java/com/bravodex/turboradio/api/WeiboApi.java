/*
 * Static helpers for Weibo API calls. The mention list and single-post reads go through
 * AsyncWeiboRunner, return an empty string at once and deliver the response to the listener. The
 * remaining calls use weibo.request synchronously and either return the raw response or parse it
 * into model objects. The official emotion list is fetched once and kept in static fields, and a
 * phrase-keyed map is built from it. Token parameters come from AuthorizeActivity constants:
 * ACCESS_TOKEN_KEY for mentions and emotions, ACCESS_TOKEN_KEY_User for users, posting and the uid
 * lookup.
 */
package com.bravodex.turboradio.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.weibo.basicModel.Paging;
import com.bravodex.turboradio.common.weibo.basicModel.User;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboEmotion;
import com.bravodex.turboradio.weibo.AuthorizeActivity;
import com.bravodex.turboradio.weibo.oauth.AsyncWeiboRunner;
import com.bravodex.turboradio.weibo.oauth.Weibo;
import com.bravodex.turboradio.weibo.oauth.WeiboException;
import com.bravodex.turboradio.weibo.oauth.WeiboParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeiboApi {

	private static final String MENTIONS = "statuses/mentions.json";
	private static final String SHOW = "statuses/show.json";
	private static final String SHOW_USER = "users/show.json";
	private static final String UPLOAD = "statuses/upload.json";
	private static final String UPDATE = "statuses/update.json";
	private static final String GET_UID = "account/get_uid.json";
	private static final String REPOST = "statuses/repost.json";
	
	private static final String EMONTIONS = "emotions.json";
	
	/**
	 * Number of items requested per page by both mention-list methods.
	 */
	public static final int PAGE_SIZE=10;
	
	/**
	 * Both caches stay null until the first successful load; getWeiboEmotions builds the map from
	 * the list.
	 */
	private static List<WeiboEmotion> listEmotions = null;
	private static Map<String, WeiboEmotion> mapEmotions = null;
	
	/**
	 * Asks for items newer than afterPosition: "1000" gives page 1, count 10, since_id 1000. A
	 * null or empty value leaves since_id unset, and a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public static String getWeiboListAfter(Context context, Weibo weibo, AsyncWeiboRunner.RequestListener listener, String afterPosition) throws Exception {
		Paging page = new Paging(1);
		page.setCount(PAGE_SIZE);
		if(afterPosition != null && !"".equals(afterPosition)){
			page.setSinceId(Long.parseLong(afterPosition));
		}
		String rlt =  getMentions(context, page, weibo, listener);
		// Logs only whether a token exists and masks its value.
		Log.i("weiboapi", "微薄的accesstoken:" + (weibo.getAccessToken() != null ? "***" : "null"));
		return rlt;
	}
	
	/**
	 * Asks for older items: "1000" gives max_id 999, so only ids up to 999 are requested.
	 */
	public static String getWeiboListBefore(Context context, Weibo weibo, AsyncWeiboRunner.RequestListener listener, String beforePosition) throws Exception {
		Paging page = new Paging(1);
		page.setCount(PAGE_SIZE);
		if(beforePosition != null && !"".equals(beforePosition)){
			page.setMaxId(Long.parseLong(beforePosition)-1);
		}
		return getMentions(context, page, weibo, listener);
	}
	
	/**
	 * 获取提到我的微博列表, 结果通过 listener 异步返回
	 * 
	 * @param context
	 * @param paging			分页信息
	 * @param weibo
	 * @param listener
	 * @return 空字符串
	 */
	private static String getMentions(Context context, Paging paging, Weibo weibo, AsyncWeiboRunner.RequestListener listener) {
		// Source and token are added first; the paging values below are added only when set.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY);
		
		// Paging uses -1 to mean "not set", so unset limits are left out of the request instead of
		// being sent as -1.
		if(-1 != paging.getMaxId()){
			bundle.add("max_id",String.valueOf(paging.getMaxId()));
		}
		
		if(-1 != paging.getSinceId()){
			bundle.add("since_id",String.valueOf(paging.getSinceId()));
		}
		
		if(-1 != paging.getPage()){
			bundle.add("page", String.valueOf(paging.getPage()));
		}
		
		if(-1 != paging.getCount()){
			bundle.add("count", String.valueOf(paging.getCount()));
		}
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		// The request runs asynchronously. The empty string is returned before any response
		// arrives, and results reach only the listener.
		weiboRunner.request(context, Weibo.SERVER + MENTIONS, bundle, "GET", listener);
		return "";
	}
	
	/**
	 * 获取单条微博
	 * 
	 * @param context
	 * @param weibo
	 * @param Id
	 * @param listener
	 * @return 空字符串
	 */
	public static  String show(Context context, Weibo weibo,String Id,AsyncWeiboRunner.RequestListener listener){
		// Only the id parameter is sent; no source or token is added here, unlike getMentions.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("id",Id);
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(context, Weibo.SERVER + SHOW, bundle, "GET", listener);
		return "";
	}
	
	/**
	 * 获取微博官方表情
	 * 
	 * @param context
	 * @param weibo
	 * @return listEmotions
	 */
	private static List<WeiboEmotion> getEmotions(Context context, Weibo weibo) throws JSONException, Exception {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY);
		// A synchronous call; the response must be a JSON array, otherwise the JSONArray
		// constructor below throws.
		String rlt = weibo.request(context, Weibo.SERVER + EMONTIONS, bundle, "GET", weibo.getAccessToken());
		Log.e("TAG", rlt);
		List<WeiboEmotion> datas = new ArrayList<WeiboEmotion>();
		JSONArray jsonArray = new JSONArray(rlt);
		WeiboEmotion data;
		for (int i = 0; i < jsonArray.length(); i++) {
			data = new WeiboEmotion();
			JSONUtil.JSONToObject(jsonArray.getJSONObject(i), data);
			datas.add(data);
		}
		return datas;
	}
	
	/**
	 * 获取微博官方表情
	 * 
	 * @param context
	 * @return listEmotions
	 */
	public static List<WeiboEmotion> getListEmotions(Context context){
		// On failure the exception is only printed and listEmotions stays null, so the caller gets
		// null and the next call tries again.
		if(listEmotions==null){
			try {
				listEmotions=getEmotions(context, Weibo.getRadioInstance());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listEmotions;
	}
	
	/**
	 * 获取微博官方表情
	 * 
	 * @param context
	 * @return mapEmotions
	 */
	public static Map<String, WeiboEmotion> getWeiboEmotions(Context context){
		if(mapEmotions==null){
			List<WeiboEmotion> emotions=getListEmotions(context);
			// 表情获取失败时不缓存, 下次再试
			if(emotions==null){
				return new HashMap<String, WeiboEmotion>();
			}
			mapEmotions=new HashMap<String, WeiboEmotion>();
			for(WeiboEmotion emotion:emotions){
				// If two emotions share a phrase, the later one in the list replaces the earlier
				// one.
				mapEmotions.put(emotion.phrase, emotion);
			}
		}
		return mapEmotions;
	}
	
	/**
	 * 根据用户ID获取用户信息
	 * 
	 * @param context
	 * @param weibo
	 * @param uid 用户ID
	 * @return
	 */
	public static User getShowUser(Context context, Weibo weibo,String uid) throws JSONException, Exception {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		bundle.add("uid",uid);
		// A synchronous call; the response is parsed as one JSON object and mapped onto User.
		String rlt = weibo.request(context, Weibo.SERVER + SHOW_USER, bundle, "GET", weibo.getAccessToken());
		User user = new User();
		JSONObject json = new JSONObject(rlt);
		JSONUtil.JSONToObject(json, user);
		return user;
	}
	
	/**
	 * 发表一条微博信息 并上传图片
	 * 
	 * @param context
	 * @param weibo
	 * @param file 图片路径
	 * @param status 微博内容
	 * @param lon 经度
	 * @param lat 纬度
	 * @return
	 */
	public static String upload(Context context, Weibo weibo,String file,String status,String lon, String lat) throws WeiboException, JSONException {
		WeiboParameters bundle = new WeiboParameters();
		// A non-null file both adds the pic parameter and selects the upload endpoint; a null file
		// posts text only through update.
		if(null != file){
			bundle.add("pic", file);
		}
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		bundle.add("status",status);
		// Coordinates are sent only when non-empty, so a post without a location carries neither
		// key.
		if(!TextUtils.isEmpty(lon)){
			bundle.add("long", lon);
		}
		if(!TextUtils.isEmpty(lat)){
			bundle.add("lat", lat);
		}
		String rlt = "";
		try {
			if(null != file){
				rlt = weibo.request(context, Weibo.SERVER + UPLOAD, bundle, "POST", weibo.getAccessToken());
			}else{
				rlt = weibo.request(context, Weibo.SERVER + UPDATE, bundle, "POST", weibo.getAccessToken());
			}
			return rlt;
		} catch (WeiboException e) {
			// The failure is rethrown wrapped in a new WeiboException.
			throw new WeiboException(e);
		} 
	}
	
	/**
	 * 根据令牌获取微博用户 ID
	 * 
	 * @param context
	 * @param weibo
	 * @return
	 */
	public static String getUserId(Context context, Weibo weibo) throws WeiboException, JSONException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		String rlt = weibo.request(context, Weibo.SERVER + GET_UID, bundle, "GET", weibo.getAccessToken());
		JSONObject json;
		json = new JSONObject(rlt);
		// getString throws JSONException if the response has no uid key.
		return json.getString("uid");
	}
	
	/**
	 * 发表一条微博信息 不添加图片
	 * 
	 * @param context
	 * @param weibo
	 * @param status  微博内容
	 * @param lon	经度
     * @param lat	纬度
	 * @return
	 */
	public static  String upload(Context context, Weibo weibo,String status,String lon, String lat) throws WeiboException, JSONException{
		// Passes a null file, which routes the post to the text-only update endpoint.
		return upload(context,weibo,null,status,lon,lat);
	}
	
	/**
	 * 转发微博
	 * @param context
	 * @param weibo
	 * @param status 微博信息
	 * @param id 需要转发的微博ID
	 * @return
	 */
	public static String repost(Context context, Weibo weibo, String status,String id) throws WeiboException, JSONException{
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("id", id);
		bundle.add("status", status);
		bundle.add("access_token", AuthorizeActivity.ACCESS_TOKEN_KEY_User);
		String rlt = "";
		try {
			// Sends the new status text together with the id of the post being reposted, as a
			// POST.
			rlt = weibo.request(context, Weibo.SERVER + REPOST, bundle, "POST",weibo.getAccessToken());
		} catch (WeiboException e) {
			throw new WeiboException(e);
		}
		return rlt;
	}
}
