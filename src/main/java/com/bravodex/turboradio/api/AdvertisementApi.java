/*
 * Static calls that fetch advertisements from the radio API through ApiUtil.Api.executeRadio,
 * parse the returned text and copy each JSON object onto a new Advertisement with
 * JSONUtil.JSONToObject.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdvertisementApi {

	public static final String LIST = "advertisements/list.json";
	public static final String SHOW = "advertisements/show.json";

	public static List<Advertisement> getList() throws TRException {
		// No parameters are sent, so both the name array and the value array are null.
		String content = ApiUtil.Api.executeRadio(LIST, null, null);

		List<Advertisement> results = new ArrayList<Advertisement>();
		try {
			JSONObject jsonTopObj = new JSONObject(content);
			JSONArray arrayObj = jsonTopObj.getJSONArray("advertisements");
			for (int i = 0; i < arrayObj.length(); i++) {
				Advertisement adv = new Advertisement();
				// Each record is added before it is filled, but any parse failure discards the
				// whole list by throwing TRException.
				results.add(adv);
				JSONUtil.JSONToObject(arrayObj.getJSONObject(i), adv);
			}
		} catch (Exception e) {
			throw new TRException(e);
		}

		return results;
	}

	public static Advertisement getAdvertisement(String id) throws TRException {
		// The response body is the advertisement object itself, not an object wrapped under a key.
		String content = ApiUtil.Api.executeRadio(SHOW, new String[] { "id" }, new String[] { id });

		Advertisement advertisement = new Advertisement();
		try {
			JSONObject jsonObj = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObj, advertisement);
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}

		return advertisement;
	}
}
