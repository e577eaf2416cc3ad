/*
 * Robolectric tests that drive the local TkwServer through the app's own HttpUtil and parse each
 * reply with the app's Utils. They fix both the request format and the server's rules for goods
 * listing, login, cart changes, order submission and registration. setUp starts the server and
 * resets it before each test, which matters because several tests expect exact cart sizes and
 * order counts. Every request goes through post(), which adds platform_id and business_id and
 * builds the URL from R.string.ip plus the endpoint's string resource.
 */
package com.renrorio.tkw.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.beans.LoginInfo;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.utils.HttpUtil;
import com.renrorio.tkw.utils.Utils;

/** 后端替代品（stubs/server）的规则：经 App 自己的 HttpUtil 请求、用 App 自己的 Utils 解析 */
@RunWith(RobolectricTestRunner.class)
public class TkwServerTest {
	/**
	 * Kept so a test can read server-side state, such as the code sent by SMS.
	 */
	private TkwServer server;

	@Before
	public void setUp() throws Exception {
		// reset() runs before every test; the order count of 2 and the cart sizes asserted below
		// depend on starting from the server's initial data each time.
		server = TkwServer.start();
		server.reset();
	}

	/** 按 R.string 里的接口名 POST，参数成对给出 */
	private String post(int url, String... kv) {
		// The fixed ids go in first, so a pair in kv with the same key overrides them. kv
		// alternates key and value; an odd length makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		Map<String, String> p = new HashMap<String, String>();
		p.put("platform_id", "1");
		p.put("business_id", "1");
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		String ip = RuntimeEnvironment.getApplication().getString(R.string.ip);
		String res = new HttpUtil().doPost(ip + RuntimeEnvironment.getApplication().getString(url), p);
		// doPost returns null on failure (see HttpUtilTest), so this check turns a lost connection
		// or a bad path into a failure here instead of a later parse error.
		assertNotNull(res);
		return res;
	}

	/**
	 * Keeps the reply's order, which the list comparisons below depend on.
	 */
	private static List<String> goodsIds(String res) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (GoodsListBean g : Utils.analyGoodsList(res))
			ids.add(g.getId());
		return ids;
	}

	@Test
	public void goodsListFiltersByCategoryAndAreaAndPages() throws Exception {
		// 美食类在售：1、2（雅安鱼府）和 6（成都的锦江火锅）
		assertEquals(List.of("1", "2", "6"), goodsIds(post(R.string.goods_list_url, "type", "1", "cid", "1")));
		// 一级区域“雅安市”(100) 包含雨城区、名山区的商家；二级区域只含本区
		assertEquals(List.of("1", "2"), goodsIds(post(R.string.goods_list_url, "type", "1", "cid", "1", "city", "100")));
		// Without cid, district 102 returns goods 3 and 4, which the cid 1 queries never include.
		assertEquals(List.of("3", "4"), goodsIds(post(R.string.goods_list_url, "type", "1", "city", "102")));
		// now_page 是页号：每页 2 条
		assertEquals(List.of("1", "2"),
				goodsIds(post(R.string.goods_list_url, "type", "1", "cid", "1", "now_page", "0", "page_num", "2")));
		// now_page counts pages from 0, not items: with page_num 2, page 0 holds goods 1 and 2,
		// page 1 holds good 6, and page 2 is empty.
		assertEquals(List.of("6"),
				goodsIds(post(R.string.goods_list_url, "type", "1", "cid", "1", "now_page", "1", "page_num", "2")));
		assertTrue(goodsIds(post(R.string.goods_list_url, "type", "1", "cid", "1", "now_page", "2", "page_num", "2")).isEmpty());
		// order 1：价格低的在前；给了坐标就有距离
		assertEquals(List.of("1", "6", "2"), goodsIds(post(R.string.goods_list_url, "type", "1", "cid", "1", "order", "1")));
		// The point given matches the first result's location, so its distance must be 0.
		GoodsListBean near = Utils.analyGoodsList(post(R.string.goods_list_url, "cid", "1", "coordinates", "103.0013,29.9868")).get(0);
		assertEquals(0, near.getJuli(), 0.001);
		// Restricting to merchant 4 with the same point must give a distance above 100, in
		// whatever unit the server reports.
		GoodsListBean far = Utils.analyGoodsList(post(R.string.goods_list_url, "e_uid", "4", "coordinates", "103.0013,29.9868")).get(0);
		assertTrue(far.getJuli() > 100);
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		// A wrong password and an unknown phone number both give callback 2, so the reply does not
		// tell the two apart.
		LoginInfo wrong = Utils.analyLoginInfo(post(R.string.login_url, "tel", "13800000000", "pwd", "654321"));
		assertEquals("2", wrong.getCallback());
		LoginInfo unknown = Utils.analyLoginInfo(post(R.string.login_url, "tel", "13900000000", "pwd", "123456"));
		assertEquals("2", unknown.getCallback());
		LoginInfo ok = Utils.analyLoginInfo(post(R.string.login_url, "tel", "13800000000", "pwd", "123456"));
		assertEquals("1", ok.getCallback());
		assertEquals("1", ok.getId());
		assertEquals("测试用户", ok.getName());
	}

	@Test
	public void changeCartAddsGoodsAndSetsNumbers() throws Exception {
		// A new item is keyed by gid and e_uid, with number as the amount to add.
		String add = new JSONArray().put(new JSONObject().put("gid", "3").put("e_uid", "2").put("number", "1")).toString();
		assertEquals("1", Utils.analyCheck(post(R.string.changeCart_url, "uid", "1", "cartInfo", add)));
		// Posting the same add twice is what the count of 2 below checks.
		assertEquals("1", Utils.analyCheck(post(R.string.changeCart_url, "uid", "1", "cartInfo", add)));
		List<Order> cart = Utils.analygetCartList(post(R.string.getCartList_url, "uid", "1"));
		assertEquals(1, cart.size());
		assertEquals("蒙顶山茶庄", cart.get(0).getName());
		Order item = cart.get(0).getOrderList().get(0);
		assertEquals("3", item.getGid());
		assertEquals("2", item.getCount()); // 同一商品再加一次，数量累加
		// Totals use two decimals: two units give 192.00, and after the count is set to 5 the
		// total is 480.00, which is 96.00 each.
		assertEquals("192.00", cart.get(0).getTotalPrice());

		// An entry carrying the cart item id instead of gid sets number outright, so 5 replaces 2
		// rather than adding to it.
		String set = new JSONArray().put(new JSONObject().put("id", item.getId()).put("number", "5")).toString();
		assertEquals("1", Utils.analyCheck(post(R.string.changeCart_url, "uid", "1", "cartInfo", set)));
		cart = Utils.analygetCartList(post(R.string.getCartList_url, "uid", "1"));
		assertEquals("5", cart.get(0).getOrderList().get(0).getCount());
		assertEquals("480.00", cart.get(0).getTotalPrice());
		// 别人的购物车项、不存在的商品都改不了
		assertEquals("2", Utils.analyCheck(post(R.string.changeCart_url, "uid", "2", "cartInfo", set)));
		// Good 99 does not exist, so the change reports 2.
		String bad = new JSONArray().put(new JSONObject().put("gid", "99").put("number", "1")).toString();
		assertEquals("2", Utils.analyCheck(post(R.string.changeCart_url, "uid", "1", "cartInfo", bad)));
	}

	@Test
	public void submitOrderTurnsCartItemsIntoUnpaidOrders() throws Exception {
		// The cart gets two of good 1 and one of good 3, with no e_uid given.
		String add = new JSONArray().put(new JSONObject().put("gid", "1").put("number", "2"))
				.put(new JSONObject().put("gid", "3").put("number", "1")).toString();
		post(R.string.changeCart_url, "uid", "1", "cartInfo", add);
		// Only good 1 from merchant 1 is ordered; good 3 is left out and must stay in the cart.
		String info = new JSONArray().put(new JSONObject().put("e_uid", "1").put("gid", "1").put("number", "2")).toString();
		// claim 1 needs no address. The remark is a JSON object keyed by merchant id, and its text
		// comes back as the order's remark.
		Order back = Utils.analySubmitOrder(post(R.string.submitOrder_url, "uid", "1", "fromCart", "1", "claim", "1",
				"tel", "13800000000", "remark", new JSONObject().put("1", "靠窗").toString(), "orderInfo", info));
		assertEquals("1", back.getState());
		// 136.00 is the total for two of good 1, the only line ordered.
		assertEquals("136.00", back.getTotalPrice());
		assertEquals("雅安鱼府", back.getName());

		// The second argument names the JSON array key that the parser reads.
		List<Order> orders = Utils.analygetOrderList(post(R.string.getOrderList_url, "uid", "1"), "getOrderList");
		Order order = orders.get(0); // 新的在前；后面是种子里已付款的那张
		assertEquals(2, orders.size());
		assertEquals(back.getOrderNum(), order.getOrderNum());
		// A new order reads pay 2, the unpaid state the test name refers to.
		assertEquals("2", order.getPay());
		assertEquals("靠窗", order.getRemark());
		assertEquals("2", order.getOrderList().get(0).getCount());
		assertEquals("2", order.getOrderList().get(0).getComment());
		// 下单的商品离开购物车，没选的留下
		List<Order> cart = Utils.analygetCartList(post(R.string.getCartList_url, "uid", "1"));
		assertEquals(1, cart.size());
		assertEquals("3", cart.get(0).getOrderList().get(0).getGid());
		// 送货上门（claim 2）必须是自己的地址
		assertEquals("2", Utils.analySubmitOrder(post(R.string.submitOrder_url, "uid", "1", "claim", "2", "address",
				"99", "orderInfo", info)).getState());
	}

	@Test
	public void registerNeedsTheTextedCodeAndAFreeName() throws Exception {
		// No code exists for a number before sendcode is posted for it.
		assertNull(server.sentCode("13900000001"));
		assertEquals("1", Utils.analyCheck(post(R.string.sendcode_url, "tel", "13900000001")));
		String code = server.sentCode("13900000001");
		assertNotNull(code);
		// Picks a six-digit code that is sure to differ from the real one, whatever its digits.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("2", Utils.analyCheck(post(R.string.checkcode_url, "tel", "13900000001", "code", wrong)));
		assertEquals("1", Utils.analyCheck(post(R.string.checkcode_url, "tel", "13900000001", "code", code)));

		// 1 用户名已用，2 手机号已注册，3 成功
		assertEquals("1", Utils.analyCheck(post(R.string.register_url, "name", "测试用户", "pwd", "abc123", "tel", "13900000001")));
		// A taken phone number gives 2 even when the name is free.
		assertEquals("2", Utils.analyCheck(post(R.string.register_url, "name", "新用户", "pwd", "abc123", "tel", "13800000000")));
		assertEquals("3", Utils.analyCheck(post(R.string.register_url, "name", "新用户", "pwd", "abc123", "tel", "13900000001")));
		// The new account can log in right away with the password it registered.
		assertEquals("1", Utils.analyLoginInfo(post(R.string.login_url, "tel", "13900000001", "pwd", "abc123")).getCallback());
	}
}
