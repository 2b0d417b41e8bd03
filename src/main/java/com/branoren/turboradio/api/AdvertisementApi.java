/*
 * Fetches advertisements from the radio API and maps the JSON into Advertisement objects. Each
 * call runs ApiUtil.Api.executeRadio for one endpoint path, parses the returned text, and wraps
 * any parse or mapping failure in a TRException.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdvertisementApi {

	public final static String LIST = "advertisements/list.json";
	public final static String SHOW = "advertisements/show.json";

	public static List<Advertisement> getList() throws TRException {
		String data = ApiUtil.Api.executeRadio(LIST, null, null);
		List<Advertisement> advertList = new ArrayList<Advertisement>();
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONArray array = jsonObj.getJSONArray("advertisements");
			for (int i = 0; i < array.length(); i++) {
				Advertisement advert = new Advertisement();
				// The object is added before it is filled; if mapping throws, the exception
				// escapes and the partial list is discarded.
				advertList.add(advert);
				JSONUtil.JSONToObject(array.getJSONObject(i), advert);
			}
		} catch (Exception ex) {
			throw new TRException(ex);
		}
		return advertList;
	}

	public static Advertisement getAdvertisement(String id) throws TRException {
		String data = ApiUtil.Api.executeRadio(SHOW, new String[] { "id" },
				new String[] { id });
		Advertisement advertisement = new Advertisement();
		try {
			JSONObject jsonObj = new JSONObject(data);
			JSONUtil.JSONToObject(jsonObj, advertisement);
		} catch (Exception ex) {
			// Unlike getList, this passes the cause's message on as the TRException message.
			throw new TRException(ex.getMessage(), ex);
		}
		return advertisement;
	}

}
