package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static wrappers for the medicine endpoints. Each call runs ApiUtil.Api.execute and maps the JSON
 * reply onto plain objects with JSONUtil.JSONToObject.
 */
public class MedicamentApi {
	/**
	 * Medicine subject list interface
	 */
	public static final String SUBJECT_LIST = "medicine/subject/list.json";
	/**
	 * Medicine category list interface
	 */
	public static final String SORT_LIST = "medicine/category/list.json";
	/**
	 * Medicine list interface
	 */
	public static final String MEDICAMENT_LIST = "medicine/list.json";
	/**
	 * Medicine details
	 */
	public static final String MEDICAMENT_DETAIL = "medicine/show.json";
	/**
	 * Get a list of the medicine categories
	 */
	public static final String MEDICAMENT_CLASSIFY = "medicine/categroy/list.json";
	/**
	 * Medicine comment list interface
	 */
	public static final String MEDICAMENT_COMMENT = "medicine/comment/list.json";

	/**
	 * Medicine comment list interface
	 */
	public static final String MEDICAMENT_OPINION = "medicine/comment/list.json";

	/**
	 * All medicine subjects
	 * @param keys request keys
	 * @param values request values
	 * @return
	 * @throws TRException
	 */
	public static List<MedicamentSubject> allSubjects(String[] keys, String[] values)
			throws TRException {

		// keys and values are passed through unchanged.
		String json = ApiUtil.Api.execute(SUBJECT_LIST, keys, values);

		List<MedicamentSubject> datas = new ArrayList<MedicamentSubject>();

		// When "subjects" appears nowhere in the reply, an empty list is returned instead of an
		// error. Any reply containing the word, even inside a value, still goes to the parser.
		if (json.contains("subjects")) {// The key words found

			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray array = jsonObj.getJSONArray("subjects");

				for (int i = 0; i < array.length(); i++) {

					JSONObject jsonObject = array.getJSONObject(i);
					// Create a new object
					MedicamentSubject data = new MedicamentSubject();
					// Add to the list of
					datas.add(data);
					// Parsing JSON string and stored to the object
					JSONUtil.JSONToObject(jsonObject, data);
				}

			} catch (Exception ex) {
				// Parse or mapping failures are wrapped in TRException with the same message, and
				// the partly built list is dropped.
				throw new TRException(ex.getMessage(), ex);
			}
		}
		return datas;
	}

	/**
	 * Medicine list matching the given conditions
	 * 
	 * @param keys request keys
	 * @param values request values
	 * @return
	 * @throws TRException
	 */
	public static List<MedicamentList> allMedicaments(String[] keys, String[] values)
			throws TRException {

		String json = ApiUtil.Api.execute(MEDICAMENT_LIST, keys, values);

		List<MedicamentList> datas = new ArrayList<MedicamentList>();
		// Same rule as for subjects: without the "medicines" text the result is an empty list, not
		// an error.
		if (json.contains("medicines")) {// If the result includes the medicines key

			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray array = jsonObj.getJSONArray("medicines");

				for (int i = 0; i < array.length(); i++) {

					JSONObject jsonObject = array.getJSONObject(i);
					// Create a new object
					MedicamentList data = new MedicamentList();
					// Add to the list of
					datas.add(data);
					// JSON parsing strings save to the object
					JSONUtil.JSONToObject(jsonObject, data);
				}

			} catch (Exception ex) {
				throw new TRException(ex.getMessage(), ex);
			}
		}
		return datas;
	}

	public static MedicineDetail medicienDetail(String[] params_k,
			String[] params_v) throws TRException {
		String json = ApiUtil.Api.execute(MEDICAMENT_DETAIL, params_k,
				params_v);

		// The detail is mapped from the top-level reply object, not from a nested key.
		MedicineDetail detial = new MedicineDetail();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONUtil.JSONToObject(jsonObject, detial);
		} catch (Exception e) {
			throw new TRException(e.getMessage(), e);
		}
		return detial;
	}

	/**
	 * As with the other list calls, parse or mapping failures are wrapped in TRException and no
	 * partial list is returned.
	 */
	public static ArrayList<MedicamentType> getList(String[] params_k,
			String[] params_v) throws TRException {
		String json = ApiUtil.Api.execute(MEDICAMENT_CLASSIFY, params_k,
				params_v);

		ArrayList<MedicamentType> typeList = new ArrayList<MedicamentType>();
		try {
			JSONObject jsonMain = new JSONObject(json);
			JSONArray jsonTypes = jsonMain.getJSONArray("categroys");

			for (int i = 0; i < jsonTypes.length(); i++) {
				MedicamentType type = new MedicamentType();

				// The entry is added before it is filled; a failure in JSONToObject drops the
				// whole list.
				typeList.add(type);
				JSONUtil.JSONToObject(jsonTypes.getJSONObject(i), type);
			}
		} catch (Exception e) {
			throw new TRException(e.getMessage(), e);
		}

		return typeList;
	}

	/**
	 * Medicine comments
	 * 
	 * @param keys request keys
	 * @param values request values
	 * @return
	 * @throws TRException
	 */
	public static List<MedicineComment> allComment(String[] keys, String[] values)
			throws TRException {

		String json = ApiUtil.Api.execute(MEDICAMENT_COMMENT, keys, values);

		List<MedicineComment> datas = new ArrayList<MedicineComment>();

		// Without the "comments" text anywhere in the reply, an empty list is returned rather than
		// an error.
		if (json.contains("comments")) {// The key words found

			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray array = jsonObj.getJSONArray("comments");

				for (int i = 0; i < array.length(); i++) {

					JSONObject jsonObject = array.getJSONObject(i);
					// Create a new object
					MedicineComment data = new MedicineComment();
					// Add to the list of
					datas.add(data);
					// Parsing JSON string and stored to the object
					JSONUtil.JSONToObject(jsonObject, data);
				}

			} catch (Exception ex) {
				// Parse failures become TRException, and no partial list is returned.
				throw new TRException(ex.getMessage(), ex);
			}
		}
		return datas;
	}

}
