// Replacement of the station's backend server: scenery/* (sights, their tickets and ticket orders).
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sights found by a keyword in the named fields or around a position within a radius, paged; a
 * sight's detail with its ticket types and pictures; ticket orders per booking mobile, in progress
 * until cancelled or the travel day has passed. As the Tongcheng-shaped app reads them, the order
 * paths answer rspCode "0000" on success and refuse in-band with another rspCode and rspDesc.
 * The hotel module's tongcheng/comment_list.json (type "2") reads the field "comments" of data/sceneries.json.
 */
class SceneryPaths {

	static final String OK = "0000";
	static final String REFUSED = "0001";
	static final String NO_ORDER = "20602";
	static final List<String> SEARCH_FIELDS = Arrays.asList("cityName", "sceneryName", "sceneryAddress");
	static final String[] SUMMARY = { "sceneryId", "sceneryName", "cityName", "provinceName", "sceneryAddress", "scenerySummary" };
	/** the cancel reasons the app offers (its array order_cancel), sent 1-based */
	static final int CANCEL_REASONS = 4;

	static JSONObject data;
	static List<JSONObject> sceneries;
	/** newest first */
	static final List<JSONObject> orders = new ArrayList<JSONObject>();
	static int nextOrder;

	static void register() throws Exception {
		data = Data.load("sceneries.json");
		sceneries = Data.list(data, "sceneries");
		orders.clear();
		for (JSONObject o : Data.list(data, "orders")) {
			o.put("travelDate", day(Data.time(o.getString("travelDate"))));
			o.put("creationTime", Data.format(Data.time(o.getString("creationTime"))));
			orders.add(o);
		}
		orders.sort((a, b) -> b.optString("creationTime").compareTo(a.optString("creationTime")));
		nextOrder = 1;
		StationServer.path("scenery/list.json", SceneryPaths::list);
		StationServer.path("scenery/detail.json", SceneryPaths::detail);
		StationServer.path("scenery/order_submit.json", SceneryPaths::submit);
		StationServer.path("scenery/order_list.json", SceneryPaths::orderList);
		StationServer.path("scenery/order_detail.json", SceneryPaths::orderDetail);
		StationServer.path("scenery/order_cancel.json", SceneryPaths::orderCancel);
	}

	static String day(Date d) {
		return Data.format("yyyy-MM-dd").format(d);
	}

	static JSONObject sight(String id) throws ApiError {
		for (JSONObject s : sceneries)
			if (id.equals(s.optString("sceneryId")))
				return s;
		throw new ApiError(ApiError.BAD_VALUE, "sceneryId");
	}

	/** The ticket type of sight s with this id, or null. */
	static JSONObject ticket(JSONObject s, String id) throws Exception {
		for (JSONObject t : Data.list(s, "ticketType"))
			if (id.equals(t.optString("ticketTypeId")))
				return t;
		return null;
	}

	static double degrees(Request r, String name) throws ApiError {
		try {
			return Double.parseDouble(r.need(name));
		} catch (NumberFormatException e) {
			throw new ApiError(ApiError.BAD_PARAM, name);
		}
	}

	/** The page "page" (from 1) of "pageSize" items of l. */
	static List<JSONObject> page(Request r, List<JSONObject> l) throws ApiError {
		long page = r.number("page", 1);
		long size = r.number("pageSize", 10);
		if (page < 1 || size < 1)
			throw new ApiError(ApiError.BAD_VALUE, "page, pageSize");
		int from = (int) Math.min(l.size(), (page - 1) * size);
		return l.subList(from, (int) Math.min(l.size(), from + size));
	}

	/**
	 * Around lat/lon within radius metres, nearest first; else those whose searchFields, joined in
	 * the order named, hold the keyword (the app's in-list search sends city name + typed text).
	 */
	static Object list(Request r) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (r.has("lat") || r.has("lon")) {
			double lat = degrees(r, "lat");
			double lon = degrees(r, "lon");
			long radius = r.number("radius", 5000);
			Map<JSONObject, Double> away = new HashMap<JSONObject, Double>();
			for (JSONObject s : sceneries) {
				double m = Data.metres(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"));
				if (m <= radius) {
					away.put(s, m);
					found.add(s);
				}
			}
			found.sort((a, b) -> Double.compare(away.get(a), away.get(b)));
		} else {
			String keyword = r.param("keyword").trim();
			String[] fields = r.param("searchFields").isEmpty() ? new String[] { "sceneryName" } : r.param("searchFields").split(",");
			for (String f : fields)
				if (!SEARCH_FIELDS.contains(f))
					throw new ApiError(ApiError.BAD_VALUE, "searchFields");
			for (JSONObject s : sceneries) {
				StringBuilder text = new StringBuilder();
				for (String f : fields)
					text.append(s.optString(f));
				if (text.indexOf(keyword) >= 0)
					found.add(s);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject s : page(r, found)) {
			JSONObject o = new JSONObject();
			for (String k : SUMMARY)
				o.put(k, s.optString(k));
			// the small picture of the first image
			JSONArray images = s.getJSONArray("image");
			o.put("imgPath", images.length() == 0 ? "" : data.getString("imageBaseUrl")
					+ data.getJSONArray("sizeCodes").getJSONObject(0).getString("sizeCode") + "/" + images.getJSONObject(0).getString("imagePath"));
			a.put(o);
		}
		return new JSONObject().put("sceneries", a);
	}

	/** The sight with its tickets, guide and pictures (ticketType, image and sizeCodes always sent). */
	static Object detail(Request r) throws Exception {
		JSONObject s = Data.copy(sight(r.need("sceneryId")));
		s.put("imageBaseUrl", data.getString("imageBaseUrl"));
		s.put("sizeCodes", data.getJSONArray("sizeCodes"));
		s.put("rspCode", OK);
		s.put("rspDesc", "查询成功");
		return s;
	}

	static JSONObject refuse(String desc) throws Exception {
		return new JSONObject().put("rspCode", REFUSED).put("rspDesc", desc);
	}

	/** "1" in progress (booked, travel day not past), "2" finished (travelled or cancelled). */
	static String type(JSONObject o) {
		return !o.optBoolean("cancelled") && o.optString("travelDate").compareTo(day(new Date())) >= 0 ? "1" : "2";
	}

	static String status(JSONObject o) {
		if (o.optBoolean("cancelled"))
			return "已取消";
		return "1".equals(type(o)) ? "已预订" : "已游玩";
	}

	/** An order as the app's list reads it: the sight's name, the total amount, the status text. */
	static JSONObject answer(JSONObject o) throws Exception {
		JSONObject s = sight(o.getString("sceneryId"));
		JSONObject t = ticket(s, o.getString("ticketTypeId"));
		JSONObject a = new JSONObject();
		a.put("orderSerialId", o.getString("orderSerialId"));
		a.put("sceneryName", s.getString("sceneryName"));
		a.put("travelDate", o.getString("travelDate"));
		a.put("creationTime", o.getString("creationTime"));
		a.put("amount", new BigDecimal(t.getString("amount")).multiply(new BigDecimal(o.getString("ticketNumber"))).toPlainString());
		a.put("orderStatus", status(o));
		return a;
	}

	/** A ticket order of one type of a sight for a day not past, for named people with valid mobiles. */
	static Object submit(Request r) throws Exception {
		JSONObject s = sight(r.need("sceneryId"));
		JSONObject t = ticket(s, r.param("ticketPriceId"));
		if (t == null)
			return refuse("该景点没有此类门票");
		if (r.number("ticketNumber", 0) < 1)
			return refuse("门票数量至少为1张");
		String date = r.param("travelDate").trim();
		if (!date.matches("\\d{4}-\\d\\d-\\d\\d"))
			return refuse("游玩日期格式不正确");
		if (date.compareTo(day(new Date())) < 0)
			return refuse("游玩日期不能早于今天");
		if (r.param("bookingName").trim().isEmpty() || r.param("travelerName").trim().isEmpty())
			return refuse("预订人和游客姓名不能为空");
		if (!UserPaths.MOBILE.matcher(r.param("bookingMobile").trim()).matches()
				|| !UserPaths.MOBILE.matcher(r.param("travelerMobile").trim()).matches())
			return refuse("手机号码格式不正确");
		JSONObject o = new JSONObject();
		o.put("orderSerialId", String.format("T%s%06d", Data.format("yyMMdd").format(new Date()), nextOrder++));
		o.put("sceneryId", s.getString("sceneryId"));
		o.put("ticketTypeId", t.getString("ticketTypeId"));
		o.put("ticketNumber", String.valueOf(r.number("ticketNumber", 0)));
		o.put("travelDate", date);
		o.put("creationTime", Data.format(new Date()));
		for (String k : new String[] { "bookingName", "bookingMobile", "travelerName", "travelerMobile" })
			o.put(k, r.param(k).trim());
		o.put("cancelled", false);
		orders.add(0, o);
		return new JSONObject().put("rspCode", OK).put("rspDesc", "预订成功").put("orderSerialId", o.getString("orderSerialId"));
	}

	/** The orders booked with a mobile, orderType "1" in progress or "2" finished, newest first, paged. */
	static Object orderList(Request r) throws Exception {
		String mobile = r.need("mobile");
		String type = r.need("orderType");
		if (!"1".equals(type) && !"2".equals(type))
			throw new ApiError(ApiError.BAD_VALUE, "orderType");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders)
			if (mobile.equals(o.getString("bookingMobile")) && type.equals(type(o)))
				l.add(o);
		JSONArray a = new JSONArray();
		for (JSONObject o : page(r, l))
			a.put(answer(o));
		return new JSONObject().put("rspCode", OK).put("orders", a);
	}

	/** The order of this serial id booked with this mobile. */
	static JSONObject order(Request r) throws ApiError {
		String id = r.need("orderSerialId");
		String mobile = r.need("mobile");
		for (JSONObject o : orders)
			if (id.equals(o.optString("orderSerialId")) && mobile.equals(o.optString("bookingMobile")))
				return o;
		return null;
	}

	static Object orderDetail(Request r) throws Exception {
		JSONObject o = order(r);
		if (o == null)
			throw new ApiError(NO_ORDER, r.param("orderSerialId"));
		JSONObject a = answer(o);
		String name = ticket(sight(o.getString("sceneryId")), o.getString("ticketTypeId")).getString("ticketTypeName");
		a.put("rspCode", OK);
		a.put("sceneryType", name);
		a.put("ticketType", name);
		a.put("travelerDate", a.remove("travelDate"));
		a.put("creationDate", a.remove("creationTime"));
		for (String k : new String[] { "ticketNumber", "bookingName", "bookingMobile", "travelerName", "travelerMobile" })
			a.put(k, o.getString(k));
		return a;
	}

	/** Cancels an order in progress, for one of the app's reasons. */
	static Object orderCancel(Request r) throws Exception {
		JSONObject o = order(r);
		long reason = r.number("cancelReasonId", 0);
		if (o == null)
			return refuse("订单不存在");
		if (reason < 1 || reason > CANCEL_REASONS)
			return refuse("请选择取消原因");
		if (!"1".equals(type(o)))
			return refuse("订单当前状态不能取消");
		o.put("cancelled", true);
		o.put("cancelReasonId", String.valueOf(reason));
		return new JSONObject().put("rspCode", OK).put("rspDesc", "取消成功").put("orderSerialId", o.getString("orderSerialId"));
	}
}
