/*
 * Wraps the scenery list, detail and comment endpoints. Each method calls ApiUtil.Api.execute,
 * parses the JSON and copies fields onto Scenery, SceneryDetail or Criticism with
 * JSONUtil.JSONToObject, building nested lists itself. A null or empty response returns an empty
 * result object instead of throwing. Parse failures are rethrown as TRException. Most key checks
 * are substring searches on the raw text; the image check uses optJSONArray.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SceneryApi {

    public static final String LIST = "scenery/list.json";

    public static final String SHOW = "scenery/detail.json";

    public static final String CRITICISM = "tongcheng/comment_list.json";

    /**
     * 读取景点列表
     */
    public static ArrayList<Scenery> getList(String[] params_k, String[] params_v)
            throws TRException {

        ArrayList<Scenery> sceneryList = new ArrayList<Scenery>();
        String content = ApiUtil.Api.execute(LIST, params_k, params_v);
        // A null or empty response skips parsing and returns the empty list.
        if (null != content && !"".equals(content)) {
            // This is a plain substring test, so "sceneries" appearing anywhere in the text
            // passes; if it is not a top-level array, getJSONArray then throws and the call fails
            // with TRException.
            if (content.contains("sceneries")) {

                try {
                    JSONObject jsonObj = new JSONObject(content);
                    JSONArray jsonArray = jsonObj.getJSONArray("sceneries");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Scenery scenery = new Scenery();
                        sceneryList.add(scenery);

                        JSONUtil.JSONToObject(jsonArray.getJSONObject(i), scenery);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new TRException(e.getMessage(), e);
                }

            }

        }
        return sceneryList;

    }

    /**
     * 读取景点详情
     * 
     * @param sceneryId
     */
    public static SceneryDetail getSceneryDetail(String sceneryId) throws TRException {

        // The single sceneryId parameter is sent as parallel one-element key and value arrays.
        String content = ApiUtil.Api.execute(SHOW, new String[] { "sceneryId" },
                new String[] { sceneryId });
        SceneryDetail sceneryDetail = new SceneryDetail();
        if (null != content && !"".equals(content)) {

            try {
                JSONObject jsonObj = new JSONObject(content);

                // The list is created before the check, so a response without "ticketType" still
                // yields an empty list rather than null.
                sceneryDetail.ticketType = new ArrayList<SceneryDetail.SceneryTicket>();
                // Substring test on the raw text: "ticketType" appearing only inside some value
                // still passes, and getJSONArray then throws.
                if (content.contains("ticketType")) {
                    JSONArray ticketArray = jsonObj.getJSONArray("ticketType");
                    for (int i = 0; i < ticketArray.length(); i++) {
                        SceneryDetail.SceneryTicket ticket = new SceneryDetail.SceneryTicket();
                        sceneryDetail.ticketType.add(ticket);
                        JSONUtil.JSONToObject(ticketArray.getJSONObject(i), ticket);

                    }
                }

                sceneryDetail.image = new ArrayList<SceneryDetail.SceneryDetailImages>();
                // optJSONArray returns null when "image" is absent or not an array, so that case
                // is skipped instead of throwing.
                if (jsonObj.optJSONArray("image") != null) {
                    JSONArray imageArray = jsonObj.getJSONArray("image");
                    for (int i = 0; i < imageArray.length(); i++) {
                        SceneryDetail.SceneryDetailImages images = new SceneryDetail.SceneryDetailImages();
                        sceneryDetail.image.add(images);
                        JSONUtil.JSONToObject(imageArray.getJSONObject(i), images);

                    }

                }

                sceneryDetail.sizeCodes = new ArrayList<SceneryDetail.ImageCode>();
                // Same raw-text test as for ticketType; a match that is not a top-level array ends
                // in TRException.
                if (content.contains("sizeCodes")) {
                    JSONArray imageCodesArray = jsonObj.getJSONArray("sizeCodes");
                    for (int i = 0; i < imageCodesArray.length(); i++) {
                        SceneryDetail.ImageCode imageCode = new SceneryDetail.ImageCode();
                        sceneryDetail.sizeCodes.add(imageCode);
                        JSONUtil.JSONToObject(imageCodesArray.getJSONObject(i), imageCode);
                    }
                }

                // Top-level fields are copied last, after the three nested lists are built.
                JSONUtil.JSONToObject(jsonObj, sceneryDetail);

            } catch (Exception e) {
                throw new TRException(e.getMessage(), e);
            }
        }
        return sceneryDetail;
    }

    /**
     * 读取同城评论列表
     */
    public static Criticism getCriticism(String[] params_k, String[] params_v) throws TRException {
        // comments is assigned only inside the branch below, so an empty response or one without
        // "comments" returns this object untouched.
        Criticism criticism = new Criticism();
        String content = ApiUtil.Api.execute(CRITICISM, params_k, params_v);
        if (null != content && !"".equals(content)) {
            if (content.contains("comments")) {

                try {
                    JSONObject jsonObj = new JSONObject(content);
                    JSONArray jsonArray = jsonObj.getJSONArray("comments");
                    criticism.comments = new ArrayList<Criticism.Tongcheng>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Criticism.Tongcheng tongcheng = new Criticism.Tongcheng();
                        criticism.comments.add(tongcheng);

                        JSONUtil.JSONToObject(jsonArray.getJSONObject(i), tongcheng);
                    }

                    // Top-level fields are copied after the comment list is built.
                    JSONUtil.JSONToObject(jsonObj, criticism);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new TRException(e.getMessage(), e);
                }
            }
        }

        return criticism;
    }

}
