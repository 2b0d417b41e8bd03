/*
 * Copies values between JSON objects and the public String fields of a plain object by reflection;
 * fields of other types are skipped in both directions. toObject creates the target with its
 * no-argument constructor and fills it through JSONToObject.
 */
package com.bravodex.turboradio.common;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * JSON工具类
 */
public abstract class JSONUtil {
	
	public static void JSONToObject(JSONObject jsonObj, Object obj)
			throws Exception {
		if (obj == null)
			return;
		Class clazz = obj.getClass();
		Field[] fields = clazz.getFields();
		for (Field f : fields) {
			Class fc = f.getType();
			if (String.class.equals(fc)) {
				// A key missing from the JSON leaves the field unchanged, and the value "null" in
				// any letter case becomes an empty string.
				if(!jsonObj.has(f.getName())){
					continue;
				}
				String filedValue = jsonObj.getString(f.getName());
				if("null".equalsIgnoreCase(filedValue)){
					filedValue="";
				}
				f.set(obj, filedValue);
			}
			continue;
		}
	}
	public static boolean toBoolean(String str){
		return "true".equalsIgnoreCase(str);
	}
	public static Object toObject(String jsonStr, Class clazz) throws Exception {
		Object obj = clazz.newInstance();
		JSONToObject(new JSONObject(jsonStr), obj);
		return obj;
	}

	public static String toJson(Object obj) throws Exception {
		if (obj == null)
			return "";
		JSONObject jsonObj=new JSONObject();
		Class clazz = obj.getClass();
		Field[] fields = clazz.getFields();
		for (Field f : fields) {
			Class fc = f.getType();
			if (String.class.equals(fc)) {
				// skip names already written
				if(jsonObj.has(f.getName())){
					continue;
				}
				// putOpt skips null values, so a field that is null produces no key.
				jsonObj.putOpt(f.getName(), f.get(obj));
			}
			continue;
		}
		return jsonObj.toString();
	}
}
