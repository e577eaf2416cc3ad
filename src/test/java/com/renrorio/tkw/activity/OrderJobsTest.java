/*
 * Robolectric tests that drive a logged-in user through the cart, order submission, payment, order
 * list and detail, comments and addresses. They check both the screens and the fake server's
 * store. Each test seeds the store through server.store(), opens activities, clicks views found by
 * id and waits for asynchronous answers with waitFor. The private helpers at the end build request
 * parameters and reach rows inside lists and nested lists. Holding the store's monitor in a
 * synchronized block delays the server's replies until the block ends, so a test can close a
 * screen before its answer lands.
 */
package com.renrorio.tkw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.Address;
import com.renrorio.tkw.beans.Order;
import com.renrorio.tkw.constant.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 购物车、下单、支付、订单、评论、收货地址：登录用户从各自的页面走到底 */
public class OrderJobsTest extends AppCase {

	@Before
	public void loggedIn() {
		// Every test acts as the logged-in user 1, whose cart, orders and addresses the store keys
		// by uid '1'.
		login();
		// A fresh list is needed because the settle step fills this shared static; the size check
		// in the first cart test would otherwise count rows left by earlier tests.
		Constant.cacheOrderlist = new ArrayList<Order>();
	}

	@After
	public void unpaid() {
		// Tests that turn on a successful payment would otherwise leak it. By default each payment
		// answers as cancelled, which is why most tests wait for the cancel toast.
		AliPay.answerPaid(false);
	}

	@Test
	public void cartListsShopsSelectsWithTotalAndSettles() throws Exception {
		// Pairs are gid and number: gid 1 twice, gid 3 once, gid 4 once. These fall into two
		// shops, so the cart list has two rows.
		cart("1", "2", "3", "1", "4", "1");
		MyShopCarActivity car = open(MyShopCarActivity.class);
		ListView shops = list(car, R.id.myShopcar_lv_id, 2);
		assertEquals("雅安鱼府", text(row(shops, 0), R.id.item_name));
		// Shop total 136.0 is 2 x 68 for gid 1. It shows before anything is ticked.
		assertEquals("136.0", text(row(shops, 0), R.id.totalPrice));
		assertEquals("蒙顶山茶庄", text(row(shops, 1), R.id.item_name));
		assertEquals("蒙顶黄芽", text(item(shops, 1, 1), R.id.goods_name));
		assertTrue(height(row(shops, 0)) > 0);
		// Each nested goods list gets a fixed height from its item count, so the two-item shop is
		// taller than the one-item shop.
		assertTrue(height(row(shops, 1)) > height(row(shops, 0)));

		// Items start unticked, and ticking the one item of shop 0 makes the cart total equal that
		// shop's 136.0.
		click(item(shops, 0, 0).findViewById(R.id.img_select));
		assertEquals("136.0", text(car, R.id.shopcar_totalprice));
		click(car.findViewById(R.id.img_shopcar_select));
		// Select-all ticks everything: 136 + 96 + 150 = 382. Clicking it again clears every tick
		// and the total drops to 0.0.
		assertEquals("382.0", text(car, R.id.shopcar_totalprice));
		click(car.findViewById(R.id.img_shopcar_select));
		assertEquals("0.0", text(car, R.id.shopcar_totalprice));

		click(item(shops, 1, 0).findViewById(R.id.img_select));
		// Only gid 3 in shop 1 is ticked: 1 x 96.
		assertEquals("96.0", text(car, R.id.shopcar_totalprice));
		click(car.findViewById(R.id.layout_pay));
		// The settle intent carries the claim flag and the ticked total, and the ticked items are
		// left in Constant.cacheOrderlist for the submit screen.
		Intent settle = next(car);
		assertEquals(SubmitOrderActivity.class.getName(), settle.getComponent().getClassName());
		assertEquals("1", settle.getStringExtra("claim"));
		assertEquals(96.0, settle.getDoubleExtra("totalPrice", 0), 0);
		assertEquals(1, Constant.cacheOrderlist.size());
		assertEquals("蒙顶甘露250克", Constant.cacheOrderlist.get(0).getOrderList().get(0).getGoodsName());
	}

	@Test
	public void cartChangesANumberAndDeletesAnItem() throws Exception {
		cart("1", "2", "3", "1");
		MyShopCarActivity car = open(MyShopCarActivity.class);
		ListView shops = list(car, R.id.myShopcar_lv_id, 2);

		// Tapping the count opens a dialog. The add button raises the number from 2 to 3 and
		// submit sends it to the server.
		click(item(shops, 0, 0).findViewById(R.id.goods_count));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.add_iv_id));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
		waitFor(() -> app.getString(R.string.do_succeed).equals(toast()));
		assertEquals("3", server.store().carts.get(0).optString("number"));
		assertEquals("3", text(item(shops, 0, 0), R.id.goods_count_edit));
		// 3 x 68 = 204.0. The new number must also reach the row's total, not only the item.
		assertEquals("204.0", text(row(shops, 0), R.id.totalPrice));
		// A rebuild from the adapter must keep 204.0, so the change is stored in the data and not
		// only drawn on the view.
		redraw(shops);
		assertEquals("204.0", text(row(shops, 0), R.id.totalPrice));
		// Shop 0's row is passed as convertView for position 1; the nested list must be rebound to
		// shop 1's goods and not keep shop 0's.
		View reused = shops.getAdapter().getView(1, row(shops, 0), shops);
		assertEquals("蒙顶甘露250克", text(nested(reused, R.id.shopcar_listView, 0), R.id.goods_name));
		redraw(shops);

		click(item(shops, 1, 0).findViewById(R.id.img_select));
		// search_img_id acts as the delete button on this screen; it deletes the ticked items
		// after the alert is confirmed.
		click(car.findViewById(R.id.search_img_id));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// After the delete the cart is reloaded, and only shop 0 is left.
		waitFor(() -> shops.getAdapter().getCount() == 1);
		assertEquals(1, server.store().carts.size());
		assertEquals("雅安鱼府", text(row(shops, 0), R.id.item_name));
	}

	@Test
	public void aDeleteAnsweredAfterTheCartClosedReloadsNothing() throws Exception {
		cart("1", "2");
		ActivityController<MyShopCarActivity> controller = Robolectric.buildActivity(MyShopCarActivity.class).setup();
		MyShopCarActivity car = controller.get();
		click(item(list(car, R.id.myShopcar_lv_id, 1), 0, 0).findViewById(R.id.img_select));
		click(car.findViewById(R.id.search_img_id));
		// The click sends the delete, and the screen is destroyed while the answer is held back.
		// The late answer must still succeed on the server without the closed screen reloading a
		// list.
		synchronized (server.store()) {		// 服务器等页面关闭后才回答
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			controller.pause().stop().destroy();
		}
		waitFor(() -> app.getString(R.string.do_succeed).equals(toast()));
		assertEquals(0, server.store().carts.size());
	}

	@Test
	public void aCartListAnsweredAfterTheCartClosedBuildsNothing() throws Exception {
		cart("1", "2", "3", "1");
		ActivityController<MyShopCarActivity> first;
		synchronized (server.store()) {		// 第一次的列表等页面关闭后才回答
			// setup sends the first cart-list request. The screen is destroyed before the held
			// answer arrives.
			first = Robolectric.buildActivity(MyShopCarActivity.class).setup();
			first.pause().stop().destroy();
		}
		settle();
		// A late answer must not build a list that registers receivers for a screen already gone.
		assertEquals(0, listening("tkw.shopcar_update") + listening("tkw.shopcar_del"));

		ActivityController<MyShopCarActivity> controller = Robolectric.buildActivity(MyShopCarActivity.class).setup();
		MyShopCarActivity car = controller.get();
		click(item(list(car, R.id.myShopcar_lv_id, 2), 0, 0).findViewById(R.id.img_select));
		click(car.findViewById(R.id.search_img_id));
		// The delete answer is held until the block ends, then awaitPool lets it finish and post
		// its reload.
		synchronized (server.store()) {		// 删除在主线程空闲时才回答
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		}
		awaitPool();
		synchronized (server.store()) {		// 重新获取的列表等页面关闭后才回答
			// Idling runs the posted reload request, and the screen closes before that list comes
			// back.
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause().stop().destroy();
		}
		settle();
		// Only the ticked shop-0 item was deleted, leaving one cart entry.
		assertEquals(1, server.store().carts.size());
		assertEquals(0, listening("tkw.shopcar_update") + listening("tkw.shopcar_del"));
	}

	@Test
	public void cartAndSubmitListenersEndWithTheirScreens() throws Exception {
		cart("1", "2");
		ActivityController<MyShopCarActivity> controller = Robolectric.buildActivity(MyShopCarActivity.class).setup();
		MyShopCarActivity car = controller.get();
		list(car, R.id.myShopcar_lv_id, 1);
		click(car.findViewById(R.id.img_shopcar_select));
		click(car.findViewById(R.id.img_shopcar_select));
		// Two select-all toggles must not add receivers. The count stays at 2 rather than growing
		// with each click.
		assertEquals(2, listening("tkw.shopcar_update"));
		// A third click ticks everything again so that settling has goods to pass on.
		click(car.findViewById(R.id.img_shopcar_select));
		click(car.findViewById(R.id.layout_pay));
		ActivityController<SubmitOrderActivity> submit = Robolectric.buildActivity(SubmitOrderActivity.class, next(car)).setup();
		assertEquals(2, listening("tkw.submitorder_update"));
		submit.pause().stop().destroy();
		controller.pause().stop().destroy();
		// Destroying both screens must unregister every receiver they added.
		assertEquals(0, listening("tkw.shopcar_update") + listening("tkw.submitorder_update"));
	}

	@Test
	public void theNumberDialogSavesTheNumberItShows() throws Exception {
		ListView shops = car("1", "2").findViewById(R.id.myShopcar_lv_id);
		click(item(shops, 0, 0).findViewById(R.id.goods_count));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.add_iv_id));
		// Cancel must throw the raised number away. Reopening the dialog shows 2 again, and that
		// is what submit saves.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.img_cancl));
		click(item(shops, 0, 0).findViewById(R.id.goods_count));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
		waitFor(() -> app.getString(R.string.do_succeed).equals(toast()));
		assertEquals("2", server.store().carts.get(0).optString("number"));
		assertEquals("2", text(item(shops, 0, 0), R.id.goods_count_edit));
	}

	@Test
	public void untickingEverythingWithTheSelectAllIconLeavesNothingToSettle() throws Exception {
		MyShopCarActivity car = car("1", "2");
		// With one shop and one item, ticking it makes everything ticked, so the select-all click
		// that follows clears it.
		click(item(car.findViewById(R.id.myShopcar_lv_id), 0, 0).findViewById(R.id.img_select));
		click(car.findViewById(R.id.img_shopcar_select));
		click(car.findViewById(R.id.layout_pay));
		assertEquals(app.getString(R.string.select_goods_pay), toast());
		// No goods ticked means a toast and no started activity.
		assertNull(next(car));
	}

	@Test
	public void cartBackFromAnotherScreenComesFromItsSqliteCache() throws Exception {
		cart("3", "1", "1", "1");
		ActivityController<MyShopCarActivity> controller = Robolectric.buildActivity(MyShopCarActivity.class).setup();
		MyShopCarActivity car = controller.get();
		list(car, R.id.myShopcar_lv_id, 2);
		// Clearing the server's cart shows that the rows after the restart cannot come from the
		// server.
		server.store().carts.clear();
		// Pause, stop, restart and resume mimic coming back from another screen.
		controller.pause().stop().restart().resume();
		ListView shops = list(car, R.id.myShopcar_lv_id, 2);
		// The shop order follows the seeding order, so gid 3's shop 蒙顶山茶庄 now comes first.
		assertEquals("蒙顶山茶庄", text(row(shops, 0), R.id.item_name));
		assertEquals("蒙顶甘露250克", text(item(shops, 0, 0), R.id.goods_name));
		assertEquals("砂锅雅鱼", text(item(shops, 1, 0), R.id.goods_name));

		click(item(shops, 0, 0).findViewById(R.id.img_select));
		click(car.findViewById(R.id.layout_pay));
		// Items from the cache can still be ticked and settled.
		assertEquals("1", next(car).getStringExtra("claim"));
	}

	@Test
	public void submitOrderWithAChosenAddressCreatesItAndHandsItToPayment() throws Exception {
		// A second, non-default address for user 1, to be picked on the address screen.
		server.store().addresses.add(new JSONObject("{id:'2',uid:'1',contact:'李四',area:'成都市锦江区',address:'春熙路1号',tel:'13900000000',def:'2'}"));
		SubmitOrderActivity submit = settle(car("3", "2"));
		waitFor(() -> submit.findViewById(R.id.show_address).getVisibility() == View.VISIBLE);
		// The submit screen joins the default address with three spaces.
		assertEquals("测试用户   13800000000   四川省雅安市雨城区   新康路100号", text(submit, R.id.address_info));
		// 2 x 96 = 192, plus postage 8.0, gives 200.0.
		assertEquals("200.0(运费：8.0)", submit.submitorder_totalprice.getText().toString());
		assertEquals("13800000000", text(submit, R.id.tel));

		click(submit.findViewById(R.id.show_address));
		Intent choose = next(submit);
		MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, choose).setup().get();
		ListView rows = list(addresses, R.id.myaddress_lv_id, 2);
		// Clicking a row in choose mode finishes the address screen with the chosen address as its
		// result.
		rows.performItemClick(row(rows, 1), 1, 0);
		assertTrue(addresses.isFinishing());
		// The address screen's result is handed back to the submit screen by hand, as the real
		// activity stack would.
		shadowOf(submit).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("李四   13900000000   成都市锦江区   春熙路1号", text(submit, R.id.address_info));

		click(submit.findViewById(R.id.pay));
		waitFor(() -> "用户中途取消".equals(toast()));
		// Index 0 is the order already in the store, so the one just created is at index 1.
		JSONObject order = server.store().orders.get(1);
		// The server stores the address joined by single spaces, unlike the screen.
		assertEquals("李四 13900000000 成都市锦江区 春熙路1号", order.optString("address"));
		assertEquals("200.00", order.optString("totalPrice"));
		assertEquals("2", order.optString("pay"));
		// Submitting empties the cart even though the payment was cancelled.
		assertEquals(0, server.store().carts.size());
		// The submit screen finishes with result code 200 after the order is created.
		assertEquals(200, shadowOf(submit).getResultCode());
	}

	@Test
	public void pickupNeedsNoAddressAndAWrongTelIsRefused() throws Exception {
		MyShopCarActivity car = car("1", "2");
		// Before anything is ticked, both pay and delete refuse with their own toasts.
		click(car.findViewById(R.id.layout_pay));
		assertEquals(app.getString(R.string.select_goods_pay), toast());
		click(car.findViewById(R.id.search_img_id));
		assertEquals(app.getString(R.string.select_goods_delete), toast());

		// This cart goes to pickup: no address views are shown and the total has no postage.
		SubmitOrderActivity submit = settle(car);
		assertEquals(View.GONE, submit.findViewById(R.id.show_address).getVisibility());
		assertEquals(View.GONE, submit.findViewById(R.id.add_address).getVisibility());
		assertEquals("136.0", submit.submitorder_totalprice.getText().toString());
		((EditText) submit.findViewById(R.id.tel)).setText("1380000");
		click(submit.findViewById(R.id.pay));
		assertEquals("请输入正确的手机号码", toast());
		((EditText) submit.findViewById(R.id.tel)).setText("17700000000");
		click(submit.findViewById(R.id.pay));
		waitFor(() -> server.store().orders.size() == 2);
		assertEquals("1", server.store().orders.get(1).optString("claim"));
		// A pickup order is stored with claim 1 and an empty address.
		assertEquals("", server.store().orders.get(1).optString("address"));
	}

	@Test
	public void aPickupOrderChargesThePostageTheScreenConfirms() throws Exception {
		// With postage 5 on the merchant, the screen shows 136 + 5 = 141.0 with the postage noted,
		// and the order must be charged that same sum.
		server.store().merchants.get(0).put("postage", "5");
		SubmitOrderActivity submit = settle(car("1", "2"));
		assertEquals("141.0(运费：5.0)", submit.submitorder_totalprice.getText().toString());
		click(submit.findViewById(R.id.pay));
		waitFor(() -> server.store().orders.size() == 2);
		assertEquals("141.00", server.store().orders.get(1).optString("totalPrice"));
	}

	@Test
	public void submitRowsFitTheirGoodsAndANumberChangeCountsOnce() throws Exception {
		cart("1", "2", "3", "1", "4", "1");
		MyShopCarActivity car = open(MyShopCarActivity.class);
		list(car, R.id.myShopcar_lv_id, 2);
		ListView shops = list(settle(car), R.id.submitorder_lv_id, 2);
		assertTrue(height(row(shops, 0)) > 0);
		assertTrue(height(row(shops, 1)) > height(row(shops, 0)));
		// The submit list reuses the cart's nested layout, so the same count dialog changes the
		// number here.
		click(nested(row(shops, 0), R.id.shopcar_listView, 0).findViewById(R.id.goods_count));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.add_iv_id));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
		// 3 x 68 = 204.0 must stay the same after a rebuild, so the change is counted once and not
		// added again on redraw.
		assertEquals("204.0", text(row(shops, 0), R.id.totalPrice));
		redraw(shops);
		assertEquals("204.0", text(row(shops, 0), R.id.totalPrice));
		// A fresh view for shop 1 keeps its own 246.0 = 96 + 150.
		assertEquals("246.0", text(shops.getAdapter().getView(1, null, shops), R.id.totalPrice));
	}

	@Test
	public void aFailedSecondSubmitStartsNoPayment() throws Exception {
		SubmitOrderActivity submit = settle(car("1", "2"));
		click(submit.findViewById(R.id.pay));
		waitFor(() -> "用户中途取消".equals(toast()));
		ShadowToast.reset();
		serverDown();
		click(submit.findViewById(R.id.pay));
		// With the server down the second submit fails. The pay button must become clickable
		// again, and no payment toast may appear.
		waitFor(() -> submit.canclick);
		assertNull(toast());
	}

	@Test
	public void payFromTheOrderListAndTheDetail() throws Exception {
		unpaidOrder();
		MyOrderActivity orders = open(MyOrderActivity.class);
		ListView rows = list(orders, R.id.myorder_lv_id, 1);
		// An unpaid order shows the go-to-pay label in its row.
		assertEquals("去支付", text(row(rows, 0), R.id.text_pay));
		click(row(rows, 0).findViewById(R.id.pay));
		waitFor(() -> "用户中途取消".equals(toast()));

		// From here payment answers as paid, so the detail screen's pay ends with the success
		// toast.
		AliPay.answerPaid(true);
		OrderInfoActivity info = open(OrderInfoActivity.class, "orderId", "2");
		// The detail screen shows its pay button only after the order has loaded.
		waitFor(() -> info.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
		click(info.findViewById(R.id.pay));
		waitFor(() -> "支付成功".equals(toast()));
	}

	@Test
	public void ordersShowItemsOpenTheDetailAndDelete() throws Exception {
		unpaidOrder();
		MyOrderActivity orders = open(MyOrderActivity.class);
		ListView rows = list(orders, R.id.myorder_lv_id, 1);
		String num = server.store().orders.get(1).optString("orderNum");
		assertEquals("蒙顶山茶庄", text(row(rows, 0), R.id.item_name));
		// 96 for one gid 3 plus postage 8 = 104.00. The postage is also shown on its own line.
		assertEquals("104.00", text(row(rows, 0), R.id.totalPrice));
		assertEquals(app.getString(R.string.order_number) + num, text(row(rows, 0), R.id.order_number));
		assertEquals("(运费: ￥8.00)", text(row(rows, 0), R.id.show_postage));
		assertEquals("x1", text(nested(row(rows, 0), R.id.order_listView, 0), R.id.goods_count));

		rows.performItemClick(row(rows, 0), 0, 0);
		Intent open = next(orders);
		assertEquals("2", open.getStringExtra("orderId"));
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, open).setup().get();
		ListView items = list(info, R.id.order_listView, 1);
		assertEquals("蒙顶甘露250克", text(row(items, 0), R.id.goods_name));
		// The detail screen adds a seller label before the shop name.
		assertEquals(app.getString(R.string.order_seller) + "蒙顶山茶庄", text(info, R.id.item_name));
		assertEquals(app.getString(R.string.order_number) + num, text(info, R.id.order_number));
		assertEquals(View.VISIBLE, info.findViewById(R.id.show_address).getVisibility());
		assertEquals("测试用户 13800000000 四川省雅安市雨城区 新康路100号", text(info, R.id.address_info));

		// Switching to the paid-not-used tab still shows this row, whose item offers a comment
		// button.
		click(orders.findViewById(R.id.order_yespay_no_used));
		click(nested(row(rows, 0), R.id.order_listView, 0).findViewById(R.id.go_comment));
		Intent comment = next(orders);
		assertEquals(SendCommentActivity.class.getName(), comment.getComponent().getClassName());
		// infoId is 1-1 for this order item.
		assertEquals("1-1", comment.getStringExtra("infoId"));

		click(orders.findViewById(R.id.order_nopay));
		// Back on the unpaid tab, deleting asks for confirmation. Afterwards the list is empty and
		// only the store's other order is left.
		click(row(rows, 0).findViewById(R.id.order_deleted));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> app.getString(R.string.del_succeed).equals(toast()));
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(1, server.store().orders.size());
	}

	@Test
	public void orderRowsFitTheirItemsAndDeletesRemoveTheirOwnOrderOnly() throws Exception {
		unpaidOrder();
		// A second order, this one with two items, as pickup.
		server.store().submitOrder(params("uid", "1", "claim", "1", "tel", "13800000000",
				"orderInfo", "[{gid:'1',number:'1'},{gid:'2',number:'1'}]"));
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity orders = controller.get();
		ListView rows = list(orders, R.id.myorder_lv_id, 2);
		// The row order is not fixed, so the row of the one-item shop is found by name.
		int one = "蒙顶山茶庄".equals(text(row(rows, 0), R.id.item_name)) ? 0 : 1;
		// Order rows set their nested list height from the item count, like the cart rows.
		int items = row(rows, one).findViewById(R.id.order_listView).getLayoutParams().height;
		assertTrue(items > 0);
		assertTrue(row(rows, 1 - one).findViewById(R.id.order_listView).getLayoutParams().height > items);

		click(row(rows, one).findViewById(R.id.order_deleted));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> app.getString(R.string.del_succeed).equals(toast()));
		// Only the deleted row goes; the other order's row stays.
		assertEquals(1, rows.getAdapter().getCount());
		serverDown();
		ShadowToast.reset();
		click(row(rows, 0).findViewById(R.id.order_deleted));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		settle();
		// A failed delete keeps the row and shows no toast.
		assertEquals(1, rows.getAdapter().getCount());
		assertNull(toast());
	}

	@Test
	public void orderListsReloadedEmptyKeepNoOldRows() throws Exception {
		unpaidOrder();
		ActivityController<MyOrderActivity> mine = Robolectric.buildActivity(MyOrderActivity.class).setup();
		list(mine.get(), R.id.myorder_lv_id, 1);
		ActivityController<NotCommentActivity> waiting = Robolectric.buildActivity(NotCommentActivity.class).setup();
		list(waiting.get(), R.id.myorder_lv_id, 1);
		// With the store emptied, a resume reload must clear the old rows. The adapter may be null
		// or empty, and either passes.
		server.store().orders.clear();
		mine.pause().resume();
		waiting.pause().resume();
		settle();
		for (Activity a : new Activity[] { mine.get(), waiting.get() }) {
			ListView rows = a.findViewById(R.id.myorder_lv_id);
			assertTrue(rows.getAdapter() == null || rows.getAdapter().getCount() == 0);
		}
	}

	@Test
	public void orderDetailRetriesOfflineAndWaitsForItsOrderBeforeActing() throws Exception {
		unpaidOrder();
		offline();
		OrderInfoActivity info = open(OrderInfoActivity.class, "orderId", "2");
		// Offline, the detail screen shows its no-network view; update_data retries once the
		// network is back.
		assertEquals(View.VISIBLE, info.findViewById(R.id.show_noNetwork).getVisibility());
		online();
		click(info.findViewById(R.id.update_data));
		waitFor(() -> text(info, R.id.item_name).endsWith("蒙顶山茶庄"));

		serverDown();
		OrderInfoActivity empty = open(OrderInfoActivity.class, "orderId", "2");
		// With the server down the order never loads, so each action below must refuse instead of
		// acting on missing data.
		settle();
		click(empty.findViewById(R.id.pay));
		assertEquals(app.getString(R.string.order_wrong), toast());
		click(empty.findViewById(R.id.order_tel));
		assertEquals(app.getString(R.string.this_merchant_not_tel), toast());
		click(empty.findViewById(R.id.order_merchant));
		// Without a loaded order, the merchant button starts no activity.
		assertNull(next(empty));
	}

	@Test
	public void aCommentIsSentForAnUncommentedItemAndShowsInItsGoodsComments() throws Exception {
		NotCommentActivity waiting = open(NotCommentActivity.class);
		ListView rows = list(waiting, R.id.myorder_lv_id, 1);
		// The store starts with one uncommented item from its seed data.
		assertEquals("砂锅雅鱼", text(row(rows, 0), R.id.goods_name));
		click(row(rows, 0).findViewById(R.id.go_comment));
		SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, next(waiting)).setup().get();
		click(send.findViewById(R.id.send));
		// An empty comment is refused with a toast.
		assertEquals(app.getString(R.string.leave_msg_first), toast());

		((EditText) send.findViewById(R.id.editText_write_comment)).setText("汤很鲜");
		click(send.findViewById(R.id.send));
		waitFor(send::isFinishing);
		assertEquals(app.getString(R.string.comment_success), toast());
		GoodsCommentListActivity comments = open(GoodsCommentListActivity.class, "goods_id", "1");
		// Goods 1 now has three comments, with the new one listed first.
		ListView list = list(comments, R.id.goods_comment_listView, 3);
		assertEquals("汤很鲜", text(row(list, 0), R.id.comment_item_content));
		NotCommentActivity again = open(NotCommentActivity.class);
		// Once commented, the item is gone and the no-data view shows.
		waitFor(() -> again.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addressesAreListedAddedChangedAndDeleted() throws Exception {
		ActivityController<MyAddressActivity> controller = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity mine = controller.get();
		ListView rows = list(mine, R.id.myaddress_lv_id, 1);
		// The address list joins the fields with two spaces.
		assertEquals("测试用户  13800000000  四川省雅安市雨城区  新康路100号", text(row(rows, 0), R.id.address_info));

		click(mine.findViewById(R.id.search_img_id));
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, next(mine)).setup().get();
		// The add screen starts with the user's phone already filled in.
		assertEquals("13800000000", text(add, R.id.add_address_tel));
		click(add.findViewById(R.id.add_commit));
		// Empty fields are refused before the phone check.
		assertEquals(app.getString(R.string.add_address_not_null), toast());
		type(add, "李四", "1390000", "春熙路1号", "成都市锦江区");
		click(add.findViewById(R.id.add_commit));
		assertEquals("请输入正确的手机号码", toast());
		type(add, "李四", "16600000000", "春熙路1号", "成都市锦江区");
		click(add.findViewById(R.id.add_commit));
		waitFor(add::isFinishing);
		// The list reloads on resume, which picks up the new address.
		controller.pause().resume();
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("李四  16600000000  成都市锦江区  春熙路1号", text(row(rows, 1), R.id.address_info));

		click(row(rows, 1).findViewById(R.id.revise));
		UpdateAddressActivity update = Robolectric.buildActivity(UpdateAddressActivity.class, next(mine)).setup().get();
		assertEquals("春熙路1号", text(update, R.id.add_address_info));
		((EditText) update.findViewById(R.id.add_address_info)).setText("春熙路2号");
		click(update.findViewById(R.id.add_commit));
		waitFor(update::isFinishing);
		// The edit saves to the same address entry at index 1.
		assertEquals("春熙路2号", server.store().addresses.get(1).optString("address"));

		click(row(rows, 0).findViewById(R.id.address_del));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals(app.getString(R.string.del_succeed), toast());
		// Deleting row 0 removes the default address, so id 2 moves to index 0.
		assertEquals("2", server.store().addresses.get(0).optString("id"));
	}

	@Test
	public void theAddressListRetriesOfflineAndEachDeleteRemovesItsOwnRow() throws Exception {
		for (String id : new String[] { "2", "3" })
			server.store().addresses.add(new JSONObject("{id:'" + id + "',uid:'1',contact:'联系人" + id
					+ "',area:'雅安市',address:'路" + id + "号',tel:'13900000000',def:'2'}"));
		// Ids 2 and 3 join the default address, making three rows.
		offline();
		MyAddressActivity mine = open(MyAddressActivity.class);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.show_noNetwork).getVisibility());
		online();
		click(mine.findViewById(R.id.update_data));
		ListView rows = list(mine, R.id.myaddress_lv_id, 3);

		synchronized (server.store()) {		// 两次删除的回答都等到最后才来
			// Both delete answers are held until the block ends. Each must remove its own address
			// by id, not whatever row sits at its old index once the list has shrunk.
			deleteAddress(rows, 0);
			deleteAddress(rows, 2);
		}
		settle();
		assertEquals(1, rows.getAdapter().getCount());
		// Rows 0 and 2 are gone, and the middle address, id 2, is left.
		assertEquals("2", ((Address) rows.getAdapter().getItem(0)).getId());

		serverDown();
		deleteAddress(rows, 0);
		settle();
		// A delete that fails with the server down keeps the row.
		assertEquals(1, rows.getAdapter().getCount());
	}

	// ---------- 小工具 ----------

	/** 点一行的删除图标并确定 */
	private static void deleteAddress(ListView rows, int i) {
		// Confirming the alert is what sends the delete.
		click(row(rows, i).findViewById(R.id.address_del));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** 往用户 1 的购物车里放商品：商品 id、数量，成对 */
	private void cart(String... gidNumber) throws Exception {
		// The arguments must come in pairs; an odd count throws on gidNumber[i + 1]. For example
		// ("1","2","3","1") gives [{gid:'1',number:'2'},{gid:'3',number:'1'}].
		StringBuilder info = new StringBuilder("[");
		for (int i = 0; i < gidNumber.length; i += 2)
			info.append(i > 0 ? "," : "").append("{gid:'" + gidNumber[i] + "',number:'" + gidNumber[i + 1] + "'}");
		// changeCart replaces user 1's cart with this list.
		server.store().changeCart(params("uid", "1", "cartInfo", info + "]"));
	}

	/** 购物车里放好一家店的商品，打开购物车 */
	private MyShopCarActivity car(String... gidNumber) throws Exception {
		cart(gidNumber);
		MyShopCarActivity car = open(MyShopCarActivity.class);
		// The goods given must all belong to one shop, since the wait is for exactly one row.
		list(car, R.id.myShopcar_lv_id, 1);
		return car;
	}

	/** 全选后结算，打开购物车所启动的提交订单页 */
	private SubmitOrderActivity settle(MyShopCarActivity car) {
		// Assumes nothing is ticked yet, so this single click ticks every item.
		click(car.findViewById(R.id.img_shopcar_select));
		click(car.findViewById(R.id.layout_pay));
		// The submit screen is built from the intent the cart started, with its claim, total and
		// cached order list.
		return Robolectric.buildActivity(SubmitOrderActivity.class, next(car)).setup().get();
	}

	/** 服务器上用户 1 的一张未付款订单（id 2，蒙顶甘露一件，送到默认地址） */
	private void unpaidOrder() throws Exception {
		// Claim 2 with address 1 makes a delivery order to the default address, with postage
		// added.
		server.store().submitOrder(params("uid", "1", "claim", "2", "address", "1", "tel", "13800000000",
				"orderInfo", "[{gid:'3',number:'1'}]"));
	}

	/**
	 * Turns alternating keys and values into a map; an odd count throws on the last key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}

	/** 等页面的列表有了 rows 行 */
	private static ListView list(Activity activity, int id, int rows) {
		// Waits for exactly rows entries, not at least, so a list that is too long keeps the wait
		// going.
		ListView list = activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** 列表的第 i 行：已排出的行，没有时由适配器给出 */
	private static View row(ListView list, int i) {
		// getChildAt counts laid-out children, which matches position i only while the list starts
		// at its first item.
		View v = list.getChildAt(i);
		// Without a laid-out child, the adapter builds a detached view with no convertView. Its
		// state is read straight from the data.
		return v != null ? v : list.getAdapter().getView(i, null, list);
	}

	/** 列表让适配器重新给出各行 */
	private static void redraw(ListView list) {
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Idling the main looper runs the relayout queued by the notify, so the later reads see
		// the rebuilt rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 一行里嵌套的商品列表所定的高度 */
	private static int height(View row) {
		// Only fits rows with a shopcar_listView; order rows use order_listView and are read
		// directly.
		return row.findViewById(R.id.shopcar_listView).getLayoutParams().height;
	}

	/** 收这个广播的接收器个数 */
	private int listening(String action) {
		// Counts the receivers registered on the app that match the action, to check registering
		// and unregistering.
		return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
	}

	/** 一行里嵌套列表的第 i 行 */
	private static View nested(View row, int listId, int i) {
		// Reads the nested list by id, then row i inside it, with the same child-or-adapter
		// fallback.
		return row((ListView) row.findViewById(listId), i);
	}

	/** 购物车第 shop 家店的第 i 件商品 */
	private static View item(ListView shops, int shop, int i) {
		// Cart rows hold their goods in shopcar_listView.
		return nested(row(shops, shop), R.id.shopcar_listView, i);
	}

	/**
	 * Fills the four address fields in the order the add and edit screens use: name, tel, street
	 * address, area.
	 */
	private static void type(Activity a, String name, String tel, String info, String area) {
		((EditText) a.findViewById(R.id.add_address_name)).setText(name);
		((EditText) a.findViewById(R.id.add_address_tel)).setText(tel);
		((EditText) a.findViewById(R.id.add_address_info)).setText(info);
		((EditText) a.findViewById(R.id.add_address_area)).setText(area);
	}

	/**
	 * Both text overloads assume the view exists and is a TextView; a wrong id fails with an
	 * exception.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
