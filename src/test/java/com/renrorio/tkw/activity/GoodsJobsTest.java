/*
 * Checks the goods screens under Robolectric: the category grid, the goods list with its area
 * popup, sorting and paging, the goods detail with favourite and cart, and the comment lists. Each
 * test opens a screen, waits until the server reply has filled its views, then asserts on rendered
 * rows, started intents, toasts and the favourites, carts, goods and comments held in the server
 * store. The row helper renders through the adapter, which for XListView also counts a header at
 * position 0, so data rows start at 1 there; rows() removes header and footer to count data alone.
 */
package com.renrorio.tkw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.City;
import com.renrorio.tkw.pulltoloadmore.PullToRefreshView;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.widget.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** 商品的各项任务：分类、商品列表、商品详情、收藏、加入购物车、评价 */
public class GoodsJobsTest extends AppCase {

	@Test
	public void categoryGridFromServerOpensTheGoodsListOfTheTappedCategory() {
		GoodsClassActivity page = open(GoodsClassActivity.class);
		AdapterView<?> grid = page.findViewById(R.id.goodsclass_gridviewid);
		waitFor(() -> grid.getAdapter() != null);
		// The grid holds three categories from the server, and tapping position 1 must start
		// BuyGoodsActivity with that category's id 2 and name.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("茶叶", text(row(grid, 1), R.id.class_name));

		grid.performItemClick(row(grid, 1), 1, 0);
		Intent in = next(page);
		assertEquals(BuyGoodsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("2", in.getStringExtra("id"));
		assertEquals("茶叶", in.getStringExtra("name"));
	}

	@Test
	public void categoriesOfflineShowTheNoNetworkPanelAndItsRetryLoadsThem() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after offline() for the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		GoodsClassActivity page = open(GoodsClassActivity.class);
		AdapterView<?> grid = page.findViewById(R.id.goodsclass_gridviewid);
		assertEquals(View.VISIBLE, page.findViewById(R.id.show_noNetwork).getVisibility());
		assertNull(grid.getAdapter());

		shadowOf(cm).setActiveNetworkInfo(network);
		click(page.findViewById(R.id.update_data));
		waitFor(() -> grid.getAdapter() != null);
		// After a successful retry the no-network panel must be hidden again.
		assertEquals(View.GONE, page.findViewById(R.id.show_noNetwork).getVisibility());
		assertEquals("美食", text(row(grid, 0), R.id.class_name));
	}

	@Test
	public void goodsListShowsPriceDiscountAndDistanceAndARowOpensTheDetail() {
		City here = new City();
		here.setLon("103.0013");
		here.setLat("29.9868");
		// The location must be saved before the screen opens, because distances are checked from
		// the first load.
		SharePerfenceUtil.setLocationInfo(app, here);
		BuyGoodsActivity page = open(BuyGoodsActivity.class, "id", "1", "name", "美食");
		XListView list = page.findViewById(R.id.goods_listView);
		waitFor(() -> rows(list) == 3);
		assertEquals("美食", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
		// Positions 1 and 3 are the first and third data rows, as position 0 is the list header.
		View first = row(list, 1), third = row(list, 3);
		assertEquals("砂锅雅鱼", text(first, R.id.goods_item_name));
		assertEquals("￥68.00", text(first, R.id.goods_item_price));
		assertEquals("8.5折", text(first, R.id.goods_item_discount));
		assertEquals("￥80.00", text(first, R.id.goods_item_oldprice));
		assertEquals(View.GONE, first.findViewById(R.id.goods_item_juli).getVisibility()); // 就在商家门口
		assertEquals("火锅双人餐", text(third, R.id.goods_item_name));
		// The pattern accepts any value from 100 to 199 km with decimals, e.g. 123.45km, so the
		// check does not hang on the exact distance formula.
		assertTrue(text(third, R.id.goods_item_juli).matches("1\\d\\d\\.\\d+km")); // 成都离雅安一百多公里

		list.performItemClick(first, 1, 0);
		Intent in = next(page);
		assertEquals(GoodsInfoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("goods_id"));
		assertEquals("1", in.getStringExtra("type"));
	}

	@Test
	public void areaPopupShowsSubAreasOfTheTappedAreaAndTheChoiceReloadsTheList() {
		BuyGoodsActivity page = open(BuyGoodsActivity.class, "id", "1", "name", "美食");
		XListView list = page.findViewById(R.id.goods_listView);
		// areaClass is read directly so the popup is not opened before the areas have arrived.
		waitFor(() -> rows(list) == 3 && page.areaClass.size() > 0);
		click(page.findViewById(R.id.merchant_city_tvid));
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView areas = pop.getContentView().findViewById(R.id.list_id);
		ListView subAreas = pop.getContentView().findViewById(R.id.item_list_id);
		// The area list has no header: row 0 is the first area and row 1 the second.
		assertEquals("成都市", text(row(areas, 1), R.id.name_id));

		areas.performItemClick(row(areas, 0), 0, 0);
		waitFor(() -> subAreas.getAdapter() != null);
		assertEquals(3, subAreas.getAdapter().getCount());
		assertEquals("雨城区", text(row(subAreas, 1), R.id.sub_name_id));

		// Choosing a sub-area must close the popup, put its name on the area button and reload the
		// list down to two goods.
		subAreas.performItemClick(row(subAreas, 1), 1, 0);
		waitFor(() -> rows(list) == 2 && !pop.isShowing());
		assertEquals("雨城区", ((TextView) page.findViewById(R.id.merchant_city_tvid)).getText().toString());
		assertEquals("雅鱼双人套餐", text(row(list, 2), R.id.goods_item_name));
	}

	@Test
	public void goodsListRetryAfterAnOfflineStartLoadsTheCategorysGoods() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		BuyGoodsActivity page = open(BuyGoodsActivity.class, "id", "1", "name", "美食");
		XListView list = page.findViewById(R.id.goods_listView);
		shadowOf(cm).setActiveNetworkInfo(network);
		click(page.findViewById(R.id.update_data));
		// Both the goods and the areas must arrive from the single retry click.
		waitFor(() -> rows(list) > 0 && page.areaClass.size() > 0);
		assertEquals(3, rows(list));
		assertEquals("砂锅雅鱼", text(row(list, 1), R.id.goods_item_name));
	}

	@Test
	public void sortButtonsReorderTheList() {
		BuyGoodsActivity page = open(BuyGoodsActivity.class, "id", "1", "name", "美食");
		XListView list = page.findViewById(R.id.goods_listView);
		waitFor(() -> rows(list) == 3);
		// The default order puts this goods second; study_qita must reorder, mark itself selected
		// and clear study_zanlue, and tapping study_zanlue brings the earlier order back.
		assertEquals("雅鱼双人套餐", text(row(list, 2), R.id.goods_item_name));

		click(page.findViewById(R.id.study_qita));
		waitFor(() -> "火锅双人餐".equals(text(row(list, 2), R.id.goods_item_name)));
		assertTrue(page.findViewById(R.id.study_qita).isSelected());
		assertFalse(page.findViewById(R.id.study_zanlue).isSelected());

		click(page.findViewById(R.id.study_zanlue));
		waitFor(() -> "雅鱼双人套餐".equals(text(row(list, 2), R.id.goods_item_name)));
	}

	@Test
	public void pullDownRefreshesAndTheFooterLoadsMoreUntilThereIsNoMore() throws Exception {
		// Nine extra goods in category 1 join the three already there, making twelve, of which the
		// first page shows ten.
		for (int i = 10; i < 19; i++) {
			server.store().goods.add(new JSONObject("{id:'" + i + "',name:'雅鱼" + i + "',cid:'1',e_uid:'1',type:'1',price:'1'}"));
		}
		BuyGoodsActivity page = open(BuyGoodsActivity.class, "id", "1", "name", "美食");
		XListView list = page.findViewById(R.id.goods_listView);
		waitFor(() -> rows(list) == 10);
		assertEquals("砂锅雅鱼", text(row(list, 1), R.id.goods_item_name));

		// Removing the first goods before the pull shows that the refresh really refetches: the
		// next goods moves up to row 1, and eleven remain.
		server.store().goods.remove(0);
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp and drag 400 px down from y=10 to y=410, which the
		// test expects to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 410, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
		waitFor(() -> "雅鱼双人套餐".equals(text(row(list, 1), R.id.goods_item_name)));

		// The footer's clickable child is taken from the last adapter position, after the header
		// and the data rows.
		View footer = ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
		click(footer);
		waitFor(() -> rows(list) == 11);
		// The second page adds the one goods left, 10 + 1 = 11 rows, and row 11 is the last goods
		// added above.
		assertEquals("雅鱼18", text(row(list, 11), R.id.goods_item_name));
		click(footer);
		// With all eleven loaded, a further footer click only shows the no-more toast and adds no
		// row.
		waitFor(() -> page.getString(R.string.goods_not_more_data).equals(toast()));
		assertEquals(11, rows(list));
	}

	@Test
	public void goodsDetailShowsImagesWithDotsNameDiscountTextAndLinksToMerchantAndComments() {
		GoodsInfoActivity page = open(GoodsInfoActivity.class, "goods_id", "1", "type", "1");
		ViewGroup dots = page.findViewById(R.id.goods_viewGroup);
		// Two dots mean the goods has two images, and a non-null goodsInfoBean marks the detail
		// reply as handled.
		waitFor(() -> dots.getChildCount() == 2 && page.goodsInfoBean != null);
		assertEquals(2, page.goods_viewpager.getAdapter().getCount());
		// The dot of the shown page uses img_point_yes and the rest img_point_no; moving to page 1
		// must swap them.
		assertEquals(R.drawable.img_point_yes, shadowOf(page.imageViews[0].getDrawable()).getCreatedFromResId());
		page.goods_viewpager.setCurrentItem(1);
		assertEquals(R.drawable.img_point_yes, shadowOf(page.imageViews[1].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.img_point_no, shadowOf(page.imageViews[0].getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, page.findViewById(R.id.yes_discount).getVisibility());
		assertEquals("砂锅雅鱼", text(page.getWindow().getDecorView(), R.id.goods_info_name2));
		assertEquals("￥68.00", page.goods_info_price.getText().toString());
		assertEquals("8.5折", page.goods_info_discount.getText().toString());
		// Unlike the list row, the old price here is expected without the currency sign.
		assertEquals("80.00", page.goods_info_oldPrice.getText().toString());
		// The description is put into a WebView as data, so its HTML is read back from the shadow.
		assertEquals("<p>鲜活雅鱼，砂锅慢炖。</p>", shadowOf(page.goods_info_content).getLastLoadDataWithBaseURL().data);
		// Row 1 is the first comment, so this list also has a header at position 0.
		assertEquals("鱼很新鲜，汤好喝。", text(row(page.goods_comment_listView, 1), R.id.comment_item_content));

		click(page.gotomerchant_tvid);
		Intent merchant = next(page);
		assertEquals(MerchantDetailsActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("1", merchant.getStringExtra("merchant_id"));
		click(page.layout_allcomment);
		Intent comments = next(page);
		assertEquals(GoodsCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("goods_id"));
	}

	@Test
	public void theStarCollectsTheGoodsAndASecondTapRemovesIt() throws Exception {
		// Logged in, so the star sends requests instead of asking to log in.
		login();
		GoodsInfoActivity page = open(GoodsInfoActivity.class, "goods_id", "1", "type", "1");
		waitFor(() -> page.goodsInfoBean != null);
		assertEquals(page.getString(R.string.collect), page.goods_collect_tvid.getText().toString());

		click(page.goods_collect_ivid);
		waitFor(() -> page.getString(R.string.collect_successd).equals(toast()));
		assertEquals(page.getString(R.string.yicollect), page.goods_collect_tvid.getText().toString());
		assertEquals(1, server.store().favourites.size());
		// The stored favourite points at goods 1 through type_id.
		assertEquals("1", server.store().favourites.get(0).optString("type_id"));

		click(page.goods_collect_ivid);
		waitFor(() -> page.getString(R.string.delcollect_successd).equals(toast()));
		assertEquals(page.getString(R.string.collect), page.goods_collect_tvid.getText().toString());
		assertEquals(0, server.store().favourites.size());

		// 再收藏，之后取消收藏的请求没有回答：星不变，也不报成功
		click(page.goods_collect_ivid);
		waitFor(() -> page.getString(R.string.collect_successd).equals(toast()));
		serverDown();
		click(page.goods_collect_ivid);
		// settle lets the unanswered request run its course; the star must keep its collected text
		// and the last toast must still be the earlier success.
		settle();
		assertEquals(page.getString(R.string.yicollect), page.goods_collect_tvid.getText().toString());
		assertEquals(page.getString(R.string.collect_successd), toast());
	}

	@Test
	public void theBuyPopupPutsTheChosenNumberInTheCartAndTellsTheUser() {
		login();
		GoodsInfoActivity page = open(GoodsInfoActivity.class, "goods_id", "1", "type", "1");
		waitFor(() -> page.goodsInfoBean != null);
		// merchant_img acts as the buy button here; the count starts at 1, so plus, plus, minus
		// gives 1 + 1 + 1 - 1 = 2.
		click(page.merchant_img);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("砂锅雅鱼", text(pop, R.id.buy_goods_name));
		click(pop.findViewById(R.id.buy_goods_plus));
		click(pop.findViewById(R.id.buy_goods_plus));
		click(pop.findViewById(R.id.buy_goods_minus));
		assertEquals("2", text(pop, R.id.buy_goods_number));

		click(pop.findViewById(R.id.buy_goods_commit));
		waitFor(() -> page.getString(R.string.add_shopcar_successd).equals(toast()));
		// After a successful add the popup must be closed.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(1, server.store().carts.size());
		JSONObject cart = server.store().carts.get(0);
		assertEquals("1", cart.optString("uid"));
		assertEquals("1", cart.optString("gid"));
		assertEquals("2", cart.optString("number"));
	}

	@Test
	public void loggedOutTheStarAndTheBuyButtonAskToLogIn() {
		GoodsInfoActivity page = open(GoodsInfoActivity.class, "goods_id", "1", "type", "1");
		waitFor(() -> page.goodsInfoBean != null);
		// Both the star and the buy button must show the same login prompt, and its positive
		// button opens LoginActivity with type 1.
		for (View button : new View[] { page.goods_collect_ivid, page.merchant_img }) {
			click(button);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您还未登录，现在去登录吗？", shadowOf(dialog).getMessage().toString());
			click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			Intent in = next(page);
			assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
			assertEquals("1", in.getStringExtra("type"));
		}
		// Neither button may have stored a favourite or a cart entry while logged out.
		assertEquals(0, server.store().favourites.size() + server.store().carts.size());
	}

	@Test
	public void commentsOfAGoodsItemLoadMoreAtTheFooterUntilThereAreNoMore() throws Exception {
		// Eleven extra comments for goods 1 bring its total to 13: the first page shows 10, newest
		// first, and the second adds the last 3.
		for (int i = 10; i < 21; i++) {
			server.store().comments.add(new JSONObject("{id:'" + i + "',type:'2',type_id:'1',name:'食客',content:'第" + i + "条'}"));
		}
		GoodsCommentListActivity page = open(GoodsCommentListActivity.class, "goods_id", "1");
		ListView list = page.findViewById(R.id.goods_comment_listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(page.getString(R.string.goods_comment), ((TextView) page.findViewById(R.id.page_title)).getText());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("第20条", text(row(list, 0), R.id.comment_item_content));

		PullToRefreshView pull = page.findViewById(R.id.comment_pullrefviewid);
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		synchronized (server.store()) {		// 点击的空闲过后才回答
			click(footer);
		}
		// awaitPool lets the background request finish, so the check below separates finishing the
		// load from showing its rows.
		awaitPool();
		assertEquals(10, list.getAdapter().getCount());	// 新的一页只在主线程加入
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("鱼很新鲜，汤好喝。", text(row(list, 12), R.id.comment_item_content));
		// Advancing the main looper by 500 ms lets any delayed work from the last load run before
		// the final click, which must only toast that there is no more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		click(footer);
		assertEquals(page.getString(R.string.loadmore_nomore), toast());
	}

	@Test
	public void theCommentFooterIsReadyAgainAfterAnOfflineLoadMore() throws Exception {
		for (int i = 10; i < 18; i++) {
			// Eight extra comments plus the existing ones fill exactly one page, so the footer
			// stays available for the offline click.
			server.store().comments.add(new JSONObject("{id:'" + i + "',type:'2',type_id:'1',name:'食客',content:'第" + i + "条'}"));
		}
		GoodsCommentListActivity page = open(GoodsCommentListActivity.class, "goods_id", "1");
		ListView list = page.findViewById(R.id.goods_comment_listView);
		waitFor(() -> list.getAdapter() != null);
		PullToRefreshView pull = page.findViewById(R.id.comment_pullrefviewid);
		TextView footer = (TextView) pull.getChildAt(pull.getChildCount() - 1);
		offline();
		click(footer);
		assertEquals(page.getString(R.string.net_work_not_use), toast());
		// After the failed load the footer text must be back to its load-more wording so it can be
		// tapped again.
		assertEquals("加载更多", footer.getText().toString());
	}

	@Test
	public void commentsOfAMerchant() {
		// Given merchant_id with type 1, the screen lists that merchant's comments under the
		// merchant title.
		GoodsCommentListActivity page = open(GoodsCommentListActivity.class, "merchant_id", "1", "type", "1");
		ListView list = page.findViewById(R.id.goods_comment_listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(page.getString(R.string.merchants_comment), ((TextView) page.findViewById(R.id.page_title)).getText());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老板很热情。", text(row(list, 0), R.id.comment_item_content));
	}

	/** 列表第 position 行（含 XListView 的头部）画出来的样子 */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView builds a fresh view for that position, so nothing from an earlier
		// render is reused.
		return list.getAdapter().getView(position, null, list);
	}

	/** XListView 的数据行数（不含头部和底部） */
	private static int rows(XListView list) {
		// Two is subtracted for header and footer; a list that has no adapter yet counts as 0
		// rows, so waits can poll it from the start.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
