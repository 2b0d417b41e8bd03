package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MsnApi {

	/**
	 * Message list interface
	 */
	public static final String LIST = "messages/list.json";
	/**
	 * Message delete interface
	 */
	public static final String DELETE = "messages/delete.json";
	public static final String SHOW = "messages/show.json";

	/**
	 * The number of messages not read interface
	 */
	public static final String COUNT_UNREAD = "messages/count_unread.json";

	/**
	 * Message list
	 * 
	 * @param since_id
	 * @param end_id
	 * @param count
	 * @param length
	 * @return
	 * @throws TRException
	 */
	public static List<Msn> getList(String since_id, String end_id,
			String count, String length) throws TRException {
		// end_id is sent under the key "max_id". The four values must stay in the same order as
		// their keys.
		String json = ApiUtil.Api.execute(
				LIST,
				new String[] { "since_id", "max_id", "count", "length" },
				new String[] { since_id, end_id, count, length });

		List<Msn> messageList = new ArrayList<Msn>();

		try {
			JSONObject jsonObj = new JSONObject(json);

			// A reply without a "messages" array throws and is rethrown as TRException, unlike the
			// medicine lists, which return empty.
			JSONArray array = jsonObj.getJSONArray("messages");

			for (int i = 0; i < array.length(); i++) {

				// Create a new object
				Msn message = new Msn();

				// Add to the list of
				messageList.add(message);

				// Parsing JSON string and stored to the object
				JSONUtil.JSONToObject(array.getJSONObject(i), message);
			}

		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return messageList;
	}

	/**
	 * Maps the whole reply object onto one Msn; no nested key is used.
	 */
	public static Msn getMessage(String id) throws TRException {
		String json = ApiUtil.Api.execute(SHOW, new String[] { "id" },
				new String[] { id });

		Msn message = new Msn();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONUtil.JSONToObject(jsonObj, message);
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
		return message;
	}

	public static int getCountUnread() throws TRException {
		// Sent with no parameters. The count is read from "counts", and any parse failure becomes
		// TRException.
		String json = ApiUtil.Api.execute(COUNT_UNREAD, null,
				null);
		try {
			JSONObject jsonObj = new JSONObject(json);

			return jsonObj.getInt("counts");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes the given messages and returns the server result
	 * @param ids
	 * @return
	 * @throws TRException
	 */
	public static String doDelete(String ids) throws TRException {
		// ids goes as one parameter value, so any joining of several ids is up to the caller.
		String json = ApiUtil.Api.execute(DELETE, new String[] { "ids" },new String[] { ids });
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A missing "result" key throws and becomes TRException; it is never an empty string.
			return jsonObj.getString("result");
		} catch (Exception ex) {
			throw new TRException(ex.getMessage(), ex);
		}
	}
}
