/*
 * Fetches the recommended-software list from the LIST endpoint and turns each element of the
 * response's "softwares" array into a SoftRecommend, passing it and a new SoftRecommend to
 * JSONUtil.JSONToObject and keeping array order.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SoftRecommendApi {
	/**
	 * 推荐软件列表
	 */
	public static final String LIST = "system/recommend_softwares.json";

	public static List<SoftRecommend> getList() throws Exception {
		String content = ApiUtil.Api.execute(LIST, null, null);
		try {
			List<SoftRecommend> softRecommendList = new ArrayList<SoftRecommend>();
			JSONObject jsonObj = new JSONObject(content);
			JSONArray jsonArray = jsonObj.getJSONArray("softwares");
			for (int i = 0; i < jsonArray.length(); i++) {
				SoftRecommend softRecommend = new SoftRecommend();
				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), softRecommend);
				softRecommendList.add(softRecommend);
			}
			return softRecommendList;
		} catch (Exception e) {
			// Any parse failure, including a missing "softwares" key, is rethrown as TRException
			// with the original cause; errors thrown by execute happen before the try and are not
			// wrapped here.
			throw new TRException(e.getMessage(), e);
		}
	}
}
