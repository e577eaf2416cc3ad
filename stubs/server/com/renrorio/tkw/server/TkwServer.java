/**
 * 平台 HTTP 后端的替代品（replacement），供测试与启动程序使用：JDK 自带的 com.sun.net.httpserver，
 * 在 R.string.ip 所指的 http://127.0.0.1:18089/tkw/ 上应答 App 所 POST 的全部 37 个接口，
 * 数据在内存中（Store，起始于 seed.json）。图片 /tkw/img/<名字>.png 应答旁边的 image.png（一块纯色），
 * 升级包 /tkw/download/<文件> 应答一小段内容。
 */
package com.renrorio.tkw.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers every path under /tkw/ from one handler: img/ requests get the same cached resource
 * bytes whatever name follows, and download/ requests get a one-line text naming the file. Every
 * other name goes through answer(), which reads the query and form parameters and builds JSON from
 * the shared Store while holding the Store's lock, so reset() and sentCode() never see a
 * half-applied request. A name that answer() doesn't know gives 404 with the text not found, and
 * any exception gives 500 with the exception's text as the body. start() reuses the single
 * instance; unless the server recorded in the system property is this instance's own, it stops
 * that one and binds the fixed port anew.
 */
public class TkwServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18089;
	/** 正在监听端口的 HttpServer 记在系统属性里：Robolectric 每个沙箱各自载入本类，后启动的接管端口 */
	private static final String RUNNING = "tkw.server.running";

	private static TkwServer instance;
	private final Store store = new Store();
	private HttpServer http;

	private TkwServer() throws Exception {
		store.load();
	}

	/** 启动（每个 JVM 一次）并返回正在运行的服务器；以后的调用返回同一个 */
	public static synchronized TkwServer start() {
		try {
			if (instance == null)
				instance = new TkwServer();
			instance.listen();
			return instance;
		} catch (Exception e) {
			throw new IllegalStateException("后端替身启动失败", e);
		}
	}

	private void listen() throws IOException {
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(RUNNING);
			if (running != null && running == http)
				return;
			if (running instanceof HttpServer)
				((HttpServer) running).stop(0);
			http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
			http.createContext("/tkw/", this::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "tkw-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.getProperties().put(RUNNING, http);
		}
	}

	/** 从种子数据重新载入，使各个测试互不影响 */
	public void reset() throws Exception {
		synchronized (store) {
			store.load();
		}
	}

	/** 最后一次“发”到该手机号的短信验证码 */
	public String sentCode(String tel) {
		synchronized (store) {
			return store.codes.get(tel);
		}
	}

	public Store store() {
		return store;
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/tkw/".length());
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		try {
			if (name.startsWith("img/")) {
				body = image();
				type = "image/png";
			} else if (name.startsWith("download/")) {
				body = ("tkw update package: " + name.substring("download/".length())).getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else {
				Map<String, String> p = params(ex);
				Object answer;
				synchronized (store) {
					answer = answer(name, p);
				}
				if (answer == null) {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				} else {
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 表单 POST 的参数（UTF-8），也收查询串里的 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { query, form }) {
			if (s == null || s.length() == 0)
				continue;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** 接口名 → 应答的 JSON；未知接口为 null */
	private Object answer(String name, Map<String, String> p) throws Exception {
		Store s = store;
		switch (name) {
		case "share":
			return wrap("share", new JSONArray().put(Store.obj("content", s.share.optString("content"), "path",
					Store.BASE + "download/" + s.share.optString("file"))));
		case "get_version":
			return wrap("get_version", new JSONArray().put(Store.obj("p_uid", s.version.optString("p_uid"), "name",
					s.version.optString("name"), "version", s.version.optString("version"), "intro",
					s.version.optString("intro"), "path", Store.BASE + "download/" + s.version.optString("file"))));
		case "regarding":
			JSONObject r = s.regarding;
			return wrap("regarding", new JSONArray().put(Store.obj("id", r.optString("id"), "path", Store.img(r.optString("path")),
					"content", r.optString("content"), "contact", r.optString("contact"), "tel", r.optString("tel"),
					"email", r.optString("email"))));
		case "feedback":
			return check(s.feedback(p));
		case "advertisement":
			return wrap("advertisement", s.advertisement());
		case "getPlatformAd":
			return wrap("getPlatformAd", s.platformAd());
		case "merchants_classification":
			return wrap("merchants_classification", s.classes(true));
		case "goods_classification":
			return wrap("goods_classification", s.classes(false));
		case "enterprise_subbranch_list":
			return wrap("enterprise_list", s.merchantList(p));
		case "getAreaList":
			return wrap("getAreaList", s.areaList(p));
		case "subbranch_info":
			return wrap("subbranch_info", s.merchantInfo(p));
		case "goods_list":
			return wrap("goods_list", s.goodsList(p));
		case "goods_info":
			return wrap("goods_info", s.goodsInfo(p));
		case "get_fiel":
			return wrap("get_fiel", s.files(p));
		case "comment_list":
			return wrap("comment_list", s.commentList(p));
		case "comment":
			return check(s.comment(p));
		case "collect":
			return check(s.collect(p));
		case "delete_collect":
			return check(s.deleteCollect(p));
		case "collect_list":
			return wrap("collect_list", s.collectList(p));
		case "dynamic_list_static":
			return wrap("dynamic_list_static", s.newsList(p));
		case "dynamic_info":
			return wrap("dynamic_info", s.newsInfo(p));
		case "search":
			return wrap("search", s.search(p));
		case "getCityList":
			return wrap("getCityList", s.cityList());
		case "login":
			return wrap("login", s.login(p));
		case "sendcode":
			return check(s.sendCode(p));
		case "checkcode":
			return check(s.checkCode(p));
		case "register":
			return check(s.register(p));
		case "getCartList":
			return wrap("getCartList", s.cartList(p));
		case "changeCart":
			return check(s.changeCart(p));
		case "deleteCart":
			return check(s.deleteCart(p));
		case "submitOrder":
			return wrap("submitOrder", s.submitOrder(p));
		case "getOrderList":
			return wrap("getOrderList", s.orderList(p));
		case "getOrderInfo":
			return wrap("getOrderInfo", s.orderInfo(p));
		case "deleteOrder":
			return check(s.deleteOrder(p));
		case "getAddressList":
			return wrap("getAddressList", s.addressList(p));
		case "addAddress":
			return check(s.addAddress(p));
		case "deleteAddress":
			return check(s.deleteAddress(p));
		default:
			return null;
		}
	}

	private static JSONObject wrap(String key, JSONArray a) throws Exception {
		return Store.obj(key, a);
	}

	/** analyCheck 所读的应答：{"callback":[{"callback":"<code>"}]} */
	private static JSONObject check(String code) throws Exception {
		return wrap("callback", new JSONArray().put(Store.obj("callback", code)));
	}

	private static byte[] png;

	/** 旁边的 image.png：160x120 的一块纯色 */
	private static synchronized byte[] image() throws IOException {
		if (png == null) {
			png = TkwServer.class.getResourceAsStream("/image.png").readAllBytes();
		}
		return png;
	}
}
