// Replacement of the station's backend server: hotel/*, biz_section/list.json, district/list.json, tongcheng/comment_list.json.
package server;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hotel booking, shaped as the Tongcheng service the app was built on: a refusal of the service
 * answers rspCode "0001" and its text in rspDesc (api/HotelApi shows it), a refused request the
 * station's error shape. Hotels filtered, sorted and paged; frequent guests and orders per user,
 * an order's total worked out from the room's price, rooms and nights, its state by the clock.
 */
class HotelPaths {

	/** The app's api/Hotel.PAGE_SIZE. */
	static final int PAGE_SIZE = 10;
	static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	static List<JSONObject> hotels, counties, sections, traffic;
	/** newest last */
	static final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** per username */
	static final Map<String, List<JSONObject>> guests = new HashMap<String, List<JSONObject>>();
	static int nextGuest, nextOrder;

	static void register() throws Exception {
		JSONObject data = Data.load("hotels.json");
		hotels = Data.list(data, "hotels");
		counties = Data.list(data, "counties");
		sections = Data.list(data, "biz_sections");
		traffic = Data.list(data, "traffic");
		orders.clear();
		nextOrder = 100001;
		for (JSONObject o : Data.list(data, "orders")) {
			o.put("comeDate", day(o.getString("comeDate")));
			o.put("leaveDate", day(o.getString("leaveDate")));
			o.put("createDate", Data.format(Data.time(o.getString("createDate"))));
			JSONObject h = hotel(o.getString("hotelId"));
			o.put("amount", total(room(h, o.getString("roomTypeId")), o.getInt("roomNum"), nights(o.getString("comeDate"), o.getString("leaveDate"))));
			orders.add(o);
			nextOrder++;
		}
		guests.clear();
		nextGuest = 1;
		JSONObject g = data.getJSONObject("guests");
		for (Iterator<String> users = g.keys(); users.hasNext();) {
			String user = users.next();
			List<JSONObject> l = Data.list(g, user);
			for (JSONObject o : l)
				o.put("id", nextGuest++);
			guests.put(user, l);
		}
		StationServer.path("hotel/list.json", HotelPaths::list);
		StationServer.path("hotel/detail.json", HotelPaths::detail);
		StationServer.path("tongcheng/comment_list.json", HotelPaths::comments);
		StationServer.path("biz_section/list.json", r -> new JSONObject().put("biz_sections", ofCity(sections, r)));
		StationServer.path("district/list.json", r -> new JSONObject().put("counties", ofCity(counties, r)));
		StationServer.path("hotel/guest_list.json", r -> new JSONObject().put("guests", Data.array(guestsOf(r))));
		StationServer.path("hotel/guest_add.json", HotelPaths::guestAdd);
		StationServer.path("hotel/guest_update.json", HotelPaths::guestUpdate);
		StationServer.path("hotel/guest_delete.json", HotelPaths::guestDelete);
		StationServer.path("hotel/order_submit.json", HotelPaths::orderSubmit);
		StationServer.path("hotel/order_list.json", HotelPaths::orderList);
		StationServer.path("hotel/order_detail.json", HotelPaths::orderDetail);
		StationServer.path("hotel/order_cancel.json", HotelPaths::orderCancel);
	}

	/** The service's refusal, its text for the user. */
	static JSONObject refuse(String desc) throws Exception {
		return new JSONObject().put("rspCode", "0001").put("rspDesc", desc);
	}

	/** "+N" / "-N" days from today, or a date, as yyyy-MM-dd. */
	static String day(String d) {
		return d.matches("[+-]\\d+") ? Data.format("yyyy-MM-dd").format(Data.time(d + " 00:00:00")) : d;
	}

	static Date date(Request r, String name) throws ApiError {
		try {
			SimpleDateFormat f = Data.format("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(r.need(name));
		} catch (ParseException e) {
			throw new ApiError(ApiError.BAD_PARAM, name);
		}
	}

	static int nights(String come, String leave) throws ParseException {
		return (int) Math.round((Data.format("yyyy-MM-dd").parse(leave).getTime() - Data.format("yyyy-MM-dd").parse(come).getTime()) / 86400000.0);
	}

	static JSONObject hotel(String id) {
		for (JSONObject h : hotels)
			if (h.optString("hotelId").equals(id))
				return h;
		return null;
	}

	static JSONObject room(JSONObject hotel, String roomTypeId) throws Exception {
		for (JSONObject room : Data.list(hotel, "rooms"))
			if (room.getString("roomTypeId").equals(roomTypeId))
				return room;
		return null;
	}

	static String bookingCode(JSONObject hotel, JSONObject room) throws Exception {
		return "BK" + hotel.getInt("hotelId") + "-" + room.getString("roomTypeId");
	}

	static String total(JSONObject room, int rooms, int nights) throws Exception {
		return String.valueOf(room.getLong("price") * rooms * nights);
	}

	static long lowestPrice(JSONObject hotel) throws Exception {
		long low = Long.MAX_VALUE;
		for (JSONObject room : Data.list(hotel, "rooms"))
			low = Math.min(low, room.getLong("price"));
		return low;
	}

	static String address(JSONObject h) {
		return h.optString("street") + h.optString("streetAddr");
	}

	/** Whole metres from a point (degrees) to the hotel. */
	static long metres(JSONObject h, double lat, double lon) throws Exception {
		return Math.round(Data.metres(lat, lon, Double.parseDouble(h.getString("latitude")), Double.parseDouble(h.getString("longitude"))));
	}

	static double number(Request r, String name) throws ApiError {
		try {
			return Double.parseDouble(r.need(name));
		} catch (NumberFormatException e) {
			throw new ApiError(ApiError.BAD_PARAM, name);
		}
	}

	/**
	 * Filters (cityId, sectionId, bizSectionId, starRatedId "a,b", priceRange "min,max" on the
	 * lowest price, keyword in searchFields "hotelName,address", radius in metres around
	 * latitude/longitude), sortType 1 price up, 2 price down, 3 popularity, 4 hot, 5 distance;
	 * page of 10.
	 */
	static Object list(Request r) throws Exception {
		if (!date(r, "leaveDate").after(date(r, "comeDate")))
			return refuse("离店日期须晚于入住日期");
		long page = r.number("page", 1);
		long sort = r.number("sortType", 3);
		if (page < 1 || sort < 1 || sort > 5)
			throw new ApiError(ApiError.BAD_VALUE, page < 1 ? "page" : "sortType");
		boolean near = !r.param("latitude").isEmpty() || !r.param("longitude").isEmpty();
		double lat = near ? number(r, "latitude") : 0, lon = near ? number(r, "longitude") : 0;
		long radius = r.number("radius", 0);
		String[] price = r.param("priceRange").isEmpty() ? null : r.param("priceRange").split(",");
		if (price != null && (price.length != 2 || !price[0].trim().matches("\\d+") || !price[1].trim().matches("\\d+")))
			throw new ApiError(ApiError.BAD_PARAM, "priceRange");
		List<String> stars = Arrays.asList(r.param("starRatedId").split(","));
		String keyword = r.param("keyword").trim().toLowerCase();
		List<String> fields = Arrays.asList((r.param("searchFields").isEmpty() ? "hotelName" : r.param("searchFields")).split(","));
		List<JSONObject> found = new ArrayList<JSONObject>();
		Map<JSONObject, Long> low = new HashMap<JSONObject, Long>();
		Map<JSONObject, Long> distance = new HashMap<JSONObject, Long>();
		for (JSONObject h : hotels) {
			if (!matches(r, "cityId", h) || !matches(r, "sectionId", h) || !matches(r, "bizSectionId", h))
				continue;
			if (!r.param("starRatedId").isEmpty() && !stars.contains(h.getString("starRatedId")))
				continue;
			low.put(h, lowestPrice(h));
			if (price != null && (low.get(h) < Long.parseLong(price[0].trim()) || low.get(h) > Long.parseLong(price[1].trim())))
				continue;
			if (!keyword.isEmpty() && !(fields.contains("hotelName") && h.getString("hotelName").toLowerCase().contains(keyword))
					&& !(fields.contains("address") && address(h).toLowerCase().contains(keyword)))
				continue;
			if (near) {
				distance.put(h, metres(h, lat, lon));
				if (radius > 0 && distance.get(h) > radius)
					continue;
			}
			found.add(h);
		}
		Comparator<JSONObject> by;
		if (sort == 1)
			by = Comparator.comparingLong(low::get);
		else if (sort == 2)
			by = Comparator.comparingLong(h -> -low.get(h));
		else if (sort == 3)
			by = Comparator.comparingLong(h -> -h.optLong("viewCount"));
		else if (sort == 4)
			by = Comparator.comparingLong(h -> -h.optLong("recommendLevel"));
		else
			by = Comparator.comparingLong(h -> distance.getOrDefault(h, 0L));
		found.sort(by.thenComparingLong(h -> h.optLong("hotelId")));
		int from = (int) Math.min(found.size(), (page - 1) * PAGE_SIZE);
		List<JSONObject> shown = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
		if (shown.isEmpty())
			return refuse("没有找到符合条件的酒店");
		JSONArray a = new JSONArray();
		for (JSONObject h : shown) {
			JSONObject o = new JSONObject();
			o.put("hotelId", h.getInt("hotelId"));
			o.put("hotelName", h.getString("hotelName"));
			o.put("address", address(h));
			o.put("distance", near ? String.valueOf(distance.get(h)) : "");
			o.put("lowestPrice", String.valueOf(low.get(h)));
			o.put("img", h.getString("img"));
			o.put("latitude", h.getString("latitude"));
			o.put("longitude", h.getString("longitude"));
			o.put("starRatedId", h.getInt("starRatedId"));
			a.put(o);
		}
		return new JSONObject().put("hotels", a);
	}

	/** A filter sent and not empty must equal the hotel's value. */
	static boolean matches(Request r, String name, JSONObject h) {
		String v = r.param(name).trim();
		return v.isEmpty() || v.equals(h.optString(name));
	}

	/** The hotel with its rooms priced for each night of the stay, traffic and pictures. */
	static Object detail(Request r) throws Exception {
		JSONObject h = hotel(r.need("hotelId"));
		if (h == null)
			return refuse("酒店不存在");
		Date come = date(r, "comeDate"), leave = date(r, "leaveDate");
		if (!leave.after(come))
			return refuse("离店日期须晚于入住日期");
		int nights = nights(r.param("comeDate"), r.param("leaveDate"));
		JSONObject o = new JSONObject();
		for (String k : new String[] { "hotelName", "street", "streetAddr", "intro", "hotelType" })
			o.put(k, h.getString(k));
		o.put("hotelId", String.valueOf(h.getInt("hotelId")));
		o.put("starRatedId", String.valueOf(h.getInt("starRatedId")));
		JSONArray ways = new JSONArray();
		for (JSONObject t : traffic) {
			if (!t.getString("cityId").equals(h.getString("cityId")))
				continue;
			double km = metres(h, Double.parseDouble(t.getString("lat")), Double.parseDouble(t.getString("lon"))) / 1000.0;
			JSONObject w = new JSONObject();
			w.put("startLocation", t.getString("startLocation"));
			w.put("locationName", t.getString("locationName"));
			w.put("distance", String.format(Locale.US, "%.1f", km));
			w.put("arrivalWay", "乘出租车约" + Math.round(5 + km * 2.5) + "分钟");
			ways.put(w);
		}
		o.put("trafficInfo", ways);
		JSONArray rooms = new JSONArray();
		for (JSONObject room : Data.list(h, "rooms")) {
			JSONObject x = Data.copy(room);
			x.remove("price");
			String[] each = new String[nights];
			Arrays.fill(each, String.valueOf(room.getLong("price")));
			x.put("pricePolicyList", new JSONArray().put(new JSONObject().put("roomAdviceAmount", String.join(";", each)).put("bookingCode", bookingCode(h, room))));
			x.put("photoUrl", StationServer.base() + "files/hotel/room.png");
			rooms.put(x);
		}
		o.put("hotelRoomList", rooms);
		List<String> ids = new ArrayList<String>(), paths = new ArrayList<String>(), names = new ArrayList<String>();
		for (JSONObject i : Data.list(h, "images")) {
			ids.add(i.getString("id"));
			paths.add(i.getString("path"));
			names.add(i.getString("name"));
		}
		o.put("imagesInfo", new JSONObject().put("imageIds", String.join(",", ids)).put("images", String.join(",", paths)).put("imageNames", String.join(",", names)));
		return o;
	}

	/**
	 * Comments of a hotel (type "1") or of a sight (type "2": the "comments" of data/sceneries.json,
	 * by sight id, when that file is there).
	 */
	static Object comments(Request r) throws Exception {
		String id = r.need("id");
		String type = r.need("type");
		JSONArray a = null;
		if ("1".equals(type)) {
			JSONObject h = hotel(id);
			a = h == null ? null : h.optJSONArray("comments");
		} else if ("2".equals(type)) {
			try (InputStream in = Data.class.getResourceAsStream(Data.DIR + "sceneries.json")) {
				JSONObject all = in == null ? null : Data.load("sceneries.json").optJSONObject("comments");
				a = all == null ? null : all.optJSONArray(id);
			}
		} else {
			throw new ApiError(ApiError.BAD_VALUE, "type");
		}
		if (a == null || a.length() == 0)
			return refuse("暂无点评");
		return new JSONObject().put("comments", a);
	}

	static JSONArray ofCity(List<JSONObject> l, Request r) throws Exception {
		String city = r.need("cityId");
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			if (city.equals(o.getString("cityId")))
				a.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")));
		return a;
	}

	static List<JSONObject> guestsOf(Request r) throws ApiError {
		return guests.computeIfAbsent(r.user().username, k -> new ArrayList<JSONObject>());
	}

	static JSONObject guest(Request r) throws Exception {
		for (JSONObject g : guestsOf(r))
			if (String.valueOf(g.getInt("id")).equals(r.need("id")))
				return g;
		return null;
	}

	/** The guest's fields sent into g; null when accepted, else the refusal. */
	static JSONObject fill(JSONObject g, Request r) throws Exception {
		String name = r.param("name").trim(), mobile = r.param("mobile").trim(), email = r.param("email").trim();
		if (name.isEmpty())
			return refuse("请填写姓名");
		if (!MOBILE.matcher(mobile).matches())
			return refuse("手机号码格式不正确");
		if (!email.isEmpty() && !EMAIL.matcher(email).matches())
			return refuse("邮箱格式不正确");
		if (!"0".equals(r.param("type")) && !"1".equals(r.param("type")))
			throw new ApiError(ApiError.BAD_VALUE, "type");
		JSONArray credentials = new JSONArray();
		String[] c = r.param("credentials").split(":", 2);
		if (c.length == 2 && !c[1].trim().isEmpty()) {
			if (!c[0].matches("[1-5]"))
				throw new ApiError(ApiError.BAD_VALUE, "credentials");
			credentials.put(new JSONObject().put("credential_type", Integer.parseInt(c[0])).put("credential_number", c[1].trim()));
		}
		g.put("name", name).put("mobile", mobile).put("email", email).put("birthday", r.param("birthday").trim());
		g.put("type", Integer.parseInt(r.param("type"))).put("credentials", credentials);
		return null;
	}

	static Object guestAdd(Request r) throws Exception {
		List<JSONObject> l = guestsOf(r);
		JSONObject g = new JSONObject();
		JSONObject refused = fill(g, r);
		if (refused != null)
			return refused;
		g.put("id", nextGuest++);
		l.add(g);
		return new JSONObject().put("id", String.valueOf(g.getInt("id")));
	}

	static Object guestUpdate(Request r) throws Exception {
		JSONObject g = guest(r);
		if (g == null)
			return refuse("联系人不存在");
		JSONObject refused = fill(g, r);
		return refused != null ? refused : StationServer.result(true);
	}

	static Object guestDelete(Request r) throws Exception {
		JSONObject g = guest(r);
		if (g == null)
			return refuse("联系人不存在");
		guestsOf(r).remove(g);
		return StationServer.result(true);
	}

	/** Cancelled, or its leave date has passed. */
	static boolean finished(JSONObject o) throws Exception {
		return "cancelled".equals(o.getString("state")) || o.getString("leaveDate").compareTo(Data.format("yyyy-MM-dd").format(new Date())) < 0;
	}

	static String status(JSONObject o) throws Exception {
		if ("cancelled".equals(o.getString("state")))
			return "已取消";
		if (finished(o))
			return "已完成";
		return "new".equals(o.getString("state")) ? "待确认" : "已确认";
	}

	/** The order of the session's user with that serial. */
	static JSONObject order(Request r, String serial) throws Exception {
		String user = r.user().username;
		for (JSONObject o : orders)
			if (o.getString("serialId").equals(serial) && o.getString("username").equals(user))
				return o;
		return null;
	}

	/**
	 * A room booked for the nights between the dates (paid at the hotel): the total is the room's
	 * price times rooms times nights; the guests are guestName and the names of otherGuests
	 * ("name[#credential type]", comma separated).
	 */
	static Object orderSubmit(Request r) throws Exception {
		String user = r.user().username;
		JSONObject h = hotel(r.need("hotelId"));
		if (h == null)
			return refuse("酒店不存在");
		JSONObject room = room(h, r.need("roomTypeId"));
		if (room == null || !bookingCode(h, room).equals(r.param("bookingCode")))
			return refuse("房型或价格政策已变更，请重新选择");
		Date come = date(r, "comeDate"), leave = date(r, "leaveDate");
		if (!leave.after(come) || r.param("leaveDate").compareTo(Data.format("yyyy-MM-dd").format(new Date())) <= 0)
			return refuse("入住或离店日期有误");
		long rooms = r.number("roomNum", 0);
		if (rooms < 1 || rooms > 20)
			return refuse("房间数须为1至20间");
		if (r.param("contactName").trim().isEmpty() || r.param("guestName").trim().isEmpty())
			return refuse("请填写预订人和入住人姓名");
		if (!MOBILE.matcher(r.param("contactMobile")).matches())
			return refuse("联系人手机号码格式不正确");
		List<String> names = new ArrayList<String>();
		names.add(r.param("guestName").trim());
		for (String other : r.param("otherGuests").split(","))
			if (!other.replaceAll("\\[#.*\\]$", "").trim().isEmpty())
				names.add(other.replaceAll("\\[#.*\\]$", "").trim());
		JSONObject o = new JSONObject();
		o.put("serialId", "HT" + nextOrder++);
		o.put("username", user);
		o.put("hotelId", h.getInt("hotelId"));
		o.put("roomTypeId", room.getString("roomTypeId"));
		o.put("roomNum", rooms);
		o.put("comeDate", r.param("comeDate"));
		o.put("leaveDate", r.param("leaveDate"));
		o.put("createDate", Data.format(new Date()));
		o.put("contactName", r.param("contactName").trim());
		o.put("contactMobile", r.param("contactMobile"));
		o.put("guestName", String.join(",", names));
		o.put("guestMobile", r.param("guestMobile").trim());
		o.put("arrival", r.param("comeTimeZ") + "-" + r.param("comeTimeW"));
		o.put("remarks", r.param("remarks").trim());
		o.put("amount", total(room, (int) rooms, nights(r.param("comeDate"), r.param("leaveDate"))));
		o.put("state", "new");
		orders.add(o);
		return new JSONObject().put("serialId", o.getString("serialId"));
	}

	/** orderType "1" in progress, "2" finished; the user's orders booked with that mobile, newest first. */
	static Object orderList(Request r) throws Exception {
		String user = r.user().username;
		String mobile = r.need("mobile");
		String type = r.need("orderType");
		long page = r.number("page", 1);
		if ((!"1".equals(type) && !"2".equals(type)) || page < 1)
			throw new ApiError(ApiError.BAD_VALUE, page < 1 ? "page" : "orderType");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders)
			if (o.getString("username").equals(user) && o.getString("contactMobile").equals(mobile) && finished(o) == "2".equals(type))
				l.add(0, o);
		if (l.isEmpty())
			return refuse("暂无订单信息");
		JSONArray a = new JSONArray();
		for (JSONObject o : l.subList((int) Math.min(l.size(), (page - 1) * PAGE_SIZE), (int) Math.min(l.size(), page * PAGE_SIZE))) {
			JSONObject x = new JSONObject();
			x.put("serialId", o.getString("serialId"));
			x.put("hotelName", hotel(o.getString("hotelId")).getString("hotelName"));
			x.put("amount", o.getString("amount"));
			x.put("bookingType", "前台现付");
			x.put("comeDate", o.getString("comeDate"));
			x.put("createDate", o.getString("createDate"));
			x.put("enableCancel", finished(o) ? "0" : "1");
			a.put(x);
		}
		return new JSONObject().put("orders", a);
	}

	static Object orderDetail(Request r) throws Exception {
		JSONObject o = order(r, r.need("orderSerialId"));
		if (o == null)
			return refuse("订单不存在");
		JSONObject h = hotel(o.getString("hotelId"));
		JSONObject x = new JSONObject();
		for (String k : new String[] { "serialId", "contactName", "contactMobile", "guestName", "guestMobile", "comeDate", "leaveDate", "remarks", "amount" })
			x.put(k, o.getString(k));
		x.put("roomNum", String.valueOf(o.getInt("roomNum")));
		x.put("statusDescription", status(o));
		x.put("hotelName", h.getString("hotelName"));
		x.put("hotelAddress", address(h));
		x.put("roomName", room(h, o.getString("roomTypeId")).getString("roomName"));
		return x;
	}

	/** Only an order in progress, named with the mobile it was booked with; the reason is kept. */
	static Object orderCancel(Request r) throws Exception {
		JSONObject o = order(r, r.need("serialId"));
		long reason = r.number("cancelReasonCode", 0);
		if (reason < 1 || reason > 4)
			throw new ApiError(ApiError.BAD_VALUE, "cancelReasonCode");
		if (o == null || !o.getString("contactMobile").equals(r.param("mobile")))
			return refuse("订单不存在");
		if (finished(o))
			return refuse("订单已" + ("cancelled".equals(o.getString("state")) ? "取消" : "完成") + "，不能取消");
		o.put("state", "cancelled");
		o.put("cancelReason", reason);
		return new JSONObject().put("orderSerialId", o.getString("serialId"));
	}
}
