/*
 * Calls the scenery endpoints through ApiUtil.Api.execute and maps the JSON onto Scenery,
 * SceneryDetail and Criticism with JSONUtil.JSONToObject. Each method creates its result first and
 * returns it unfilled for a null or empty reply, so callers get an object rather than null. Nested
 * arrays are mapped item by item before the top-level fields are copied, and parsing failures are
 * rethrown as TRException.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SceneryApi{
	public final static String LIST="scenery/list.json";
	public final static String SHOW="scenery/detail.json";
	public final static String CRITICISM="tongcheng/comment_list.json";
	
	/**
	 * keys and values go to execute as parallel arrays. The "sceneries" test is a substring check
	 * on the raw text. A reply without that word returns an empty list. A reply that mentions it
	 * without holding the array still reaches getJSONArray, which throws.
	 */
	public static ArrayList<Scenery> getList(String[] keys,String[] values)throws TRException{
		ArrayList<Scenery>sceneryList=new ArrayList<Scenery>();
			String content=ApiUtil.Api.execute(LIST, keys, values);
			if(content==null||"".equals(content)||!content.contains("sceneries"))return sceneryList;
			try{
				JSONObject json=new JSONObject(content);
				JSONArray jsonArray = json.getJSONArray("sceneries");
				for(int i=0;i<jsonArray.length();i++){
					Scenery scenery=new Scenery();
					sceneryList.add(scenery);
					JSONUtil.JSONToObject(jsonArray.getJSONObject(i),scenery);
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new TRException(e.getMessage(),e);
			}
		return sceneryList;
	}
	
	/**
	 * After a reply is parsed, ticketType, image and sizeCodes are non-null lists, even when their
	 * arrays are absent. ticketType and sizeCodes are guarded by substring tests on the raw text.
	 * image uses optJSONArray, which also skips a value that is not an array. An empty reply
	 * leaves all three lists unset.
	 */
	public static SceneryDetail getSceneryDetail(String sceneryId)throws TRException{
		String content=ApiUtil.Api.execute(SHOW, new String[]{"sceneryId"}, new String[]{sceneryId});
		SceneryDetail sceneryDetail;
		sceneryDetail=new SceneryDetail();
		if(content==null||"".equals(content))return sceneryDetail;
		try {
			JSONObject jsonObject=new JSONObject(content);
			sceneryDetail.ticketType=new ArrayList<SceneryDetail.SceneryTicket>();
			if(content.contains("ticketType")){
				JSONArray ticketArray=jsonObject.getJSONArray("ticketType");
				for(int i=0;i<ticketArray.length();i++){
					SceneryDetail.SceneryTicket ticket=new SceneryDetail.SceneryTicket();
					sceneryDetail.ticketType.add(ticket);
					JSONUtil.JSONToObject(ticketArray.getJSONObject(i), ticket);
				}
			}
			sceneryDetail.image=new ArrayList<SceneryDetail.SceneryDetailImages>();
			if(jsonObject.optJSONArray("image")!=null){
				JSONArray imageArray=jsonObject.getJSONArray("image");
				for(int i=0;i<imageArray.length();i++){
					SceneryDetail.SceneryDetailImages image=new SceneryDetail.SceneryDetailImages();
					sceneryDetail.image.add(image);
					JSONUtil.JSONToObject(imageArray.getJSONObject(i), image);
				}
			}
			sceneryDetail.sizeCodes=new ArrayList<SceneryDetail.ImageCode>();
			if(content.contains("sizeCodes")){
				JSONArray imageCodeArrays=jsonObject.getJSONArray("sizeCodes");
				for(int i=0;i<imageCodeArrays.length();i++){
					SceneryDetail.ImageCode imageCode=new SceneryDetail.ImageCode();
					sceneryDetail.sizeCodes.add(imageCode);
					JSONUtil.JSONToObject(imageCodeArrays.getJSONObject(i), imageCode);
				}
			}
			JSONUtil.JSONToObject(jsonObject, sceneryDetail);
		} catch (Exception e) {
			throw new TRException(e.getMessage(),e);
		}
		return sceneryDetail;
		
	}
	/**
	 * comments becomes a new list only after the "comments" substring is found and parsing starts.
	 * An empty or comment-less reply returns the Criticism with comments as its class initializes
	 * it.
	 */
	public static Criticism getCriticism(String[] keys,String[] values)throws TRException{
		Criticism criticism=new Criticism();
		String content=ApiUtil.Api.execute(CRITICISM, keys, values);
		if(content==null||"".equals(content)||!content.contains("comments"))return criticism;
		try {
			JSONObject jsonObject=new JSONObject(content);
			JSONArray comments=jsonObject.getJSONArray("comments");
			criticism.comments=new ArrayList<Criticism.Tongcheng>();
			for(int i=0;i<comments.length();i++){
				Criticism.Tongcheng tongcheng=new Criticism.Tongcheng();
				criticism.comments.add(tongcheng);
				JSONUtil.JSONToObject(comments.getJSONObject(i), tongcheng);
			}
			JSONUtil.JSONToObject(jsonObject, criticism);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TRException(e.getMessage(),e);
		}
		
		return criticism;
	}

}
