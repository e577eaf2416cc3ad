/*
 * Robolectric tests that fix how Utils turns JSON reply strings into beans. They cover which entry
 * wins, which defaults fill missing keys, what gets filtered out, and when a JSONException is
 * thrown. Each input is an inline JSON literal shaped like a server reply, under the array key the
 * parser is given or expects.
 */
package com.renrorio.tkw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.GoodsListBean;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.beans.PlatformAdBean;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** 各任务所依赖的 Utils 解析规则 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void checkTakesTheLastCallbackAndNeedsTheKey() throws Exception {
		// The last element's callback wins: "2" then "1" gives "1". An empty array gives null, and
		// a missing callback key throws instead.
		assertEquals("1", Utils.analyCheck("{\"callback\":[{\"callback\":\"2\"},{\"callback\":\"1\"}]}"));
		assertNull(Utils.analyCheck("{\"callback\":[]}"));
		try {
			Utils.analyCheck("{\"other\":[]}");
			fail();
		} catch (JSONException e) {
			// 调用方捕获后当作失败
		}
	}

	@Test
	public void classListsDefaultTheCountAndReadAreas() throws Exception {
		// Three cases: count is missing, cityidlist holds one entry with an empty id, and
		// cityidlist is the string "null".
		List<ClassBeans> list = Utils.analygetInforClassList("{\"getAreaList\":[{\"id\":\"1\",\"name\":\"全部\"},"
				+ "{\"id\":\"2\",\"name\":\"雅安\",\"count\":\"3\",\"cityidlist\":[{\"id\":\"21\",\"count\":\"2\"},{\"id\":\"\",\"count\":\"1\"}]},"
				+ "{\"id\":\"3\",\"name\":\"成都\",\"cityidlist\":\"null\"}]}", "getAreaList");
		assertEquals(3, list.size());
		// A missing count defaults to "0".
		assertEquals("0", list.get(0).getCount());
		// Of the two cityidlist entries, the one with an empty id is dropped, which leaves 1.
		assertEquals(1, list.get(1).getCitylist().size());
		assertEquals("21", list.get(1).getCitylist().get(0).getCityid());
		// cityidlist given as the string "null" yields a null list, not an empty one.
		assertNull(list.get(2).getCitylist());
		// 首页的商家分类去掉“全部”和没有名字的
		List<ClassBeans> home = Utils.analygetHomeClassList("{\"merchants_classification\":[{\"id\":\"1\",\"name\":\"全部\"},"
				+ "{\"id\":\"2\"},{\"id\":\"3\",\"name\":\"美食\"}]}", "merchants_classification");
		assertEquals(1, home.size());
		assertEquals("美食", home.get(0).getName());
	}

	@Test
	public void goodsAndAdsGetTheirDefaults() throws Exception {
		List<GoodsListBean> goods = Utils.analyGoodsList("{\"goods_list\":[{\"id\":\"1\",\"juli\":\"1.23456\"},"
				+ "{\"id\":\"2\",\"juli\":\"abc\",\"discount\":\"8.5\"}]}");
		// juli 1.23456 is cut to two decimals, 1.23, and the delta of 0 makes that exact. A
		// missing discount becomes an empty string.
		assertEquals(1.23, goods.get(0).getJuli(), 0);
		assertEquals("", goods.get(0).getDiscount());
		// A non-numeric juli such as abc becomes 0 instead of throwing.
		assertEquals(0, goods.get(1).getJuli(), 0);
		assertEquals("8.5", goods.get(1).getDiscount());
		List<PlatformAdBean> ads = Utils.analyPlatformAdBeanList("{\"getPlatformAd\":[{\"path\":\"a\",\"hour\":\"x\"},"
				+ "{\"path\":\"b\",\"showonce\":\"1\",\"hour\":\"3\"}]}");
		// A missing showonce defaults to "2", and a non-numeric hour gives 0.
		assertEquals("2", ads.get(0).getShowonce());
		assertEquals(0, ads.get(0).getHour());
		assertEquals(3, ads.get(1).getHour());
	}

	@Test
	public void cartAndOrdersReadNatureAndStates() throws Exception {
		// Five nature cases: "1,2," and "1,2" give "2", while "1,", a missing value and "12" give
		// "1". That fits "2" only when a comma-separated token is 2, since "12" is a single token.
		List<Order> cart = Utils.analygetCartList("{\"getCartList\":[{\"name\":\"店\",\"cartInfo\":["
				+ "{\"id\":\"7\",\"nature\":\"1,2,\"},{\"id\":\"8\",\"nature\":\"1,\"},{\"id\":\"9\"},"
				+ "{\"id\":\"10\",\"nature\":\"1,2\"},{\"id\":\"11\",\"nature\":\"12\"}]}]}");
		List<Order> items = cart.get(0).getOrderList();
		assertEquals("2", items.get(0).getNature());
		assertEquals("1", items.get(1).getNature());
		assertEquals("1", items.get(2).getNature());
		assertEquals("2", items.get(3).getNature());
		assertEquals("1", items.get(4).getNature());
		// In goods_info a plain nature of "2" is kept as is.
		assertEquals("2", Utils.analyGoodsInfo("{\"goods_info\":[{\"id\":\"1\",\"nature\":\"2\"}]}").getNature());
		// A missing totalPrice becomes an empty string.
		assertEquals("", cart.get(0).getTotalPrice());
		List<Order> orders = Utils.analygetOrderList("{\"getOrderList\":[{\"orderNum\":\"n1\",\"claim\":\"1\","
				+ "\"orderInfo\":[{\"gid\":\"3\"}]},{\"orderNum\":\"n2\",\"pay\":\"1\",\"used\":\"1\",\"orderInfo\":[]}]}",
				"getOrderList");
		// Without pay the first order reads pay "2" and nature "2", and its item reads comment
		// "2". The second, with pay "1" and used "1", reads "1" for both.
		assertEquals("2", orders.get(0).getPay());
		assertEquals("2", orders.get(0).getNature());
		assertEquals("2", orders.get(0).getOrderList().get(0).getComment());
		assertEquals("1", orders.get(1).getPay());
		assertEquals("1", orders.get(1).getNature());
	}

	@Test(expected = JSONException.class)
	public void loginNeedsEveryKey() throws Exception {
		Utils.analyLoginInfo("{\"login\":[{\"id\":\"1\",\"name\":\"a\",\"callback\":\"1\"}]}");
	}
}
