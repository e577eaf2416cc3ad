/*
 * Drives the merchant screens under Robolectric against server.store(). The screens are the
 * merchant list (tab, category, sort tabs, area popup, pull-to-refresh, footer and offline cache),
 * MerchantDetailsActivity with its goods, comments and links, the favourite star, the goods grid
 * and typed goods list, the merchant card, the photo intro, and the Baidu map with its routes.
 * Lists are read with row, which counts XListView's header as position 0, and with rows, which
 * counts only data rows. started checks a launched intent's class and its key/value extras given
 * in pairs. The offline tests save the live network before offline() and put it back with
 * setActiveNetworkInfo to show recovery.
 */
package com.renrorio.tkw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.application.StsApplication;
import com.renrorio.tkw.beans.MerchantListBean;
import com.renrorio.tkw.db.MerchantSqliteHelper;
import com.renrorio.tkw.pulltoloadmore.PullToRefreshView;
import com.renrorio.tkw.view.MyViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** 商家：列表、区域、排序、离线、详情、收藏、商品、名片、介绍、地图与路线 */
public class MerchantJobsTest extends AppCase {

	@Test
	public void merchantsTabShowsTheRowsAndARowOpensTheMerchant() throws Exception {
		// Merchant 2 loses its intro, and its row must still show the phone and address.
		server.store().merchants.get(1).put("intro", ""); // 没有简介的商家也显示电话
		MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 3 of the MainActivity shell hosts MerchantActivity under the id navigation_tab.
		click(shell.getTabHost().getTabWidget().getChildTabViewAt(3));
		MerchantActivity tab = (MerchantActivity) shell.getLocalActivityManager().getActivity("navigation_tab");
		ListView list = tab.findViewById(R.id.merchant_listView);
		waitFor(() -> rows(list) == 5);
		assertEquals(app.getString(R.string.merchant_title), text(tab.findViewById(R.id.page_title)));
		// Position 2 is the second data row, merchant 2, because position 0 is the header.
		View row = row(list, 2);
		assertEquals("蒙顶山茶庄", text(row.findViewById(R.id.merchant_name_id)));
		assertEquals("0835-3226002", text(row.findViewById(R.id.merchant_tell)));
		assertEquals("名山区蒙山大道66号", text(row.findViewById(R.id.merchant_address)));
		list.performItemClick(row, 2, 0);
		started(next(tab), MerchantDetailsActivity.class, "merchant_id", "2");
	}

	@Test
	public void aRowOpensTheMerchantOfItsOwnListAfterACategoryListWasOpened() {
		MerchantActivity tab = open(MerchantActivity.class);
		ListView list = tab.findViewById(R.id.merchant_listView);
		waitFor(() -> rows(list) == 5);
		// A category MerchantActivity loads a different two-row list and is closed. The first
		// screen's row 2 must still open merchant 2, taken from its own five rows.
		MerchantActivity category = open(MerchantActivity.class, "id", "1", "name", "餐饮");
		waitFor(() -> rows((ListView) category.findViewById(R.id.merchant_listView)) == 2);
		click(category.findViewById(R.id.back_img_id));
		list.performItemClick(row(list, 2), 2, 0);
		started(next(tab), MerchantDetailsActivity.class, "merchant_id", "2");
	}

	@Test
	public void categoryScreenShowsItsMerchantsUnderItsNameAndGoesBack() {
		MerchantActivity a = open(MerchantActivity.class, "id", "1", "name", "餐饮");
		ListView list = a.findViewById(R.id.merchant_listView);
		// Category 1 has two merchants, and the page title comes from the name extra.
		waitFor(() -> rows(list) == 2);
		assertEquals("餐饮", text(a.findViewById(R.id.page_title)));
		assertEquals("锦江火锅", text(row(list, 2).findViewById(R.id.merchant_name_id)));
		click(a.findViewById(R.id.back_img_id));
		assertTrue(a.isFinishing());
	}

	@Test
	public void footerLoadsTheNextPageAndPullingRefreshesTheFirst() throws Exception {
		// Adds merchants 6 to 12, making 12: a first page of 10 and a second page of 2.
		for (int i = 6; i <= 12; i++)
			server.store().merchants.add(new JSONObject().put("id", "" + i).put("company", "商家" + i));
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // 手指操作的屏幕处于触摸模式
		MerchantActivity a = open(MerchantActivity.class);
		ListView list = a.findViewById(R.id.merchant_listView);
		waitFor(() -> rows(list) == 10);
		// Position 11 is the footer: header at 0, ten data rows at 1 to 10. Its first child takes
		// the click.
		View footer = ((ViewGroup) row(list, 11)).getChildAt(0);
		click(footer);
		waitFor(() -> rows(list) == 12);
		assertEquals("商家12", text(row(list, 12).findViewById(R.id.merchant_name_id)));
		click(footer);
		// The second footer click finds no third page and gives a toast.
		waitFor(() -> app.getString(R.string.goods_not_more_data).equals(toast()));

		// Renaming merchant 1 on the backend proves the refresh fetched page 1 again: rows drop
		// back to 10 and show the new name.
		server.store().merchants.get(0).put("company", "雅安鱼府新店");
		long t = System.currentTimeMillis(); // 在列表顶部向下拉 400 像素再松开
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		waitFor(() -> rows(list) == 10);
		assertEquals("雅安鱼府新店", text(row(list, 1).findViewById(R.id.merchant_name_id)));
	}

	@Test
	public void sortTabsReloadInTheirOrder() {
		MerchantActivity a = open(MerchantActivity.class);
		ListView list = a.findViewById(R.id.merchant_listView);
		TextView byDefault = a.findViewById(R.id.study_zanlue), newest = a.findViewById(R.id.study_qita);
		waitFor(() -> rows(list) == 5);
		click(newest);
		// The newest tab lists 武侯特产店 first, and the default tab puts 雅安鱼府 back first, each tab
		// marked as selected.
		waitFor(() -> "武侯特产店".equals(text(row(list, 1).findViewById(R.id.merchant_name_id))));
		assertTrue(newest.isSelected());
		assertFalse(byDefault.isSelected());
		click(byDefault);
		waitFor(() -> "雅安鱼府".equals(text(row(list, 1).findViewById(R.id.merchant_name_id))));
		assertTrue(byDefault.isSelected());
	}

	@Test
	public void areaPopupReloadsTheMerchantsOfThePickedArea() {
		MerchantActivity a = open(MerchantActivity.class);
		ListView list = a.findViewById(R.id.merchant_listView);
		TextView area = a.findViewById(R.id.merchant_city_tvid);
		// The area popup needs areaClass, which loads separately from the list.
		waitFor(() -> rows(list) == 5 && !a.areaClass.isEmpty());
		click(area);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView cities = pop.getContentView().findViewById(R.id.list_id);
		ListView districts = pop.getContentView().findViewById(R.id.item_list_id);
		assertEquals("雅安市", text(row(cities, 0).findViewById(R.id.name_id)));
		// Picking 雅安市 fills the district list with 3 rows.
		cities.performItemClick(row(cities, 0), 0, 0);
		waitFor(() -> rows(districts) == 3);
		assertEquals("雨城区", text(row(districts, 1).findViewById(R.id.sub_name_id)));
		// Picking 雨城区 closes the popup, writes the name into the label, reloads the list with that
		// area's 2 merchants and clears the label's selected state.
		districts.performItemClick(row(districts, 1), 1, 0);
		waitFor(() -> rows(list) == 2 && !pop.isShowing());
		assertEquals("雨城区", text(area));
		assertEquals("雨城宾馆", text(row(list, 2).findViewById(R.id.merchant_name_id)));
		assertFalse(area.isSelected());
	}

	@Test
	public void offlineTheMerchantsTabShowsTheListTheHomeScreenCached() {
		MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
		MerchantSqliteHelper cache = new MerchantSqliteHelper(app);
		// The shell's home screen caches merchants first, so the tab opened offline afterwards
		// shows them without the no-network panel.
		waitFor(() -> cache.getMerchantList().size() > 0);
		offline();
		click(shell.getTabHost().getTabWidget().getChildTabViewAt(3));
		MerchantActivity tab = (MerchantActivity) shell.getLocalActivityManager().getActivity("navigation_tab");
		ListView list = tab.findViewById(R.id.merchant_listView);
		assertEquals(View.GONE, tab.findViewById(R.id.show_noNetwork).getVisibility());
		assertEquals("雅安鱼府", text(row(list, 1).findViewById(R.id.merchant_name_id)));
	}

	@Test
	public void withoutNetworkOrCacheTheRetryPanelStaysUntilTheNetworkIsBack() {
		NetworkInfo network = cm().getActiveNetworkInfo();
		offline();
		MerchantActivity a = open(MerchantActivity.class);
		View panel = a.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Before any load, the area label only toasts that there is no area data.
		click(a.findViewById(R.id.merchant_city_tvid));
		assertEquals("暂无区域数据", toast());
		click(a.findViewById(R.id.update_data));
		assertEquals(View.VISIBLE, panel.getVisibility());
		shadowOf(cm()).setActiveNetworkInfo(network);
		// Once online, the retry hides the panel and loads both the merchants and the areas. It
		// also caches the 5 merchants, so the popup now opens.
		click(a.findViewById(R.id.update_data));
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> rows((ListView) a.findViewById(R.id.merchant_listView)) == 5 && !a.areaClass.isEmpty());
		assertEquals(5, new MerchantSqliteHelper(app).getMerchantList().size());	// 离线时可用的缓存
		click(a.findViewById(R.id.merchant_city_tvid));
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// The screen does not consume a volume key.
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aRetryOfflineShowsTheMerchantsCachedSinceAndStopsTheSpinner() throws Exception {
		offline();
		MerchantActivity a = open(MerchantActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_noNetwork).getVisibility());
		JSONObject shop = server.store().merchants.get(0);
		MerchantListBean cached = new MerchantListBean();
		cached.setId(shop.getString("id"));
		cached.setCompany(shop.getString("company"));
		cached.setAddress(shop.getString("address"));
		cached.setTel(shop.getString("tel"));
		cached.setIntro(shop.getString("intro"));
		cached.setIcon("");
		// The merchant is cached after the screen opened offline, so only the retry can show it.
		new MerchantSqliteHelper(app).addMerchantList(Arrays.asList(cached));	// 别的页面这时存下了商家
		click(a.findViewById(R.id.update_data));
		assertEquals(View.GONE, a.findViewById(R.id.show_noNetwork).getVisibility());
		assertEquals("雅安鱼府", text(row((ListView) a.findViewById(R.id.merchant_listView), 1).findViewById(R.id.merchant_name_id)));
		// The retry must also dismiss the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailsShowTheMerchantItsGoodsAndCommentsAndLinkOn() {
		MerchantDetailsActivity a = open(MerchantDetailsActivity.class, "merchant_id", "1");
		ListView goods = a.findViewById(R.id.merchant_onsale_cggridviewid);
		ListView comments = a.findViewById(R.id.merchant_cglistviewid);
		// Merchant 1 has 2 goods and 1 comment.
		waitFor(() -> "雅安鱼府".equals(text(a.findViewById(R.id.merchant_name))) && rows(goods) == 2 && rows(comments) == 1);
		assertEquals("雨城区廊桥路8号", text(a.findViewById(R.id.merchant_adress)));
		assertEquals("0835-2221001", text(a.findViewById(R.id.merchant_tel)));
		assertEquals("正宗砂锅雅鱼", text(a.findViewById(R.id.merchant_details)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.merchant_img_ivid).getVisibility());
		assertEquals("雅鱼双人套餐", text(row(goods, 1).findViewById(R.id.goods_item_name)));
		assertEquals("老板很热情。", text(row(comments, 0).findViewById(R.id.comment_item_content)));

		goods.performItemClick(row(goods, 1), 1, 0);
		// Goods row 1 opens goods 2, and the comment link and the goods keep type "1".
		started(next(a), GoodsInfoActivity.class, "goods_id", "2", "type", "1");
		click(a.findViewById(R.id.look_morecomment_tvid));
		started(next(a), GoodsCommentListActivity.class, "merchant_id", "1", "type", "1");
		click(a.findViewById(R.id.relativelayout1));
		// long_lat gives longitude first, then latitude.
		started(next(a), NavigationMerchantActivity.class, "long_lat", "103.0013,29.9868");
		click(a.findViewById(R.id.relativelayout2));
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0835-2221001", dial.getDataString());
	}

	@Test
	public void detailsOfflineShowTheRetryPanelThatReloadsOnceOnline() {
		NetworkInfo network = cm().getActiveNetworkInfo();
		offline();
		MerchantDetailsActivity a = open(MerchantDetailsActivity.class, "merchant_id", "1");
		View panel = a.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Opening offline both shows the panel and toasts.
		assertEquals("请检查网络是否正常！", toast());
		// The favourite star only toasts while offline.
		click(a.findViewById(R.id.addcollect_ivid));
		assertEquals(app.getString(R.string.net_work_not_use), toast());
		shadowOf(cm()).setActiveNetworkInfo(network);
		click(a.findViewById(R.id.tryagain_tvid));
		assertEquals(View.GONE, panel.getVisibility());
		ListView goods = a.findViewById(R.id.merchant_onsale_cggridviewid);
		ListView comments = a.findViewById(R.id.merchant_cglistviewid);
		waitFor(() -> "雅安鱼府".equals(text(a.findViewById(R.id.merchant_name))) && rows(goods) == 2 && rows(comments) == 1);
	}

	@Test
	public void favouriteAsksForALoginThenAddsAndRemovesTheMerchant() throws Exception {
		MerchantDetailsActivity a = open(MerchantDetailsActivity.class, "merchant_id", "2");
		ImageView star = a.findViewById(R.id.addcollect_ivid);
		waitFor(() -> "蒙顶山茶庄".equals(text(a.findViewById(R.id.merchant_name))));
		click(star);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Logged out, the star asks to log in, and confirming opens LoginActivity with type "1".
		started(next(a), LoginActivity.class, "type", "1");

		login();
		click(star);
		waitFor(() -> app.getString(R.string.collect_successd).equals(toast()));
		assertEquals(R.drawable.star2_shopinfo, image(star));
		assertEquals("2", server.store().favourites.get(0).optString("type_id"));
		click(star);
		waitFor(() -> app.getString(R.string.delcollect_successd).equals(toast()));
		assertEquals(R.drawable.star1_shopinfo, image(star));
		assertTrue(server.store().favourites.isEmpty());

		// 收藏的请求没有回答：不报成功，星也不亮
		serverDown();
		click(star);
		settle();
		assertEquals(app.getString(R.string.collect_fial), toast());
		assertEquals(R.drawable.star1_shopinfo, image(star));
	}

	@Test
	public void merchantGoodsGridLoadsMoreAndOpensAGoods() throws Exception {
		// Adds goods 8 to 17 for merchant 1, giving 2 + 10 = 12: a first page of 10 and a second
		// of 2. Goods 16 costs 0.50 and the rest 9.50.
		for (int i = 8; i <= 17; i++)
			server.store().goods.add(new JSONObject().put("id", "" + i).put("name", "商品" + i).put("e_uid", "1")
					.put("type", "1").put("price", i == 16 ? "0.50" : "9.50"));
		MerchantDetailsActivity details = open(MerchantDetailsActivity.class, "merchant_id", "1");
		waitFor(() -> details.findViewById(R.id.merchant_onsale_llayid).getVisibility() == View.VISIBLE);
		click(details.findViewById(R.id.look_onsale_tvid));
		// The details screen's goods link opens this grid, built from the intent it started.
		MerchantInfoActivity a = Robolectric.buildActivity(MerchantInfoActivity.class, next(details)).setup().get();
		GridView cells = a.findViewById(R.id.gridviewid);
		PullToRefreshView pull = a.findViewById(R.id.pullrefviewid);
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 10);
		synchronized (server.store()) {		// 点击的空闲过后才回答
			click(pull.getChildAt(pull.getChildCount() - 1));
		}
		awaitPool();
		assertEquals(10, cells.getAdapter().getCount());	// 新的一页只在主线程加入
		// Cell 11 is 商品17. Its price 9.50 is split into a whole part "9" and a fraction ".50".
		waitFor(() -> cells.getAdapter().getCount() == 12);
		View cell = cells.getAdapter().getView(11, null, cells);
		assertEquals("商品17", text(cell.findViewById(R.id.goods_name_tvid)));
		assertEquals("9", text(cell.findViewById(R.id.goods_price_tvid)));
		assertEquals(".50", text(cell.findViewById(R.id.goods_littleprice_tvid)));
		// Reusing cell 11's view for cell 10 (商品16, 0.50) must rewrite both parts, giving "0" and
		// ".50".
		View reused = cells.getAdapter().getView(10, cell, cells);	// 格子换给不足一元的商品
		assertEquals("0", text(reused.findViewById(R.id.goods_price_tvid)));
		assertEquals(".50", text(reused.findViewById(R.id.goods_littleprice_tvid)));
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Advancing the main looper by one second lets delayed work from the last load run before
		// the footer is clicked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(pull.getChildAt(pull.getChildCount() - 1));
		assertEquals(app.getString(R.string.loadmore_nomore), toast());
		cells.performItemClick(cell, 11, 0);
		started(next(a), GoodsInfoActivity.class, "goods_id", "17", "type", "1");
	}

	@Test
	public void merchantGoodsFooterIsReadyAgainAfterAnOfflineOrAnEmptyLoadMore() throws Exception {
		// Adds goods 8 to 15, making exactly 10 with the 2 already there. The first page is then
		// full, and the next page is empty.
		for (int i = 8; i <= 15; i++)
			server.store().goods.add(new JSONObject().put("id", "" + i).put("name", "商品" + i).put("e_uid", "1")
					.put("type", "1").put("price", "9.50"));
		NetworkInfo network = cm().getActiveNetworkInfo();
		MerchantInfoActivity a = open(MerchantInfoActivity.class, "merchant_id", "1");
		GridView cells = a.findViewById(R.id.gridviewid);
		PullToRefreshView pull = a.findViewById(R.id.pullrefviewid);
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 10);
		offline();
		click(footer);
		// An offline footer click toasts and puts the label back to 加载更多.
		assertEquals(app.getString(R.string.net_work_not_use), toast());
		assertEquals("加载更多", text(footer));

		shadowOf(cm()).setActiveNetworkInfo(network);
		click(footer);
		// An empty next page toasts and also puts the label back.
		waitFor(() -> app.getString(R.string.goods_not_more_data).equals(toast()));
		assertEquals("加载更多", text(footer));
	}

	@Test
	public void goodsListByTypeShowsThatTypeAndOpensAGoods() {
		// Merchant 2's type 2 list holds only goods 7, 雅安藏茶, and opening it passes type "2".
		MerchantGoodsActivity a = open(MerchantGoodsActivity.class, "merchant_id", "2", "type", "2");
		ListView list = a.findViewById(R.id.goods_listView);
		waitFor(() -> rows(list) == 1);
		assertEquals("雅安藏茶", text(row(list, 0).findViewById(R.id.goods_item_name)));
		list.performItemClick(row(list, 0), 0, 0);
		started(next(a), GoodsInfoActivity.class, "goods_id", "7", "type", "2");
	}

	@Test
	public void merchantCardNotYetLoadedLeavesLocationAndPhoneAlone() {
		offline();
		MerchantInfoNextActivity a = open(MerchantInfoNextActivity.class, "merchant_id", "1");
		// Offline, the card has no merchant loaded, so location only toasts and the phone icon
		// starts nothing.
		click(a.findViewById(R.id.location_imageview));
		assertEquals("暂时无法定位该商铺", toast());
		click(a.findViewById(R.id.tel_imageview));
		assertEquals(null, next(a));
	}

	@Test
	public void merchantCardShowsTheMerchantAndItsLinksAndCollects() {
		MerchantInfoNextActivity a = open(MerchantInfoNextActivity.class, "merchant_id", "1");
		waitFor(() -> "雨城区廊桥路8号".equals(text(a.findViewById(R.id.merchant_adress))));
		assertEquals("0835-2221001", text(a.findViewById(R.id.merchant_tel)));
		assertEquals("正宗砂锅雅鱼", text(a.findViewById(R.id.compaly_intro)));
		click(a.findViewById(R.id.location_imageview));
		started(next(a), NavigationMerchantActivity.class, "long_lat", "103.0013,29.9868");
		click(a.findViewById(R.id.tel_imageview));
		assertEquals("tel:0835-2221001", next(a).getDataString());
		click(a.findViewById(R.id.look_onsale_tvid));
		started(next(a), MerchantInfoActivity.class, "merchant_id", "1");
		login();
		click(a.findViewById(R.id.addcollect_ivid));
		waitFor(() -> app.getString(R.string.collect_successd).equals(toast()));
		// The card's star saves merchant 1 as the favourite's type_id.
		assertEquals("1", server.store().favourites.get(0).optString("type_id"));
	}

	@Test
	public void introShowsThePhotosWithDotsAndTheText() {
		MerchantIntroActivity a = open(MerchantIntroActivity.class, "merchant_id", "1");
		MyViewPager pager = a.findViewById(R.id.merchant_viewpager);
		ViewGroup dots = a.findViewById(R.id.merchant_viewGroup);
		waitFor(() -> pager.getAdapter() != null && text(a.findViewById(R.id.merchant_info_intro)).length() > 0);
		// The intro text is indented by four spaces.
		assertEquals("    三十年老店，只做雅鱼。", text(a.findViewById(R.id.merchant_info_intro)));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.img_point_no, image(dots.getChildAt(0)));
		assertEquals(R.drawable.img_point_yes, image(dots.getChildAt(1)));
	}

	@Test
	public void introHidesTheDotsForOnePhotoAndShowsAPlaceholderForNone() {
		// Merchant 2 has one photo, so the dots are hidden. Merchant 3 has none, so the pager
		// shows a single nopicture image.
		MerchantIntroActivity one = open(MerchantIntroActivity.class, "merchant_id", "2");
		MyViewPager pager = one.findViewById(R.id.merchant_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, one.findViewById(R.id.merchant_viewGroup).getVisibility());
		MerchantIntroActivity none = open(MerchantIntroActivity.class, "merchant_id", "3");
		MyViewPager empty = none.findViewById(R.id.merchant_viewpager);
		waitFor(() -> empty.getChildCount() == 1);
		assertEquals(R.drawable.nopicture, image(empty.getChildAt(0)));
	}

	@Test
	public void mapShowsTheMerchantAndDrawsEachRouteOnceTheUserIsLocated() {
		StsApplication sts = (StsApplication) app;
		// The map manager is created on the application before the screen opens, and the geocoder
		// is set to answer with 雅安市.
		sts.mBMapMan = new BMapManager(app);
		sts.mBMapMan.init(app.getString(R.string.baidu_key), new StsApplication.MyGeneralListener());
		Address city = new Address(Locale.CHINA);
		city.setLocality("雅安市");
		shadowOf(sts.mBMapMan.getGeocoder()).setFromLocation(Arrays.asList(city));
		NavigationMerchantActivity a = open(NavigationMerchantActivity.class, "long_lat", "103.0013,29.9868");
		MapView map = a.findViewById(R.id.bmapView_id);
		GeoPoint shop = map.getMapCenter();
		// long_lat is parsed as longitude then latitude, and the centre holds the latitude times
		// 1e6 as an int.
		assertEquals((int) (29.9868 * 1e6), shop.getLatitudeE6());
		assertEquals(15, map.getZoomLevel());
		// Overlay 0 marks the shop at the map centre, and overlay 1 tracks the user's location.
		assertEquals(shop, ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint());
		assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);
		click(a.findViewById(R.id.map_bus));
		// Before a location fix, a route button only toasts.
		assertEquals("正在定位您的位置，请稍候。。。", toast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.0);
		fix.setLongitude(103.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix at 30.0, 103.0 is reverse-geocoded to a city, and route buttons work only after
		// that.
		waitFor(() -> a.city != null);
		click(a.findViewById(R.id.map_bus));
		TransitOverlay bus = (TransitOverlay) map.getOverlays().get(0);
		// A route puts its overlay at index 0 and centres the map on the user, whose latitude 30.0
		// gives 30000000 in E6. Every route ends at the shop.
		assertEquals(30000000, map.getMapCenter().getLatitudeE6());
		assertEquals(shop, bus.getPlan().getRoute(0).getEnd());
		assertEquals(R.drawable.map_bus2, image(a.findViewById(R.id.map_bus_img)));
		click(a.findViewById(R.id.map_driving));
		MKRoute drive = ((RouteOverlay) map.getOverlays().get(0)).getRoute();
		assertEquals(30000000, drive.getStart().getLatitudeE6());
		assertEquals(R.drawable.map_taxi2, image(a.findViewById(R.id.map_driving_img)));
		click(a.findViewById(R.id.map_walk));
		assertEquals(shop, ((RouteOverlay) map.getOverlays().get(0)).getRoute().getEnd());
		assertEquals(R.drawable.map_walk2, image(a.findViewById(R.id.map_walk_img)));
		// The picked mode's icon switches to its 2 drawable, and the others go back to their 1
		// drawable.
		assertEquals(R.drawable.map_bus1, image(a.findViewById(R.id.map_bus_img)));
	}

	private ConnectivityManager cm() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** 列表第 position 项（含 XListView 的头部）的行 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** 列表里数据行的个数（不算头部和底部） */
	private static int rows(ListView list) {
		// Returns 0 before an adapter is set. Otherwise it removes header and footer views from
		// the count.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 图片来自哪个 drawable */
	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static void started(Intent in, Class<?> type, String... extras) {
		assertEquals(type.getName(), in.getComponent().getClassName());
		// extras alternate key and value, so i steps by 2 and each key's string extra must equal
		// the value after it.
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(extras[i + 1], in.getStringExtra(extras[i]));
	}
}
