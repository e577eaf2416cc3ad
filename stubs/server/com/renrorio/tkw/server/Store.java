/**
 * 平台 HTTP 后端的替代品（replacement），供测试与启动程序使用：内存中的数据仓库。
 * 从旁边的种子文件 seed.json 载入，每个接口的应答都由这里的数据和请求参数算出。
 */
package com.renrorio.tkw.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** 服务器地址（与 R.string.ip 相同），图片和下载链接都指向这里 */
	public static final String BASE = "http://127.0.0.1:18089/tkw/";

	public List<JSONObject> users, merchantClasses, goodsClasses, areas, merchants, goods, news, ads, platformAds,
			cities, comments, addresses, orders, carts, favourites, feedbacks;
	public JSONObject regarding, version, share;
	/** 手机号 → 最后一次“发出”的短信验证码（短信网关在外面，测试从这里读） */
	public final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	/** 从种子数据重新载入全部数据 */
	public void load() throws Exception {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server/seed.json").toPath());
		if (in != null)
			in.close();
		JSONObject seed = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
		users = list(seed, "users");
		merchantClasses = list(seed, "merchantClasses");
		goodsClasses = list(seed, "goodsClasses");
		areas = list(seed, "areas");
		merchants = list(seed, "merchants");
		goods = list(seed, "goods");
		news = list(seed, "news");
		ads = list(seed, "ads");
		platformAds = list(seed, "platformAds");
		cities = list(seed, "cities");
		comments = list(seed, "comments");
		addresses = list(seed, "addresses");
		orders = list(seed, "orders");
		carts = list(seed, "carts");
		favourites = list(seed, "favourites");
		feedbacks = list(seed, "feedbacks");
		regarding = seed.getJSONObject("regarding");
		version = seed.getJSONObject("version");
		share = seed.getJSONObject("share");
		codes.clear();
	}

	private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	// ---------- 小工具 ----------

	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** 图片名 → 服务器上的图片地址 */
	static String img(String name) {
		return empty(name) ? "" : BASE + "img/" + name + ".png";
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** 当前时间，格式同种子数据（StringUtil.pareData 所读） */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** 第一个 key 等于 value 的记录；value 为 null 时找不到 */
	static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	static String nextId(List<JSONObject> l) {
		int max = 0;
		for (JSONObject o : l)
			max = Math.max(max, o.optInt("id"));
		return String.valueOf(max + 1);
	}

	/** 按 now_page（页号，从 0 起）和 page_num 分页；没有给就全部 */
	static <T> List<T> page(List<T> l, Map<String, String> p) {
		try {
			int size = Integer.parseInt(p.get("page_num"));
			int from = Integer.parseInt(p.get("now_page")) * size;
			return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
		} catch (RuntimeException e) {
			return l;
		}
	}

	JSONObject user(String uid) {
		return empty(uid) ? null : find(users, "id", uid);
	}

	/** 商家是否在该区域（一级或二级区域） */
	boolean inArea(JSONObject m, String areaId) {
		String a = m.optString("area");
		JSONObject area = find(areas, "id", a);
		return a.equals(areaId) || (area != null && area.optString("parent").equals(areaId));
	}

	/** 区域内在售的商品数（type 1）或商家数（其他） */
	int countInArea(String areaId, String type) {
		int n = 0;
		if ("1".equals(type)) {
			for (JSONObject g : goods)
				if ("1".equals(g.optString("type")) && inArea(find(merchants, "id", g.optString("e_uid")), areaId))
					n++;
		} else {
			for (JSONObject m : merchants)
				if (inArea(m, areaId))
					n++;
		}
		return n;
	}

	/** 两个 "经度,纬度" 之间的距离（公里），给不出时为 0 */
	static double distance(String from, String to) {
		try {
			String[] a = from.split(","), b = to.split(",");
			double lon1 = Math.toRadians(Double.parseDouble(a[0])), lat1 = Math.toRadians(Double.parseDouble(a[1]));
			double lon2 = Math.toRadians(Double.parseDouble(b[0])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
			return 2 * 6371 * Math.asin(Math.sqrt(h));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	boolean collected(String uid, String type, String typeId) {
		for (JSONObject f : favourites)
			if (f.optString("uid").equals(uid) && f.optString("type").equals(type) && f.optString("type_id").equals(typeId))
				return true;
		return false;
	}

	// ---------- 首页、分类、区域 ----------

	public JSONArray advertisement() throws JSONException {
		JSONArray a = new JSONArray();
		// 轮播图在前，最后两条是小广告（HomeActivity 取最后两条作小图）
		for (String kind : new String[] { "banner", "small" })
			for (JSONObject ad : ads)
				if (kind.equals(ad.optString("kind")))
					a.put(obj("type_id", ad.optString("type_id"), "path", img(ad.optString("path")), "type",
							ad.optString("type"), "title", ad.optString("title")));
		return a;
	}

	public JSONArray platformAd() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject ad : platformAds)
			a.put(obj("name", ad.optString("name"), "path", img(ad.optString("path")), "jumpurl", ad.optString("jumpurl"),
					"showonce", ad.optString("showonce"), "hour", ad.optString("hour")));
		return a;
	}

	/** 商家分类（merchant 为 true）或商品分类，count 为该类的商家数或在售商品数 */
	public JSONArray classes(boolean merchant) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : merchant ? merchantClasses : goodsClasses) {
			int n = 0;
			for (JSONObject o : merchant ? merchants : goods)
				if (o.optString("cid").equals(c.optString("id")) && (merchant || "1".equals(o.optString("type"))))
					n++;
			a.put(obj("id", c.optString("id"), "name", c.optString("name"), "count", String.valueOf(n), "path",
					img(c.optString("path"))));
		}
		return a;
	}

	/** id 为“全国”：一级区域（带下级的 cityidlist）；否则：该区域的“全部”加上它的下级区域 */
	public JSONArray areaList(Map<String, String> p) throws JSONException {
		String id = p.get("id"), type = p.get("type");
		JSONArray a = new JSONArray();
		boolean top = empty(id) || "全国".equals(id);
		if (!top && find(areas, "id", id) != null)
			a.put(obj("id", id, "name", "全部", "count", String.valueOf(countInArea(id, type))));
		for (JSONObject area : areas) {
			if (!area.optString("parent").equals(top ? "" : id))
				continue;
			JSONObject o = obj("id", area.optString("id"), "name", area.optString("name"), "count",
					String.valueOf(countInArea(area.optString("id"), type)));
			if (top) {
				JSONArray sub = new JSONArray();
				for (JSONObject child : areas)
					if (child.optString("parent").equals(area.optString("id")))
						sub.put(obj("id", child.optString("id"), "count", String.valueOf(countInArea(child.optString("id"), type))));
				o.put("cityidlist", sub);
			}
			a.put(o);
		}
		return a;
	}

	public JSONArray cityList() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : cities)
			a.put(obj("id", c.optString("id"), "name", c.optString("name")));
		return a;
	}

	// ---------- 商家 ----------

	/** 商家列表：按分类 cid、区域 city 过滤；order 为 1 时最新入驻（id 大）的在前 */
	public JSONArray merchantList(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : merchants)
			if ((empty(p.get("cid")) || p.get("cid").equals(m.optString("cid")))
					&& (empty(p.get("city")) || inArea(m, p.get("city"))))
				found.add(m);
		if ("1".equals(p.get("order")))
			found.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("id")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject m : page(found, p))
			a.put(obj("id", m.optString("id"), "path", img(m.optString("path")), "platform_id", "1", "business_id", "1",
					"address", m.optString("address"), "admin", m.optString("admin"), "company", m.optString("company"),
					"tel", m.optString("tel"), "intro", m.optString("intro")));
		return a;
	}

	public JSONArray merchantInfo(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		JSONObject m = find(merchants, "id", p.get("id"));
		if (m != null)
			a.put(obj("id", m.optString("id"), "company", m.optString("company"), "business_id", "1", "platform_id", "1",
					"coordinates", m.optString("coordinates"), "address", m.optString("address"), "path",
					img(m.optString("path")), "tel", m.optString("tel"), "intro", m.optString("intro"), "details",
					m.optString("details"), "collect", collected(p.get("uid"), "1", m.optString("id")) ? "1" : "2"));
		return a;
	}

	// ---------- 商品 ----------

	/** 商品列表：按 cid、city、e_uid、type 过滤；order 为 1 时价格低的在前；给了 coordinates 就算距离 juli */
	public JSONArray goodsList(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			JSONObject m = find(merchants, "id", g.optString("e_uid"));
			if ((empty(p.get("cid")) || p.get("cid").equals(g.optString("cid")))
					&& (empty(p.get("type")) || p.get("type").equals(g.optString("type")))
					&& (empty(p.get("e_uid")) || p.get("e_uid").equals(g.optString("e_uid")))
					&& (empty(p.get("city")) || inArea(m, p.get("city"))))
				found.add(g);
		}
		if ("1".equals(p.get("order")))
			found.sort(Comparator.comparingDouble((JSONObject g) -> g.optDouble("price")));
		JSONArray a = new JSONArray();
		for (JSONObject g : page(found, p)) {
			JSONObject m = find(merchants, "id", g.optString("e_uid"));
			double juli = empty(p.get("coordinates")) ? 0 : distance(p.get("coordinates"), m.optString("coordinates"));
			a.put(obj("id", g.optString("id"), "name", g.optString("name"), "path", img(g.optString("path")), "intro",
					g.optString("intro"), "price", g.optString("price"), "type", g.optString("type"), "juli",
					money(juli), "discount", g.optString("discount"), "originalPrice", g.optString("originalPrice")));
		}
		return a;
	}

	public JSONArray goodsInfo(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		JSONObject g = find(goods, "id", p.get("id"));
		if (g == null)
			return a;
		JSONObject m = find(merchants, "id", g.optString("e_uid"));
		Map<String, String> q = new HashMap<String, String>();
		q.put("type", "2");
		q.put("type_id", g.optString("id"));
		q.put("now_page", "0");
		q.put("page_num", "3");
		a.put(obj("id", g.optString("id"), "name", g.optString("name"), "details", g.optString("details"), "company",
				m.optString("company"), "address", m.optString("address"), "period", g.optString("period"),
				"attribute", g.optString("attribute"), "tel", m.optString("tel"), "collect",
				collected(p.get("uid"), "2", g.optString("id")) ? "1" : "2", "price", g.optString("price"), "e_uid",
				g.optString("e_uid"), "discount", g.optString("discount"), "originalPrice", g.optString("originalPrice"),
				"nature", g.optString("nature"), "postage", m.optString("postage"), "path", img(g.optString("path")),
				"commentList", commentList(q)));
		return a;
	}

	/** 图片组：type 1 商家、2 商品、3 资讯 */
	public JSONArray files(Map<String, String> p) throws JSONException {
		String type = p.get("type"), id = p.get("type_id");
		JSONObject o = find("1".equals(type) ? merchants : "2".equals(type) ? goods : news, "id", id);
		JSONArray a = new JSONArray(), names = o == null ? null : o.optJSONArray("images");
		for (int i = 0; names != null && i < names.length(); i++)
			a.put(obj("id", String.valueOf(i + 1), "path", img(names.getString(i)), "name", id));
		return a;
	}

	/** 评论：type 1 商家、2 商品，新的在前 */
	public JSONArray commentList(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : comments)
			if (c.optString("type").equals(p.get("type")) && c.optString("type_id").equals(p.get("type_id")))
				found.add(0, c);
		JSONArray a = new JSONArray();
		for (JSONObject c : page(found, p))
			a.put(obj("id", c.optString("id"), "content", c.optString("content"), "name", c.optString("name"), "time",
					c.optString("time"), "icon", img("user")));
		return a;
	}

	/** 发表商品评论：只评已付款订单里未评论的那条商品（infoId），并把它标为已评论 */
	public String comment(Map<String, String> p) throws JSONException {
		JSONObject u = user(p.get("uid"));
		if (u == null || empty(p.get("content")))
			return "2";
		for (JSONObject o : orders) {
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; o.optString("uid").equals(u.optString("id")) && i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				if (it.optString("infoId").equals(p.get("infoId")) && it.optString("gid").equals(p.get("type_id"))
						&& "1".equals(o.optString("pay")) && "2".equals(it.optString("comment"))) {
					comments.add(obj("id", nextId(comments), "type", empty(p.get("type")) ? "2" : p.get("type"), "type_id",
							p.get("type_id"), "uid", u.optString("id"), "name",
							empty(p.get("name")) ? u.optString("name") : p.get("name"), "content", p.get("content"), "time", now()));
					it.put("comment", "1");
					return "1";
				}
			}
		}
		return "2";
	}

	// ---------- 资讯、搜索 ----------

	/** 资讯列表：按 class 过滤，新的在前 */
	public JSONArray newsList(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject n : news)
			if (empty(p.get("class")) || p.get("class").equals(n.optString("class")))
				found.add(n);
		found.sort(Comparator.comparing((JSONObject n) -> n.optString("time")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject n : page(found, p))
			a.put(obj("id", n.optString("id"), "content", n.optString("content"), "title", n.optString("title"), "time",
					n.optString("time"), "new", n.optString("new"), "path", img(n.optString("path"))));
		return a;
	}

	public JSONArray newsInfo(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		JSONObject n = find(news, "id", p.get("id"));
		if (n != null)
			a.put(obj("id", n.optString("id"), "content", n.optString("content"), "collect",
					collected(p.get("uid"), "3", n.optString("id")) ? "1" : "2", "title", n.optString("title"), "time",
					n.optString("time"), "new", n.optString("new"), "path", img(n.optString("path"))));
		return a;
	}

	/** 按名称关键字搜索：type 1 商家、2 商品、3 资讯，其他为全部 */
	public JSONArray search(Map<String, String> p) throws JSONException {
		String key = p.get("name") == null ? "" : p.get("name").trim(), type = p.get("type");
		JSONArray a = new JSONArray();
		if (key.length() == 0)
			return a;
		String[][] kinds = { { "1", "company" }, { "2", "name" }, { "3", "title" } };
		for (String[] k : kinds) {
			if (("1".equals(type) || "2".equals(type) || "3".equals(type)) && !k[0].equals(type))
				continue;
			for (JSONObject o : "1".equals(k[0]) ? merchants : "2".equals(k[0]) ? goods : news)
				if (o.optString(k[1]).contains(key))
					a.put(obj("id", o.optString("id"), "type", k[0], "name", o.optString(k[1])));
		}
		return a;
	}

	// ---------- 收藏 ----------

	JSONObject item(String type, String id) {
		return "1".equals(type) ? find(merchants, "id", id)
				: "2".equals(type) ? find(goods, "id", id) : "3".equals(type) ? find(news, "id", id) : null;
	}

	/** 收藏：1 已收藏，2 早已收藏，3 失败 */
	public String collect(Map<String, String> p) throws JSONException {
		String uid = p.get("uid"), type = p.get("type"), id = p.get("type_id");
		if (user(uid) == null || item(type, id) == null)
			return "3";
		if (collected(uid, type, id))
			return "2";
		favourites.add(obj("uid", uid, "type", type, "type_id", id, "time", now()));
		return "1";
	}

	/** 取消收藏：id 为收藏对象的 id，type 为空时不论类型 */
	public String deleteCollect(Map<String, String> p) {
		boolean removed = false;
		for (Iterator<JSONObject> it = favourites.iterator(); it.hasNext();) {
			JSONObject f = it.next();
			if (f.optString("uid").equals(p.get("uid")) && f.optString("type_id").equals(p.get("id"))
					&& (empty(p.get("type")) || f.optString("type").equals(p.get("type")))) {
				it.remove();
				removed = true;
			}
		}
		return removed ? "1" : "2";
	}

	/** 收藏列表：addr_price 为地址/价格/时间，tel_intro 为简介/简介/内容（见 CollectListActivity） */
	public JSONArray collectList(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject f : favourites) {
			String type = f.optString("type");
			JSONObject o = item(type, f.optString("type_id"));
			if (!f.optString("uid").equals(p.get("uid")) || o == null)
				continue;
			JSONObject c = obj("type_id", o.optString("id"), "type", type, "path", img(o.optString("path")));
			if ("1".equals(type))
				c.put("name", o.optString("company")).put("addr_price", o.optString("address")).put("tel_intro", o.optString("intro"));
			else if ("2".equals(type))
				c.put("name", o.optString("name")).put("addr_price", o.optString("price")).put("tel_intro", o.optString("intro"))
						.put("discount", o.optString("discount")).put("originalPrice", o.optString("originalPrice"));
			else
				c.put("name", o.optString("title")).put("addr_price", o.optString("time")).put("tel_intro", o.optString("content"));
			a.put(c);
		}
		return a;
	}

	// ---------- 用户 ----------

	/** 登录：按手机号和密码，callback 1 成功、2 失败 */
	public JSONArray login(Map<String, String> p) throws JSONException {
		JSONObject u = find(users, "tel", p.get("tel"));
		boolean ok = u != null && u.optString("pwd").equals(p.get("pwd"));
		return new JSONArray().put(obj("id", ok ? u.optString("id") : "", "name", ok ? u.optString("name") : "", "callback",
				ok ? "1" : "2", "tel", ok ? u.optString("tel") : "", "platform_id", "1", "business_id", "1"));
	}

	/** 发验证码：记下它，代替短信网关 */
	public String sendCode(Map<String, String> p) {
		if (empty(p.get("tel")))
			return "2";
		codes.put(p.get("tel"), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
		return "1";
	}

	public String checkCode(Map<String, String> p) {
		String code = codes.get(p.get("tel"));
		return code != null && code.equals(p.get("code")) ? "1" : "2";
	}

	/** 注册：1 用户名已用，2 手机号已注册，3 成功，4 失败 */
	public String register(Map<String, String> p) throws JSONException {
		if (empty(p.get("name")) || empty(p.get("pwd")) || empty(p.get("tel")))
			return "4";
		if (find(users, "name", p.get("name")) != null)
			return "1";
		if (find(users, "tel", p.get("tel")) != null)
			return "2";
		users.add(obj("id", nextId(users), "name", p.get("name"), "tel", p.get("tel"), "pwd", p.get("pwd")));
		return "3";
	}

	public String feedback(Map<String, String> p) throws JSONException {
		if (empty(p.get("content")))
			return "2";
		feedbacks.add(obj("uid", p.get("uid") == null ? "" : p.get("uid"), "content", p.get("content"), "time", now()));
		return "1";
	}

	// ---------- 购物车 ----------

	/** 购物车：按商家分组，totalPrice 为该商家商品的小计 */
	public JSONArray cartList(Map<String, String> p) throws JSONException {
		Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
		for (JSONObject c : carts) {
			if (!c.optString("uid").equals(p.get("uid")))
				continue;
			JSONObject g = find(goods, "id", c.optString("gid"));
			JSONObject m = find(merchants, "id", g.optString("e_uid"));
			JSONObject shop = shops.get(m.optString("id"));
			if (shop == null) {
				shop = obj("e_uid", m.optString("id"), "name", m.optString("company"), "postage", m.optString("postage"),
						"totalPrice", "0", "cartInfo", new JSONArray());
				shops.put(m.optString("id"), shop);
			}
			shop.put("totalPrice", money(shop.getDouble("totalPrice") + g.getDouble("price") * c.getInt("number")));
			shop.getJSONArray("cartInfo").put(obj("id", c.optString("id"), "e_uid", m.optString("id"), "gid",
					g.optString("id"), "uid", c.optString("uid"), "goodsName", g.optString("name"), "number",
					c.optString("number"), "time", c.optString("time"), "nature", g.optString("nature"), "state", "1",
					"path", img(g.optString("path")), "price", g.optString("price"), "className",
					find(goodsClasses, "id", g.optString("cid")).optString("name")));
		}
		return new JSONArray(shops.values());
	}

	/** 改购物车：带 id 的设数量，带 gid 的把该商品加进购物车（已有则加数量） */
	public String changeCart(Map<String, String> p) throws JSONException {
		String uid = p.get("uid");
		if (user(uid) == null || empty(p.get("cartInfo")))
			return "2";
		JSONArray a = new JSONArray(p.get("cartInfo"));
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.getJSONObject(i);
			int number = e.optInt("number", 1);
			if (number < 1)
				return "2";
			if (e.has("id")) {
				JSONObject c = find(carts, "id", e.optString("id"));
				if (c == null || !c.optString("uid").equals(uid))
					return "2";
				c.put("number", String.valueOf(number));
			} else {
				if (find(goods, "id", e.optString("gid")) == null)
					return "2";
				JSONObject c = null;
				for (JSONObject x : carts)
					if (x.optString("uid").equals(uid) && x.optString("gid").equals(e.optString("gid")))
						c = x;
				if (c != null)
					c.put("number", String.valueOf(c.getInt("number") + number));
				else
					carts.add(obj("id", nextId(carts), "uid", uid, "gid", e.optString("gid"), "number",
							String.valueOf(number), "time", now()));
			}
		}
		return "1";
	}

	public String deleteCart(Map<String, String> p) throws JSONException {
		if (empty(p.get("cartInfo")))
			return "2";
		JSONArray a = new JSONArray(p.get("cartInfo"));
		boolean removed = false;
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = find(carts, "id", a.getJSONObject(i).optString("id"));
			if (c != null && c.optString("uid").equals(p.get("uid")))
				removed |= carts.remove(c);
		}
		return removed ? "1" : "2";
	}

	// ---------- 订单 ----------

	/**
	 * 提交订单：每个商家一张订单（各有订单号），新订单未付款；来自购物车时从购物车删去这些商品。
	 * 应答的 orderNum 为这些订单号（逗号连接）、totalPrice 为合计、name 为商家名（顿号连接），一次付清。
	 */
	public JSONArray submitOrder(Map<String, String> p) throws JSONException {
		JSONArray fail = new JSONArray().put(obj("state", "2"));
		String uid = p.get("uid"), claim = p.get("claim");
		JSONObject addr = find(addresses, "id", p.get("address"));
		if (user(uid) == null || empty(p.get("orderInfo")) || ("2".equals(claim) && (addr == null || !addr.optString("uid").equals(uid))))
			return fail;
		JSONArray info = new JSONArray(p.get("orderInfo"));
		JSONObject remark = empty(p.get("remark")) ? new JSONObject() : new JSONObject(p.get("remark"));
		Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
		List<String> gids = new ArrayList<String>();
		for (int i = 0; i < info.length(); i++) {
			JSONObject e = info.getJSONObject(i);
			JSONObject g = find(goods, "id", e.optString("gid"));
			int number = e.optInt("number", 0);
			if (g == null || number < 1)
				return fail;
			gids.add(g.optString("id"));
			String shop = g.optString("e_uid");
			if (!byShop.containsKey(shop))
				byShop.put(shop, obj("e_uid", shop, "items", new JSONArray(), "total", 0.0));
			JSONObject o = byShop.get(shop);
			o.getJSONArray("items").put(obj("gid", g.optString("id"), "number", String.valueOf(number), "price",
					g.optString("price"), "comment", "2"));
			o.put("total", o.getDouble("total") + g.getDouble("price") * number);
		}
		StringBuilder nums = new StringBuilder(), names = new StringBuilder();
		double sum = 0;
		for (JSONObject o : byShop.values()) {
			JSONObject m = find(merchants, "id", o.optString("e_uid"));
			String id = nextId(orders), time = now();
			double postage = m.optDouble("postage", 0);
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.length(); i++)
				items.getJSONObject(i).put("infoId", id + "-" + (i + 1));
			JSONObject order = obj("id", id, "orderNum", time.replaceAll("\\D", "") + String.format(Locale.ROOT, "%03d", Integer.parseInt(id) % 1000),
					"uid", uid, "e_uid", m.optString("id"), "time", time, "remark", remark.optString(m.optString("id")),
					"claim", claim, "address", addr == null || !"2".equals(claim) ? "" : addr.optString("contact") + " "
							+ addr.optString("tel") + " " + addr.optString("area") + " " + addr.optString("address"),
					"userTel", p.get("tel"), "postage", money(postage), "totalPrice", money(o.getDouble("total") + postage),
					"pay", "2", "used", "2", "items", items);
			orders.add(order);
			sum += o.getDouble("total") + postage;
			nums.append(nums.length() > 0 ? "," : "").append(order.optString("orderNum"));
			names.append(names.length() > 0 ? "、" : "").append(m.optString("company"));
		}
		if ("1".equals(p.get("fromCart")))
			for (Iterator<JSONObject> it = carts.iterator(); it.hasNext();) {
				JSONObject c = it.next();
				if (c.optString("uid").equals(uid) && gids.contains(c.optString("gid")))
					it.remove();
			}
		return new JSONArray().put(obj("state", "1", "orderNum", nums.toString(), "totalPrice", money(sum), "name", names.toString()));
	}

	JSONObject orderJson(JSONObject o) throws JSONException {
		JSONObject m = find(merchants, "id", o.optString("e_uid"));
		JSONArray items = new JSONArray(), src = o.getJSONArray("items");
		for (int i = 0; i < src.length(); i++) {
			JSONObject it = src.getJSONObject(i), g = find(goods, "id", it.optString("gid"));
			items.put(obj("infoId", it.optString("infoId"), "gid", g.optString("id"), "uid", o.optString("uid"), "comment",
					it.optString("comment"), "e_uid", g.optString("e_uid"), "goodsName", g.optString("name"), "number",
					it.optString("number"), "time", o.optString("time"), "state", "1", "path", img(g.optString("path")),
					"price", it.optString("price"), "className", find(goodsClasses, "id", g.optString("cid")).optString("name")));
		}
		// tel 为商家电话（订单详情里“找商家电话”拨它）
		return obj("id", o.optString("id"), "orderId", o.optString("id"), "time", o.optString("time"), "remark",
				o.optString("remark"), "totalPrice", o.optString("totalPrice"), "e_uid", o.optString("e_uid"), "tel",
				m.optString("tel"), "name", m.optString("company"), "postage", o.optString("postage"), "address",
				o.optString("address"), "pay", o.optString("pay"), "used", o.optString("used"), "orderNum",
				o.optString("orderNum"), "claim", o.optString("claim"), "orderInfo", items);
	}

	/** 用户的订单，新的在前 */
	public JSONArray orderList(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).optString("uid").equals(p.get("uid")))
				a.put(orderJson(orders.get(i)));
		return a;
	}

	public JSONArray orderInfo(Map<String, String> p) throws JSONException {
		JSONObject o = find(orders, "id", p.get("orderId"));
		return o == null ? new JSONArray() : new JSONArray().put(orderJson(o));
	}

	public String deleteOrder(Map<String, String> p) {
		for (JSONObject o : orders)
			if (o.optString("uid").equals(p.get("uid")) && o.optString("orderNum").equals(p.get("orderNum")))
				return orders.remove(o) ? "1" : "2";
		return "2";
	}

	// ---------- 收货地址 ----------

	/** 地址列表；def 为 1 时只要默认地址 */
	public JSONArray addressList(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject d : addresses)
			if (d.optString("uid").equals(p.get("uid")) && (!"1".equals(p.get("def")) || "1".equals(d.optString("def"))))
				a.put(obj("id", d.optString("id"), "contact", d.optString("contact"), "area", d.optString("area"), "address",
						d.optString("address"), "tel", d.optString("tel"), "def", d.optString("def")));
		return a;
	}

	/** 新增地址（第一个为默认），带 id 时修改该地址；1 成功，2 失败，3 地址已存在 */
	public String addAddress(Map<String, String> p) throws JSONException {
		String uid = p.get("uid");
		String[] keys = { "contact", "area", "address", "tel" };
		if (user(uid) == null)
			return "2";
		for (String k : keys)
			if (empty(p.get(k)))
				return "2";
		if (!empty(p.get("id"))) {
			JSONObject d = find(addresses, "id", p.get("id"));
			if (d == null || !d.optString("uid").equals(uid))
				return "2";
			for (String k : keys)
				d.put(k, p.get(k));
			return "1";
		}
		boolean first = true;
		for (JSONObject d : addresses) {
			if (!d.optString("uid").equals(uid))
				continue;
			first = false;
			boolean same = true;
			for (String k : keys)
				same &= d.optString(k).equals(p.get(k));
			if (same)
				return "3";
		}
		addresses.add(obj("id", nextId(addresses), "uid", uid, "contact", p.get("contact"), "area", p.get("area"),
				"address", p.get("address"), "tel", p.get("tel"), "def", first ? "1" : "2"));
		return "1";
	}

	/** 删除地址；删掉默认地址时，剩下的第一个成为默认 */
	public String deleteAddress(Map<String, String> p) throws JSONException {
		JSONObject d = find(addresses, "id", p.get("id"));
		if (d == null || !d.optString("uid").equals(p.get("uid")))
			return "2";
		addresses.remove(d);
		if ("1".equals(d.optString("def")))
			for (JSONObject x : addresses)
				if (x.optString("uid").equals(p.get("uid"))) {
					x.put("def", "1");
					break;
				}
		return "1";
	}
}
