/*
 * A user message filled from JSON, with helpers that turn its raw string fields into a resource id
 * for the type label, a reformatted date and a read flag.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Msn implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * sdf reads the server's created_at value and sdf1 writes it for display. Both are static, so
	 * every instance uses the same two formatter objects.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	public String id;
	public String title;
	public String created_at;
	public String isread;
	public String msg;
	public String type;

	/**
	 * Filled once when the class loads. Codes "0" to "3" map to their own string resource ids.
	 */
	static Map<String, Integer> TYPES = new HashMap<String, Integer>();
	static {
		TYPES.put("0", R.string.msn_type_0);
		TYPES.put("1", R.string.msn_type_1);
		TYPES.put("2", R.string.msn_type_2);
		TYPES.put("3", R.string.msn_type_3);
	}

	/**
	 * Any code not in the map, including null, falls back to the label for type "0".
	 */
	public int getType() {
		return TYPES.containsKey(type) ? TYPES.get(type) : R.string.msn_type_0;
	}

	/**
	 * Changes the time stamp from dash separated with seconds to slash separated without seconds.
	 * When created_at does not match the input pattern, the ParseException is swallowed and the
	 * result is an empty string.
	 */
	public String getDate() {
		String result = "";
		try {
			result = sdf1.format(sdf.parse(created_at));
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * True only when the flag is exactly "1". Null and any other value count as unread.
	 */
	public boolean isRead() {
		return "1".equals(isread);
	}
}
