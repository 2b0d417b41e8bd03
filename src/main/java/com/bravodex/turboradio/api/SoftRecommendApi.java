/*
 * Fetches the recommended-software list and copies each element of the response's "softwares"
 * array onto a SoftRecommend with JSONUtil.JSONToObject. Parse and mapping failures are rethrown
 * as TRException, though the method declares plain Exception.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SoftRecommendApi {
    public static final String LIST = "system/recommend_softwares.json";

    public static List<SoftRecommend> getList() throws Exception {
        // execute is called outside the try, so its failures propagate without rewrapping.
        String content = ApiUtil.Api.execute(LIST, null, null);
        try {
            List<SoftRecommend> softRecommendList = new ArrayList<SoftRecommend>();
            JSONObject jsonObject = new JSONObject(content);
            // A missing or non-array "softwares" key throws, so the call fails instead of
            // returning an empty list.
            JSONArray items = jsonObject.getJSONArray("softwares");
            int len = items.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = items.getJSONObject(i);
                SoftRecommend softRecommend = new SoftRecommend();
                JSONUtil.JSONToObject(item, softRecommend);
                softRecommendList.add(softRecommend);
            }
            return softRecommendList;
        } catch (Exception ex) {
            throw new TRException(ex.getMessage(), ex);
        }
    }
}
