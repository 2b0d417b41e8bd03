// Replacement of the station's backend server: medicine/*.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The medicine shop: medicines by subject, name and two-level category, sorted by price or sales
 * and paged; their comments; a cart per user bounded by the stock; freight from the address and
 * the goods; orders per user, whose totals are checked and whose UnionPay order XML (amount in
 * fen) goes to the pay plug-in.
 */
class MedicinePaths {

	// the app compares the texts of 100301-100303 and 100405 ("100303:Error: "): sent without details
	static final String NO_MEDICINE = "100201";
	static final String WRONG_AMOUNT = "100301";
	static final String NO_STOCK = "100302";
	static final String BAD_ADDRESS = "100303";
	static final String NO_ORDER = "100304";
	static final String NOT_IN_CART = "100401";
	static final String OVER_STOCK = "100405";
	/** the test merchant of the app's pay action */
	static final String MERCHANT_ID = "898000000000001";

	static JSONObject shop;
	static List<JSONObject> subjects;
	static List<JSONObject> categroys;
	static List<JSONObject> medicines;
	static List<JSONObject> comments;
	/** per username: medicine id -> count, in the order added */
	static final Map<String, Map<String, Integer>> carts = new HashMap<String, Map<String, Integer>>();
	/** per username: orders, newest first */
	static final Map<String, List<JSONObject>> orders = new HashMap<String, List<JSONObject>>();
	static int nextOrder;

	static void register() throws Exception {
		shop = Data.load("medicines.json");
		subjects = Data.list(shop, "subjects");
		categroys = Data.list(shop, "categroys");
		medicines = Data.list(shop, "medicines");
		comments = Data.list(shop, "comments");
		carts.clear();
		orders.clear();
		nextOrder = 1;
		StationServer.path("medicine/subject/list.json", r -> new JSONObject().put("subjects", Data.array(subjects)));
		StationServer.path("medicine/categroy/list.json", MedicinePaths::categroys);
		StationServer.path("medicine/list.json", MedicinePaths::list);
		StationServer.path("medicine/show.json", MedicinePaths::show);
		StationServer.path("medicine/comment/list.json", MedicinePaths::comments);
		StationServer.path("medicine/shopping_cart/show.json", MedicinePaths::cartShow);
		StationServer.path("medicine/shopping_cart/add.json", MedicinePaths::cartAdd);
		StationServer.path("medicine/shopping_cart/update.json", MedicinePaths::cartUpdate);
		StationServer.path("medicine/shopping_cart/delete.json", MedicinePaths::cartDelete);
		StationServer.path("medicine/freight.json", MedicinePaths::freight);
		StationServer.path("medicine/order/submit.json", MedicinePaths::submit);
		StationServer.path("medicine/order/list.json", MedicinePaths::orderList);
		StationServer.path("medicine/order/show.json", MedicinePaths::orderShow);
	}

	static JSONObject medicine(String id) throws ApiError {
		return Data.find(medicines, id, NO_MEDICINE);
	}

	/** The page "page" (from 1) of l, "page_size" (def when not sent) to a page. */
	static List<JSONObject> page(Request r, List<JSONObject> l, long def) throws ApiError {
		long page = r.number("page", 1);
		long size = r.number("page_size", def);
		if (page < 1 || size < 1)
			throw new ApiError(ApiError.BAD_PARAM, "page");
		int from = (int) Math.min(l.size(), (page - 1) * size);
		return l.subList(from, (int) Math.min(l.size(), from + size));
	}

	/** The top level (no id) or the children of category id. */
	static Object categroys(Request r) throws Exception {
		String parent = r.param("id").trim();
		JSONArray a = new JSONArray();
		for (JSONObject c : categroys)
			if (c.getString("parent_id").equals(parent.isEmpty() ? "0" : parent))
				a.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
		return new JSONObject().put("categroys", a);
	}

	/** Filtered by subject_id, a part of the name or a category of either level; sort "1" price up, else sales down. */
	static Object list(Request r) throws Exception {
		String subject = r.param("subject_id").trim();
		String name = r.param("medicine_name").trim();
		String categroy = r.param("categroy_id").trim();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : medicines) {
			String c = m.getString("categroy_id");
			if ((subject.isEmpty() || has(m.getJSONArray("subject_ids"), subject)) && m.getString("name").contains(name)
					&& (categroy.isEmpty() || categroy.equals(c) || categroy.equals(Data.byId(categroys, c).getString("parent_id"))))
				l.add(m);
		}
		if ("1".equals(r.param("sort")))
			l.sort((a, b) -> new BigDecimal(a.optString("price")).compareTo(new BigDecimal(b.optString("price"))));
		else
			l.sort((a, b) -> Long.compare(b.optLong("sales"), a.optLong("sales")));
		JSONArray a = new JSONArray();
		for (JSONObject m : page(r, l, 10))
			a.put(fields(m, "id", "name", "price", "specification", "small_pic"));
		return new JSONObject().put("medicines", a);
	}

	static boolean has(JSONArray a, String v) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (v.equals(a.getString(i)))
				return true;
		return false;
	}

	static JSONObject fields(JSONObject m, String... names) throws Exception {
		JSONObject o = new JSONObject();
		for (String n : names)
			o.put(n, m.getString(n));
		return o;
	}

	static Object show(Request r) throws Exception {
		return fields(medicine(r.need("medicine_id")), "id", "name", "price", "happy_price", "pic", "specification", "explain");
	}

	/** Newest first. */
	static Object comments(Request r) throws Exception {
		String id = medicine(r.need("medicine_id")).getString("id");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : comments)
			if (id.equals(c.getString("medicine_id")))
				l.add(0, c);
		JSONArray a = new JSONArray();
		for (JSONObject c : page(r, l, 8))
			a.put(fields(c, "id", "content", "marks", "name"));
		return new JSONObject().put("comments", a);
	}

	static Map<String, Integer> cart(Request r) throws ApiError {
		return carts.computeIfAbsent(r.user().username, k -> new LinkedHashMap<String, Integer>());
	}

	/** A cart or order line: the medicine with the shop price and the count. */
	static JSONObject line(JSONObject m, int number) throws Exception {
		return fields(m, "id", "name", "price", "happy_price", "specification").put("pic", m.getString("small_pic"))
				.put("number", String.valueOf(number));
	}

	static Object cartShow(Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, Integer> e : cart(r).entrySet())
			a.put(line(medicine(e.getKey()), e.getValue()));
		return new JSONObject().put("medicines", a);
	}

	/** A count of at least min; over: the error when the stock of m doesn't cover it (null: not checked). */
	static int count(JSONObject m, String n, int min, String over) throws Exception {
		int c;
		try {
			c = Integer.parseInt(n.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(ApiError.BAD_VALUE, n);
		}
		if (c < min)
			throw new ApiError(ApiError.BAD_VALUE, n);
		if (over != null && c > m.getInt("stock"))
			throw new ApiError(over);
		return c;
	}

	/** Adds buy_count to what the cart holds of the medicine. */
	static Object cartAdd(Request r) throws Exception {
		Map<String, Integer> cart = cart(r);
		JSONObject m = medicine(r.need("medicine_id"));
		int held = cart.getOrDefault(m.getString("id"), 0);
		cart.put(m.getString("id"), count(m, String.valueOf(held + count(m, r.need("buy_count"), 1, null)), 1, OVER_STOCK));
		return StationServer.result(true);
	}

	/** The medicines and counts of two comma lists in the same order (empty entries left out). */
	static Map<JSONObject, String> lines(Request r, String ids, String numbers) throws Exception {
		List<String> i = new ArrayList<String>();
		List<String> n = new ArrayList<String>();
		for (String s : r.need(ids).split(","))
			if (!s.trim().isEmpty())
				i.add(s.trim());
		for (String s : r.need(numbers).split(","))
			if (!s.trim().isEmpty())
				n.add(s.trim());
		if (i.size() != n.size())
			throw new ApiError(ApiError.BAD_PARAM, ids + ", " + numbers);
		Map<JSONObject, String> l = new LinkedHashMap<JSONObject, String>();
		for (int k = 0; k < i.size(); k++)
			l.put(medicine(i.get(k)), n.get(k));
		return l;
	}

	/** Sets the counts of medicines in the cart; 0 takes one out. All or none. */
	static Object cartUpdate(Request r) throws Exception {
		Map<String, Integer> cart = cart(r);
		Map<String, Integer> set = new LinkedHashMap<String, Integer>();
		for (Map.Entry<JSONObject, String> e : lines(r, "medicine_id", "buy_count").entrySet()) {
			String id = e.getKey().getString("id");
			if (!cart.containsKey(id))
				throw new ApiError(NOT_IN_CART, id);
			set.put(id, count(e.getKey(), e.getValue(), 0, OVER_STOCK));
		}
		for (Map.Entry<String, Integer> e : set.entrySet())
			if (e.getValue() == 0)
				cart.remove(e.getKey());
			else
				cart.put(e.getKey(), e.getValue());
		return StationServer.result(true);
	}

	static Object cartDelete(Request r) throws Exception {
		if (cart(r).remove(r.need("medicine_id")) == null)
			throw new ApiError(NOT_IN_CART, r.param("medicine_id"));
		return StationServer.result(true);
	}

	/** One of the user's addresses with province, city and street. */
	static JSONObject address(Request r) throws Exception {
		JSONObject a = Data.byId(r.user().addresses, r.param("address_id").trim());
		if (a == null || a.optString("state").trim().isEmpty() || a.optString("city").trim().isEmpty() || a.optString("address").trim().isEmpty())
			throw new ApiError(BAD_ADDRESS);
		return a;
	}

	/** The goods at the shop price, index 0, and the freight to the address, index 1. */
	static BigDecimal[] fees(JSONObject address, Map<JSONObject, Integer> lines) throws Exception {
		BigDecimal goods = BigDecimal.ZERO;
		for (Map.Entry<JSONObject, Integer> e : lines.entrySet())
			goods = goods.add(new BigDecimal(e.getKey().getString("happy_price")).multiply(new BigDecimal(e.getValue())));
		String freight = shop.getString("freight");
		if (has(shop.getJSONArray("far_provinces"), address.getString("state").trim()))
			freight = shop.getString("far_freight");
		if (goods.compareTo(new BigDecimal(shop.getString("free_from"))) >= 0)
			freight = "0";
		return new BigDecimal[] { goods, new BigDecimal(freight) };
	}

	/** medicines_id and medicine_num as counts; over as in count. */
	static Map<JSONObject, Integer> counts(Request r, String over) throws Exception {
		Map<JSONObject, Integer> l = new LinkedHashMap<JSONObject, Integer>();
		for (Map.Entry<JSONObject, String> e : lines(r, "medicines_id", "medicine_num").entrySet())
			l.put(e.getKey(), count(e.getKey(), e.getValue(), 1, over));
		return l;
	}

	static String text(BigDecimal d) {
		return d.stripTrailingZeros().toPlainString();
	}

	static Object freight(Request r) throws Exception {
		JSONObject address = address(r);
		BigDecimal[] fees = fees(address, counts(r, null));
		return new JSONObject().put("total_fee", text(fees[0])).put("freight", text(fees[1]));
	}

	/** An amount sent equal to d. */
	static boolean same(String sent, BigDecimal d) {
		try {
			return new BigDecimal(sent.trim()).compareTo(d) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Stores the order (unpaid) once its goods and freight match the ones worked out here; the
	 * medicines ordered leave the cart. Answers the plug-in's order XML.
	 */
	static Object submit(Request r) throws Exception {
		UserPaths.Account user = r.user();
		JSONObject address = address(r);
		Map<JSONObject, Integer> lines = counts(r, NO_STOCK);
		BigDecimal[] fees = fees(address, lines);
		if (!same(r.param("order_money"), fees[0]) || !same(r.param("freight_money"), fees[1]))
			throw new ApiError(WRONG_AMOUNT);
		Date now = new Date();
		JSONObject o = new JSONObject();
		o.put("order_id", Data.format("yyyyMMdd").format(now) + String.format("%06d", nextOrder++));
		o.put("receiver", address.optString("name"));
		o.put("receiver_province", address.optString("state"));
		o.put("receiver_city", address.optString("city"));
		o.put("receiver_district", address.optString("district"));
		o.put("receiver_address", address.optString("address"));
		o.put("receiver_zip", address.optString("zip"));
		o.put("receiver_mobile", address.optString("mobile"));
		o.put("receiver_second_mobile", "");
		o.put("receiver_phone", address.optString("phone"));
		o.put("speicalInfo", "");
		o.put("buyer", user.info.optString("real_name"));
		o.put("buyer_mobile", user.mobile());
		o.put("delivery_time", "工作日");
		o.put("pre_order_date", Data.format(now));
		o.put("total_fee", text(fees[0]));
		o.put("freight", text(fees[1]));
		o.put("money", text(fees[0].add(fees[1])));
		JSONArray items = new JSONArray();
		int quantity = 0;
		for (Map.Entry<JSONObject, Integer> e : lines.entrySet()) {
			items.put(line(e.getKey(), e.getValue()));
			quantity += e.getValue();
			cart(r).remove(e.getKey().getString("id"));
		}
		o.put("medicines", items);
		o.put("quantity", String.valueOf(quantity));
		orders(r).add(0, o);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
				+ "<merchantId>" + MERCHANT_ID + "</merchantId><merchantName>" + shop.getString("merchant_name") + "</merchantName>"
				+ "<merchantOrderId>" + o.getString("order_id") + "</merchantOrderId>"
				+ "<merchantOrderTime>" + Data.format("yyyyMMddHHmmss").format(now) + "</merchantOrderTime>"
				+ "<merchantOrderAmt>" + fees[0].add(fees[1]).movePointRight(2).setScale(0).toPlainString() + "</merchantOrderAmt></upomp>";
		return new JSONObject().put("OrderBeanXML", xml);
	}

	static List<JSONObject> orders(Request r) throws ApiError {
		return orders.computeIfAbsent(r.user().username, k -> new ArrayList<JSONObject>());
	}

	static Object orderList(Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : page(r, orders(r), 7))
			a.put(fields(o, "order_id", "money", "pre_order_date", "quantity", "receiver"));
		return new JSONObject().put("orders", a);
	}

	static Object orderShow(Request r) throws Exception {
		String id = r.need("order_id");
		for (JSONObject o : orders(r))
			if (id.equals(o.getString("order_id")))
				return new JSONObject().put("order", o);
		throw new ApiError(NO_ORDER, id);
	}
}
