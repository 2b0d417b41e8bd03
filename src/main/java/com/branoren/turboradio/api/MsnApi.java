/*
 * Message endpoints that list, show, count unread and delete messages. Each call sends its
 * arguments through ApiUtil.Api.execute, parses the JSON reply, and maps it into Msn beans or
 * reads a single value from it. Parse and mapping errors are rethrown as TRException with the
 * cause kept.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MsnApi {

	public static final String SHOW = "messages/show.json";
	public static final String DELETE = "messages/delete.json";
	public static final String LIST = "messages/list.json";
	public static final String COUNT_UNREAD = "messages/count_unread.json";

	/**
	 * The four arguments are matched by position to the request keys. end_id is sent under the
	 * name "max_id".
	 */
	public static List<Msn> getList(String since_id, String end_id,
			String count, String length) throws TRException {
		// The two arrays are matched by index, so the keys and values must stay in the same order.
		String value = ApiUtil.Api.execute(LIST, new String[] { "since_id",
				"max_id", "count", "length" }, new String[] { since_id, end_id,
				count, length });

		List<Msn> messageList = new ArrayList<Msn>();
		try {
			JSONObject json = new JSONObject(value);
			JSONArray array = json.getJSONArray("messages");

			for (int index = 0; index < array.length(); index++) {
				Msn message = new Msn();
				messageList.add(message);
				JSONUtil.JSONToObject(array.getJSONObject(index), message);
			}
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return messageList;
	}

	public static Msn getMessage(String id) throws TRException {

		String value = ApiUtil.Api.execute(SHOW, new String[] { "id" },
				new String[] { id });

		Msn message = new Msn();
		try {
			JSONObject jsonObj = new JSONObject(value);
			JSONUtil.JSONToObject(jsonObj, message);
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return message;
	}

	/**
	 * Sends no parameters, passing null for both arrays, and expects an integer "counts" key in
	 * the reply. A missing or non-numeric value throws TRException.
	 */
	public static int getCountUnread() throws TRException {
		String value = ApiUtil.Api.execute(COUNT_UNREAD, null, null);

		try {
			JSONObject jsonObj = new JSONObject(value);
			return jsonObj.getInt("counts");

		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Sends ids as a single value and returns the reply's "result" text without reading it, so the
	 * caller decides whether it means success.
	 */
	public static String doDelete(String ids) throws TRException {
		String value = ApiUtil.Api.execute(DELETE, new String[] { "ids" },
				new String[] { ids });

		try {
			JSONObject jsonObj = new JSONObject(value);
			return jsonObj.getString("result");

		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);

		}
	}
}
