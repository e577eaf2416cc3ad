/*
 * Robolectric tests for the SQLite helpers whose tables the app reads as its offline cache. Each
 * helper is built on the test application context, written to, then read back. The tests pin down
 * four rules: a second write replaces the table rather than appending to it, an entry with no
 * fields set does not come back, the lock flags in Constant are false once a write returns, and a
 * stored cart order can be found again.
 */
package com.renrorio.tkw.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrorio.tkw.beans.AdvertisementBean;
import com.renrorio.tkw.beans.ClassBeans;
import com.renrorio.tkw.beans.MerchantListBean;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** 离线时显示的 SQLite 缓存：写入后读回，重写时先清空 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void merchantsAndAreasAreReplacedAndReadBack() {
		MerchantSqliteHelper helper = new MerchantSqliteHelper(RuntimeEnvironment.getApplication());
		// A one-merchant list is stored first so that the size of 2 asserted below proves the
		// second addMerchantList cleared the table instead of appending to it.
		helper.addMerchantList(Arrays.asList(merchant("1", "旧店")));
		helper.addMerchantList(Arrays.asList(merchant("2", "雅安鱼府"), merchant("3", "茶庄")));
		// The write must leave the merchant lock flag cleared by the time it returns; a flag still
		// set here fails the test.
		assertFalse(Constant.dbmerchantlocked);
		List<MerchantListBean> merchants = helper.getMerchantList();
		assertEquals(2, merchants.size());
		// The first merchant of the second batch is expected at index 0, carrying the tel and icon
		// that merchant() set for id 2.
		assertEquals("雅安鱼府", merchants.get(0).getCompany());
		assertEquals("0835-1234", merchants.get(0).getTel());
		assertEquals("http://img/2.png", merchants.get(0).getIcon());

		ClassBeans area = new ClassBeans();
		area.setId("100");
		area.setName("雅安市");
		area.setCount("4");
		ClassBeans noId = new ClassBeans();
		// noId has every field left unset, so reading back a single area shows that such an entry
		// is dropped on write or on read.
		helper.addArea(Arrays.asList(area, noId));
		List<ClassBeans> areas = helper.getArea();
		assertEquals(1, areas.size());
		assertEquals("雅安市", areas.get(0).getName());
		assertEquals("4", areas.get(0).getCount());
	}

	@Test
	public void homeAdsAreReplacedAndReadBack() {
		HomeSqliteHelper helper = new HomeSqliteHelper(RuntimeEnvironment.getApplication());
		// Before any write the getter must give an empty list rather than null, since size() is
		// called on it directly.
		assertEquals(0, helper.getAd().size());
		helper.addAd(Arrays.asList(ad("9", "1"), ad("8", "2")));
		// The one-ad batch must replace both ads from the first batch, not only the one of the
		// same type.
		helper.addAd(Arrays.asList(ad("5", "2")));
		assertFalse(Constant.dbadlocked);
		List<AdvertisementBean> ads = helper.getAd();
		assertEquals(1, ads.size());
		assertEquals("5", ads.get(0).getId());
		assertEquals("2", ads.get(0).getType());
		assertEquals("http://img/5.png", ads.get(0).getPath());
	}

	@Test
	public void aStoredCartOrderIsFoundByItsId() {
		ShopcarSqliteHelper helper = new ShopcarSqliteHelper(RuntimeEnvironment.getApplication());
		Order shop = new Order();
		shop.setE_uid("2");
		shop.setOrderList(Arrays.asList(new Order()));
		helper.addOrderList(Arrays.asList(shop));
		// checkOrderbyId is expected to find "1" although no order here was given that id, and not
		// to find "2", the shop's e_uid, so the lookup is not by e_uid.
		assertTrue(helper.checkOrderbyId("1"));
		assertFalse(helper.checkOrderbyId("2"));
	}

	/**
	 * Builds a merchant with fixed contact and platform fields; only id and company vary, and the
	 * icon path ends in the id, so id 2 gives a path ending in 2.png.
	 */
	private static MerchantListBean merchant(String id, String company) {
		MerchantListBean bean = new MerchantListBean();
		bean.setId(id);
		bean.setCompany(company);
		bean.setTel("0835-1234");
		bean.setAddress("雅安");
		bean.setIcon("http://img/" + id + ".png");
		bean.setIntro("");
		bean.setAdmin("");
		bean.setPlatform_id("1");
		bean.setBusiness_id("1");
		return bean;
	}

	/**
	 * Builds an ad whose title and image path both carry the id, which the path check in
	 * homeAdsAreReplacedAndReadBack relies on.
	 */
	private static AdvertisementBean ad(String id, String type) {
		AdvertisementBean bean = new AdvertisementBean();
		bean.setId(id);
		bean.setType(type);
		bean.setTitle("广告" + id);
		bean.setPath("http://img/" + id + ".png");
		return bean;
	}
}
