/*
 * Fetches medicine data from the server endpoints named by the constants. Each method sends
 * parallel key and value arrays through ApiUtil.Api.execute, parses the JSON text it gets back,
 * and maps each object onto a new bean with JSONUtil.JSONToObject. Errors from parsing or mapping
 * are rethrown as TRException with the cause kept. List methods return a new list on every call.
 * They never return null.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicamentApi {
	public static final String MEDICAMENT_LIST = "medicine/list.json";
	public static final String MEDICAMENT_COMMENT = "medicine/comment/list.json";
	public static final String MEDICAMENT_DETAIL = "medicine/show.json";
	public static final String MEDICAMENT_CLASSIFY = "medicine/categroy/list.json";
	public static final String MEDICAMENT_OPINION = "medicine/comment/list.json";
	public static final String SORT_LIST = "medicine/category/list.json";
	public static final String SUBJECT_LIST = "medicine/subject/list.json";

	/**
	 * keys and values are passed to execute as they are, so each key must sit at the same index as
	 * its value.
	 */
	public static List<MedicamentSubject> allSubjects(String[] keys,
			String[] values) throws TRException {
		String value = ApiUtil.Api.execute(SUBJECT_LIST, keys, values);

		List<MedicamentSubject> datas = new ArrayList<MedicamentSubject>();
		// This plain text test runs before parsing. A response that does not contain "subjects"
		// anywhere returns an empty list. A response that contains the word somewhere other than
		// as a top-level array key still reaches getJSONArray, which throws, and the error comes
		// back as TRException.
		if (value.contains("subjects")) {
			try {
				JSONObject json = new JSONObject(value);
				JSONArray array = json.getJSONArray("subjects");
				for (int index = 0; index < array.length(); index++) {
					MedicamentSubject data = new MedicamentSubject();
					// Each bean is added before it is filled. If mapping fails partway, the
					// exception leaves the method and the partial list is never returned.
					datas.add(data);
					JSONUtil.JSONToObject(array.getJSONObject(index), data);
				}

			} catch (Exception ex) {
				throw new TRException(ex.getMessage(), ex);
			}
		}
		return datas;
	}

	/**
	 * Works the same way as allSubjects, but reads the "medicines" array into MedicamentList
	 * beans. A response without that word returns an empty list.
	 */
	public static List<MedicamentList> allMedicaments(String[] keys,
			String[] values) throws TRException {
		String value = ApiUtil.Api.execute(MEDICAMENT_LIST, keys, values);

		List<MedicamentList> datas = new ArrayList<MedicamentList>();
		if (value.contains("medicines")) {
			try {
				JSONObject json = new JSONObject(value);
				JSONArray array = json.getJSONArray("medicines");
				for (int index = 0; index < array.length(); index++) {
					MedicamentList data = new MedicamentList();
					datas.add(data);
					JSONUtil.JSONToObject(array.getJSONObject(index), data);
				}

			} catch (Exception ex) {
				throw new TRException(ex.getMessage(), ex);
			}
		}
		return datas;
	}

	/**
	 * There is no presence check here. The whole top-level response object is mapped onto one
	 * MedicineDetail, and text that does not parse throws TRException.
	 */
	public static MedicineDetail medicienDetail(String[] params_k,
			String[] params_v) throws TRException {
		String json = ApiUtil.Api.execute(MEDICAMENT_DETAIL, params_k, params_v);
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
	 * Parse failures become TRException, with the original exception kept as the cause, as in the
	 * other calls here.
	 */
	public static ArrayList<MedicamentType> getList(String[] params_k,
			String[] params_v) throws TRException {
		String value = ApiUtil.Api.execute(MEDICAMENT_CLASSIFY, params_k,
				params_v);
		ArrayList<MedicamentType> typeList = new ArrayList<MedicamentType>();
		try {
			JSONObject jsonMain = new JSONObject(value);
			// Unlike the other list methods, this one has no text check before parsing, so a
			// response without a "categroys" array throws instead of returning an empty list.
			JSONArray jsonTypes = jsonMain.getJSONArray("categroys");

			for (int i = 0; i < jsonTypes.length(); i++) {
				MedicamentType type = new MedicamentType();
				typeList.add(type);
				JSONUtil.JSONToObject(jsonTypes.getJSONObject(i), type);
			}

		} catch (Exception e) {
			throw new TRException(e.getMessage(), e);
		}
		return typeList;
	}

	/**
	 * Works the same way as allSubjects, reading the "comments" array into MedicineComment beans,
	 * with an empty list when that word is absent.
	 */
	public static List<MedicineComment> allComment(String[] keys,
			String[] values) throws TRException {
		String value = ApiUtil.Api.execute(MEDICAMENT_COMMENT, keys, values);

		List<MedicineComment> datas = new ArrayList<MedicineComment>();
		if (value.contains("comments")) {
			try {
				JSONObject json = new JSONObject(value);
				JSONArray array = json.getJSONArray("comments");
				for (int index = 0; index < array.length(); index++) {
					MedicineComment data = new MedicineComment();
					datas.add(data);
					JSONUtil.JSONToObject(array.getJSONObject(index), data);
				}

			} catch (Exception ex) {
				throw new TRException(ex.getMessage(), ex);
			}
		}
		return datas;
	}

}
