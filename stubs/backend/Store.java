/*
 * Store: the state and the endpoints of a working stand-in for the app's backend server, which
 * cannot be had; BackendServer, started in-process by the tests and the start class, hands it
 * each request. The state is seeded from stubs/backend/seed.json and lives as long as the JVM.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's data and one method per endpoint. Records are JSONObjects with string values
 * keyed as in seed.json. answer() is synchronized, so the handler threads share the state safely.
 */
class Store {
	private final String img;
	private final String apk;
	private final JSONObject seed;
	private final List<JSONObject> goods, merchants, information, users, addresses, orders;
	private final List<JSONObject> areas = new ArrayList<JSONObject>();
	private final Map<String, String> cityOfArea = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final List<JSONObject> collects = new ArrayList<JSONObject>(); // oldest first
	private final List<JSONObject> carts = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int nextUser, nextAddress, nextOrder, nextItem, nextCart = 1;

	Store(JSONObject seed, String base) throws JSONException {
		this.seed = seed;
		img = base + "img/";
		apk = base + "file/Travel.apk";
		goods = rows(seed, "goods");
		merchants = rows(seed, "merchants");
		information = rows(seed, "information");
		users = rows(seed, "users");
		addresses = rows(seed, "addresses");
		orders = rows(seed, "orders");
		for (JSONObject city : rows(seed, "cities")) {
			for (JSONObject area : rows(city, "areas")) {
				areas.add(area);
				cityOfArea.put(s(area, "id"), s(city, "id"));
			}
		}
		for (JSONObject g : goods) {
			List<JSONObject> list = rows(g, "comments");
			Collections.sort(list, byNumber("time", true));
			comments.put(s(g, "id"), list);
		}
		Collections.sort(orders, byNumber("orderId", false));
		nextUser = maxId(users, "id") + 1;
		nextAddress = maxId(addresses, "id") + 1;
		nextOrder = maxId(orders, "orderId") + 1;
		nextItem = 1;
		for (JSONObject o : orders) {
			nextItem = Math.max(nextItem, maxId(rows(o, "orderList"), "infoId") + 1);
		}
	}

	/** The JSON answer of an endpoint, "" for an unknown id, null for an unknown endpoint. */
	synchronized String answer(String endpoint, Map<String, String> p) throws JSONException {
		switch (endpoint) {
		case "share":
			return obj("share", new JSONObject().put("content", seed.optString("share", "")).put("path", apk));
		case "get_version":
			return obj("get_version", copy(seed.optJSONObject("version"), "version", "content"));
		case "advertisement":
			return list("advertisement", copyAll(rows(seed, "ads"), "id", "title", "path", "type"));
		case "getPlatformAd":
			return platformAds();
		case "goods_list":
			return goodsList(p);
		case "goods_classification":
			return classification(p);
		case "getCityAreaList":
			return cityAreas(p);
		case "goods_info":
			return goodsInfo(p);
		case "get_fiel":
			return images(p);
		case "search":
			return search(p);
		case "dynamic_list":
			return informationList(p);
		case "getInforClassList":
			return list("getInforClassList", copyAll(rows(seed, "infoClasses"), "id", "name"));
		case "dynamic_info":
			return informationInfo(p);
		case "enterprise_subbranch_list":
			return list("enterprise_subbranch_list",
					copyAll(page(merchants, p), "id", "company", "address", "icon", "intro"));
		case "subbranch_info":
			return merchantInfo(p);
		case "collect":
			return collect(p);
		case "delete_collect":
			return deleteCollect(p);
		case "collect_list":
			return collectList(p);
		case "comment":
			return comment(p);
		case "comment_list":
			return list("comment_list", copyAll(commentsOf(p.get("type_id")), "name", "content", "time"));
		case "feedback":
			return feedback(p);
		case "login":
			return login(p);
		case "register":
			return register(p);
		case "submitCart":
			return submitCart(p);
		case "getCartList":
			return cartList(p);
		case "deleteCart":
			return deleteCart(p);
		case "submitOrder":
			return submitOrder(p);
		case "getOrderList":
			return orderList(p);
		case "getOrderInfo":
			return orderInfo(p);
		case "getAddressList":
			return addressList(p);
		case "addAddress":
			return addAddress(p);
		case "deleteAddress":
			return deleteAddress(p);
		case "setDefaultAddress":
			return setDefaultAddress(p);
		default:
			return null;
		}
	}

	// ---- catalogue ----

	private String platformAds() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject ad : rows(seed, "platformAds")) {
			JSONObject o = copy(ad, "showonce", "path", "jumpurl", "name");
			o.put("hour", ad.optInt("hour", 0));
			a.put(o);
		}
		return list("getPlatformAd", a);
	}

	private String goodsList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			if (match(g, "type", p.get("type")) && match(g, "cid", p.get("cid")) && inCity(g, p.get("city"))
					&& match(g, "home", p.get("home")) && match(g, "e_uid", p.get("e_uid"))) {
				rows.add(g);
			}
		}
		String order = arg(p, "order");
		final double[] here = lonLat(arg(p, "coordinates"));
		Collections.sort(rows, byNumber("id", false));
		if (order.equals("1")) {
			Collections.sort(rows, byNumber("price", false));
		} else if (order.equals("2")) {
			Collections.sort(rows, byNumber("price", true));
		} else if (order.equals("3") && here != null) {
			Collections.sort(rows, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(distance(here, a), distance(here, b));
				}
			});
		}
		return list("goods_list",
				copyAll(page(rows, p), "id", "name", "price", "originalPrice", "discount", "icon", "intro", "type"));
	}

	private String classification(Map<String, String> p) throws JSONException {
		String type = arg(p, "goodstype").isEmpty() ? arg(p, "type") : arg(p, "goodstype");
		String goodsType = type.equals("2") ? "2" : "1";
		String city = arg(p, "city");
		List<JSONObject> cityAreas = areasOf(city);
		JSONArray a = new JSONArray();
		for (JSONObject c : rows(seed, "categories")) {
			int count = 0;
			Map<String, Integer> perArea = new HashMap<String, Integer>();
			for (JSONObject g : goods) {
				if (s(g, "type").equals(goodsType) && s(g, "cid").equals(s(c, "id")) && inCity(g, city)) {
					count++;
					Integer n = perArea.get(s(g, "city"));
					perArea.put(s(g, "city"), n == null ? 1 : n + 1);
				}
			}
			JSONArray citylist = new JSONArray();
			for (JSONObject area : cityAreas) {
				Integer n = perArea.get(s(area, "id"));
				citylist.put(new JSONObject().put("cityid", s(area, "id")).put("count", String.valueOf(n == null ? 0 : n)));
			}
			a.put(copy(c, "id", "name").put("count", String.valueOf(count)).put("citylist", citylist));
		}
		return list("goods_classification", a);
	}

	private String cityAreas(Map<String, String> p) throws JSONException {
		String goodsType = arg(p, "goodstype").equals("2") ? "2" : "1";
		JSONArray a = new JSONArray();
		for (JSONObject area : areasOf(arg(p, "id"))) {
			int count = 0;
			for (JSONObject g : goods) {
				if (s(g, "type").equals(goodsType) && s(g, "city").equals(s(area, "id"))) {
					count++;
				}
			}
			a.put(copy(area, "id", "name").put("count", String.valueOf(count)));
		}
		return list("getCityAreaList", a);
	}

	private String goodsInfo(Map<String, String> p) throws JSONException {
		JSONObject g = find(goods, "id", arg(p, "id"));
		if (g == null) {
			return "";
		}
		JSONObject o = copy(g, "id", "name", "price", "originalPrice", "discount", "details", "attribute", "e_uid",
				"icon", "nature", "postage");
		JSONObject m = find(merchants, "id", s(g, "e_uid"));
		o.put("company", m == null ? "" : s(m, "company")).put("tel", m == null ? "" : s(m, "tel"));
		o.put("collect", collected(arg(p, "uid"), "2", s(g, "id")) ? "1" : "2");
		o.put("commentList", copyAll(commentsOf(s(g, "id")), "name", "content", "time"));
		return obj("goods_info", o);
	}

	private String images(Map<String, String> p) throws JSONException {
		String type = arg(p, "type");
		JSONObject item = type.equals("2") ? find(goods, "id", arg(p, "type_id"))
				: type.equals("3") ? find(information, "id", arg(p, "type_id")) : null;
		JSONArray a = new JSONArray();
		JSONArray names = item == null ? null : item.optJSONArray("images");
		for (int i = 0; names != null && i < names.length(); i++) {
			a.put(new JSONObject().put("path", url(names.optString(i))));
		}
		return list("get_fiel", a);
	}

	private String search(Map<String, String> p) throws JSONException {
		String name = arg(p, "name").toLowerCase(Locale.ROOT);
		String type = arg(p, "type").equals("0") ? "" : arg(p, "type");
		JSONArray a = new JSONArray();
		for (JSONObject g : goods) {
			if (s(g, "name").toLowerCase(Locale.ROOT).contains(name) && match(g, "type", type)) {
				a.put(copy(g, "id", "name", "type"));
			}
		}
		return list("search", a);
	}

	private String informationList(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject i : information) {
			if (match(i, "class", p.get("class"))) {
				rows.add(i);
			}
		}
		final Comparator<JSONObject> byTime = byNumber("time", true), byId = byNumber("id", true);
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = byTime.compare(a, b);
				return c != 0 ? c : byId.compare(a, b);
			}
		});
		return list("dynamic_list", copyAll(page(rows, p), "id", "title", "content", "time", "path", "isnew"));
	}

	private String informationInfo(Map<String, String> p) throws JSONException {
		JSONObject i = find(information, "id", arg(p, "id"));
		if (i == null) {
			return "";
		}
		JSONObject o = copy(i, "id", "title", "content", "time", "path", "isnew");
		return obj("dynamic_info", o.put("collect", collected(arg(p, "uid"), "3", s(i, "id")) ? "1" : "2"));
	}

	private String merchantInfo(Map<String, String> p) throws JSONException {
		JSONObject m = find(merchants, "id", arg(p, "id"));
		if (m == null) {
			return "";
		}
		JSONObject o = copy(m, "id", "company", "address", "tel", "icon", "intro", "coordinates");
		return obj("subbranch_info", o.put("collect", collected(arg(p, "uid"), "1", s(m, "id")) ? "1" : "2"));
	}

	// ---- collections, comments, feedback ----

	private JSONObject item(String type, String id) {
		return type.equals("1") ? find(merchants, "id", id)
				: type.equals("2") ? find(goods, "id", id) : type.equals("3") ? find(information, "id", id) : null;
	}

	private boolean collected(String uid, String type, String id) {
		for (JSONObject c : collects) {
			if (s(c, "uid").equals(uid) && s(c, "type").equals(type) && s(c, "id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private String collect(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid"), type = arg(p, "type"), id = arg(p, "type_id");
		if (uid.isEmpty() || item(type, id) == null) {
			return callback("3");
		}
		if (collected(uid, type, id)) {
			return callback("2");
		}
		collects.add(new JSONObject().put("uid", uid).put("type", type).put("id", id));
		return callback("1");
	}

	private String deleteCollect(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid"), type = arg(p, "type"), id = arg(p, "id");
		for (Iterator<JSONObject> it = collects.iterator(); it.hasNext();) {
			JSONObject c = it.next();
			if (s(c, "uid").equals(uid) && s(c, "type").equals(type) && s(c, "id").equals(id)) {
				it.remove();
				return callback("1");
			}
		}
		return callback("2");
	}

	private String collectList(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		JSONArray a = new JSONArray();
		for (int i = collects.size() - 1; i >= 0; i--) {
			JSONObject c = collects.get(i);
			String type = s(c, "type");
			JSONObject item = item(type, s(c, "id"));
			if (!s(c, "uid").equals(uid) || item == null) {
				continue;
			}
			JSONObject o = new JSONObject().put("id", s(c, "id")).put("type", type);
			if (type.equals("1")) {
				o.put("name", s(item, "company")).put("path", url(s(item, "icon")))
						.put("addr_price", s(item, "address")).put("tel_intro", s(item, "intro"));
			} else if (type.equals("2")) {
				o.put("name", s(item, "name")).put("path", url(s(item, "icon"))).put("addr_price", s(item, "price"))
						.put("tel_intro", s(item, "intro")).put("discount", s(item, "discount"))
						.put("originalPrice", s(item, "originalPrice"));
			} else {
				o.put("name", s(item, "title")).put("path", url(s(item, "path"))).put("addr_price", s(item, "time"))
						.put("tel_intro", s(item, "content")).put("isNew", s(item, "isnew"));
			}
			a.put(o);
		}
		return list("collect_list", a);
	}

	private List<JSONObject> commentsOf(String goodsId) {
		List<JSONObject> list = comments.get(goodsId == null ? "" : goodsId.trim());
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	private String comment(Map<String, String> p) throws JSONException {
		JSONObject user = find(users, "id", arg(p, "uid"));
		List<JSONObject> list = comments.get(arg(p, "type_id"));
		if (user == null || arg(p, "content").isEmpty() || list == null) {
			return callback("2");
		}
		String name = arg(p, "name").isEmpty() ? s(user, "name") : arg(p, "name");
		list.add(0, new JSONObject().put("uid", s(user, "id")).put("name", name).put("content", arg(p, "content"))
				.put("time", now()));
		for (JSONObject o : orders) {
			if (s(o, "uid").equals(s(user, "id"))) {
				JSONObject it = find(rows(o, "orderList"), "infoId", arg(p, "infoId"));
				if (it != null) {
					it.put("comment", "1");
				}
			}
		}
		return callback("1");
	}

	private String feedback(Map<String, String> p) throws JSONException {
		if (arg(p, "content").isEmpty()) {
			return callback("2");
		}
		feedback.add(new JSONObject().put("uid", arg(p, "uid")).put("content", arg(p, "content")).put("time", now()));
		return callback("1");
	}

	// ---- users ----

	private String login(Map<String, String> p) throws JSONException {
		JSONObject u = find(users, "tel", arg(p, "tel"));
		if (u == null || arg(p, "tel").isEmpty() || !s(u, "pwd").equals(arg(p, "pwd"))) {
			return obj("login", new JSONObject().put("callback", "2"));
		}
		return obj("login", copy(u, "id", "name", "tel", "img").put("callback", "1"));
	}

	private String register(Map<String, String> p) throws JSONException {
		String tel = arg(p, "tel"), pwd = arg(p, "pwd");
		if (tel.isEmpty() || pwd.isEmpty() || find(users, "tel", tel) != null) {
			return callback("2");
		}
		users.add(new JSONObject().put("id", String.valueOf(nextUser++)).put("name", tel).put("tel", tel)
				.put("pwd", pwd).put("img", ""));
		return callback("1");
	}

	// ---- cart and orders ----

	/** The {gid, number} lines of a cartInfo/orderInfo text, or null when bad or naming unknown goods. */
	private List<Object[]> lines(String text) {
		List<Object[]> lines = new ArrayList<Object[]>();
		try {
			JSONArray a = new JSONArray(text);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				JSONObject g = find(goods, "id", o.optString("gid", "").trim());
				String n = o.optString("number", "").trim();
				int number = n.isEmpty() ? 1 : Integer.parseInt(n);
				if (g == null || number < 1) {
					return null;
				}
				lines.add(new Object[] { g, number });
			}
		} catch (JSONException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
		return lines.isEmpty() ? null : lines;
	}

	private String submitCart(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		List<Object[]> lines = lines(arg(p, "cartInfo"));
		if (uid.isEmpty() || lines == null) {
			return callback("2");
		}
		boolean raised = false;
		for (Object[] line : lines) {
			JSONObject g = (JSONObject) line[0];
			int number = (Integer) line[1];
			JSONObject c = null;
			for (JSONObject x : carts) {
				if (s(x, "uid").equals(uid) && s(x, "gid").equals(s(g, "id"))) {
					c = x;
				}
			}
			if (c != null) {
				c.put("count", String.valueOf(Integer.parseInt(s(c, "count")) + number));
				raised = true;
			} else {
				carts.add(new JSONObject().put("id", String.valueOf(nextCart++)).put("uid", uid)
						.put("gid", s(g, "id")).put("count", String.valueOf(number)));
			}
		}
		return callback(raised ? "3" : "1");
	}

	private String cartList(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		Map<String, BigDecimal> totals = new HashMap<String, BigDecimal>();
		for (JSONObject c : carts) {
			JSONObject g = find(goods, "id", s(c, "gid"));
			if (!s(c, "uid").equals(uid) || g == null) {
				continue;
			}
			String e = s(g, "e_uid");
			JSONObject group = groups.get(e);
			if (group == null) {
				JSONObject m = find(merchants, "id", e);
				group = new JSONObject().put("e_uid", e).put("name", m == null ? "" : s(m, "company"))
						.put("freight", m == null ? "0.00" : s(m, "freight")).put("orderList", new JSONArray());
				groups.put(e, group);
				totals.put(e, BigDecimal.ZERO);
			}
			group.getJSONArray("orderList").put(new JSONObject().put("id", s(c, "id")).put("gid", s(g, "id"))
					.put("goodsName", s(g, "name")).put("price", s(g, "price")).put("count", s(c, "count"))
					.put("icon", url(s(g, "icon"))).put("nature", s(g, "nature")).put("e_uid", e));
			totals.put(e, totals.get(e).add(money(s(g, "price")).multiply(new BigDecimal(s(c, "count")))));
		}
		JSONArray a = new JSONArray();
		for (Map.Entry<String, JSONObject> e : groups.entrySet()) {
			a.put(e.getValue().put("totalPrice", text(totals.get(e.getKey()))));
		}
		return list("getCartList", a);
	}

	private String deleteCart(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		Set<String> ids = new HashSet<String>();
		for (String id : arg(p, "id").split(",")) {
			ids.add(id.trim());
		}
		int removed = 0;
		for (Iterator<JSONObject> it = carts.iterator(); it.hasNext();) {
			JSONObject c = it.next();
			if (s(c, "uid").equals(uid) && ids.contains(s(c, "id"))) {
				it.remove();
				removed++;
			}
		}
		return callback(removed > 0 ? "1" : "2");
	}

	private String submitOrder(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		JSONObject user = find(users, "id", uid);
		List<Object[]> lines = lines(arg(p, "orderInfo"));
		boolean delivery = arg(p, "claim").equals("2");
		JSONObject address = null;
		if (delivery) {
			address = find(addresses, "id", arg(p, "address"));
			if (address != null && !s(address, "uid").equals(uid)) {
				address = null;
			}
		}
		if (uid.isEmpty() || lines == null || (delivery && address == null)) {
			return obj("submitOrder", new JSONObject().put("state", "2"));
		}
		JSONObject first = (JSONObject) lines.get(0)[0];
		JSONObject firstMerchant = find(merchants, "id", s(first, "e_uid"));
		BigDecimal total = BigDecimal.ZERO;
		Set<String> charged = new HashSet<String>();
		Set<String> gids = new HashSet<String>();
		JSONArray items = new JSONArray();
		for (Object[] line : lines) {
			JSONObject g = (JSONObject) line[0];
			int number = (Integer) line[1];
			total = total.add(money(s(g, "price")).multiply(BigDecimal.valueOf(number)));
			JSONObject m = find(merchants, "id", s(g, "e_uid"));
			if (m != null && charged.add(s(m, "id"))) {
				total = total.add(money(s(m, "freight")));
			}
			gids.add(s(g, "id"));
			items.put(new JSONObject().put("infoId", String.valueOf(nextItem++)).put("gid", s(g, "id"))
					.put("goodsName", s(g, "name")).put("price", s(g, "price")).put("count", String.valueOf(number))
					.put("icon", s(g, "icon")).put("e_uid", s(g, "e_uid")).put("nature", s(g, "nature"))
					.put("comment", "2"));
		}
		String tel = arg(p, "tel");
		if (tel.isEmpty()) {
			tel = address != null ? s(address, "tel") : user != null ? s(user, "tel") : "";
		}
		String where = delivery ? s(address, "area") + " " + s(address, "address")
				: "到店自提：" + (firstMerchant == null ? "" : s(firstMerchant, "address"));
		int id = nextOrder++;
		String orderNum = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
				+ String.format(Locale.ROOT, "%03d", id % 1000);
		JSONObject order = new JSONObject().put("orderId", String.valueOf(id)).put("orderNum", orderNum)
				.put("uid", uid).put("name", firstMerchant == null ? "" : s(firstMerchant, "company"))
				.put("totalPrice", text(total)).put("pay", "2").put("claim", delivery ? "2" : "1").put("tel", tel)
				.put("address", where).put("time", now()).put("orderList", items);
		orders.add(order);
		if (arg(p, "fromCart").equals("1")) {
			for (Iterator<JSONObject> it = carts.iterator(); it.hasNext();) {
				JSONObject c = it.next();
				if (s(c, "uid").equals(uid) && gids.contains(s(c, "gid"))) {
					it.remove();
				}
			}
		}
		return obj("submitOrder", new JSONObject().put("state", "1").put("orderNum", orderNum)
				.put("totalPrice", text(total)).put("name", s(first, "name")));
	}

	private JSONObject orderJson(JSONObject o) throws JSONException {
		JSONObject r = copy(o, "orderId", "orderNum", "name", "totalPrice", "pay", "tel", "address");
		return r.put("orderList",
				copyAll(rows(o, "orderList"), "infoId", "gid", "goodsName", "price", "count", "icon", "comment"));
	}

	private String orderList(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (s(orders.get(i), "uid").equals(arg(p, "uid"))) {
				a.put(orderJson(orders.get(i)));
			}
		}
		return list("getOrderList", a);
	}

	private String orderInfo(Map<String, String> p) throws JSONException {
		JSONObject o = find(orders, "orderId", arg(p, "orderId"));
		if (o == null || !s(o, "uid").equals(arg(p, "uid"))) {
			return "";
		}
		return obj("getOrderInfo", orderJson(o));
	}

	// ---- addresses ----

	private List<JSONObject> addressesOf(String uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : addresses) {
			if (s(a, "uid").equals(uid)) {
				list.add(a);
			}
		}
		return list;
	}

	private String addressList(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject x : addressesOf(arg(p, "uid"))) {
			if (!arg(p, "def").equals("1") || s(x, "def").equals("1")) {
				a.put(copy(x, "id", "contact", "tel", "area", "address", "def"));
			}
		}
		return list("getAddressList", a);
	}

	private String addAddress(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		if (uid.isEmpty() || arg(p, "contact").isEmpty() || arg(p, "tel").isEmpty()
				|| arg(p, "area").isEmpty() || arg(p, "address").isEmpty()) {
			return callback("2");
		}
		List<JSONObject> mine = addressesOf(uid);
		boolean def = mine.isEmpty() || arg(p, "def").equals("1");
		if (def) {
			for (JSONObject x : mine) {
				x.put("def", "0");
			}
		}
		addresses.add(new JSONObject().put("id", String.valueOf(nextAddress++)).put("uid", uid)
				.put("contact", arg(p, "contact")).put("tel", arg(p, "tel")).put("area", arg(p, "area"))
				.put("address", arg(p, "address")).put("def", def ? "1" : "0"));
		return callback("1");
	}

	private String deleteAddress(Map<String, String> p) throws JSONException {
		String uid = arg(p, "uid");
		JSONObject a = find(addressesOf(uid), "id", arg(p, "id"));
		if (a == null) {
			return callback("2");
		}
		addresses.remove(a);
		List<JSONObject> rest = addressesOf(uid);
		if (s(a, "def").equals("1") && !rest.isEmpty()) {
			rest.get(0).put("def", "1");
		}
		return callback("1");
	}

	private String setDefaultAddress(Map<String, String> p) throws JSONException {
		List<JSONObject> mine = addressesOf(arg(p, "uid"));
		JSONObject a = find(mine, "id", arg(p, "id"));
		if (a == null) {
			return callback("2");
		}
		for (JSONObject x : mine) {
			x.put("def", x == a ? "1" : "0");
		}
		return callback("1");
	}

	// ---- helpers ----

	private static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String s(JSONObject o, String key) {
		return o.optString(key, "");
	}

	/** True when want is empty or the record's key equals it. */
	private static boolean match(JSONObject o, String key, String want) {
		return want == null || want.trim().isEmpty() || s(o, key).equals(want.trim());
	}

	/** True when city is empty, is the goods' area or is the city of its area. */
	private boolean inCity(JSONObject g, String city) {
		city = city == null ? "" : city.trim();
		return city.isEmpty() || s(g, "city").equals(city) || city.equals(cityOfArea.get(s(g, "city")));
	}

	/** The areas of a city; all areas when city is empty. */
	private List<JSONObject> areasOf(String city) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : areas) {
			if (city.isEmpty() || city.equals(cityOfArea.get(s(a, "id")))) {
				list.add(a);
			}
		}
		return list;
	}

	private static List<JSONObject> rows(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static int maxId(List<JSONObject> list, String key) {
		int max = 0;
		for (JSONObject o : list) {
			max = Math.max(max, (int) number(s(o, key)));
		}
		return max;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Orders records by the numeric value of key, ties by numeric id ascending. */
	private static Comparator<JSONObject> byNumber(final String key, final boolean descending) {
		return new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(number(s(a, key)), number(s(b, key)));
				if (descending) {
					c = -c;
				}
				return c != 0 ? c : Double.compare(number(s(a, "id")), number(s(b, "id")));
			}
		};
	}

	/** "lon,lat" as two numbers, or null. */
	private static double[] lonLat(String s) {
		String[] parts = s.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Kilometres from here to the goods' merchant; merchants without coordinates come last. */
	private double distance(double[] here, JSONObject g) {
		JSONObject m = find(merchants, "id", s(g, "e_uid"));
		double[] there = m == null ? null : lonLat(s(m, "coordinates"));
		if (there == null) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(here[1]), lat2 = Math.toRadians(there[1]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(there[0] - here[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The page now_page (0-based) of size page_num; all rows without them. */
	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
		int size = (int) number(arg(p, "page_num"));
		if (size <= 0) {
			return rows;
		}
		int from = Math.max(0, (int) number(arg(p, "now_page"))) * size;
		return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** An image name as an absolute URL of this server. */
	private String url(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : img + name;
	}

	/** The given keys of a record as strings ("" when missing); icon, path and img as URLs. */
	private JSONObject copy(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			String v = src == null ? "" : s(src, k);
			o.put(k, k.equals("icon") || k.equals("path") || k.equals("img") ? url(v) : v);
		}
		return o;
	}

	private JSONArray copyAll(List<JSONObject> rows, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(copy(r, keys));
		}
		return a;
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String text(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String list(String name, JSONArray a) throws JSONException {
		return new JSONObject().put(name, a).toString();
	}

	private static String obj(String name, JSONObject o) throws JSONException {
		return new JSONObject().put(name, o).toString();
	}

	private static String callback(String code) throws JSONException {
		return new JSONObject().put("callback", code).toString();
	}
}
