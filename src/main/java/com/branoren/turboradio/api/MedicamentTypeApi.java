/*
 * Builds a JSON document of five fixed categories in code, then parses it back into MedicamentType
 * beans. No server request is made.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicamentTypeApi {
	public static final String MEDICAMENT_CLASSIFY = "medicine/classify/list";

	/**
	 * params_k and params_v do not affect the result. Each call builds and parses the same data
	 * again. Errors are printed, not thrown, so a failure returns an empty list, or a list whose
	 * last bean is only partly filled.
	 */
	public static ArrayList<MedicamentType> getList(String[] params_k, String[] params_v) throws TRException {
		String json = encapsulationJsonData();
		ArrayList<MedicamentType> typeList = new ArrayList<MedicamentType>();
		try {
			JSONObject jsonMain = new JSONObject(json);
			JSONArray jsonTypes = jsonMain.getJSONArray("classify");

			for (int i = 0; i < jsonTypes.length(); i++) {
				MedicamentType type = new MedicamentType();
				typeList.add(type);
				JSONUtil.JSONToObject(jsonTypes.getJSONObject(i), type);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeList;
	}

	/**
	 * Builds an object with one "classify" array of five id and name objects, the shape that
	 * getList reads.
	 */
	public static String encapsulationJsonData() {
		// Stays as the empty string if JSONException is thrown. getList then fails to parse it and
		// returns an empty list.
		String json = "";
		try {
			JSONArray jsonArray = new JSONArray();
			String[] typeName = { "\ufffd\ufffd\u00f0\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u03f5\u0373",
					"\ufffd\ufffd\ufffd\ufffd\u046a", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04a9" };
			for (int i = 0; i < typeName.length; i++) {
				JSONObject typeJson = new JSONObject();
				// Ids are the index plus 10, so the five entries get 10 through 14 and the third
				// one gets 12. The keys are MedicamentType's field names, which getList fills.
				typeJson.put("id", i + 10);
				typeJson.put("name", typeName[i]);
				jsonArray.put(typeJson);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classify", jsonArray);
			// The whole structure is serialized in one step, so the returned text is either the
			// full document or the empty string.
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
