/*
 * Copies string values between JSON objects and an object's public String fields by reflection,
 * matching JSON keys to field names; fields of other types are ignored in both directions.
 */
package com.branoren.turboradio.common;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class JSONUtil {

	public static void JSONToObject(JSONObject json, Object data) throws Exception {
		if (data == null)
			return;
		Field[] fields = data.getClass().getFields();
		for (Field f : fields) {
			if (String.class.equals(f.getType()) && json.has(f.getName())) {
				String v = json.getString(f.getName());
				// A JSON null, or the text "null" in any case, becomes an empty string.
				if ("null".equalsIgnoreCase(v)) {
					v = "";
				}
				f.set(data, v);
			}
		}
	}

	public static boolean toBoolean(String v) {
		return "true".equalsIgnoreCase(v);
	}

	public static Object toObject(String json, Class<?> clz) throws Exception {
		// clz needs a public no-argument constructor.
		Object data = clz.newInstance();
		JSONToObject(new JSONObject(json), data);
		return data;
	}

	public static String toJson(Object data) throws Exception {
		if (data == null) {
			return "";
		}
		JSONObject json = new JSONObject();
		Field[] fields = data.getClass().getFields();
		for (Field f : fields) {
			if (String.class.equals(f.getType())) {
				// putOpt skips null values, so a field holding null is left out of the output.
				json.putOpt(f.getName(), f.get(data));
			}
		}
		return json.toString();
	}
}
