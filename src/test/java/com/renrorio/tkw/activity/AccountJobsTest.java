/*
 * Drives the account screens reached from the More tab under Robolectric, mostly through AppCase
 * helpers that open screens, click views, wait for replies and read the latest toast or started
 * intent. The follow helper chains screens the way a user would: it clicks a view, checks which
 * activity the click started and builds that activity from the same intent, so a test can walk
 * from More to Login or About. Results are checked in saved preferences, in the push state and in
 * the records the test server keeps in its store. Tests that need a signed-in user call login()
 * first, and the rest start logged out.
 */
package com.renrorio.tkw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.LoginInfo;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.utils.SharePerfenceUtil;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;

/** “更多”标签与帐号相关的任务：推送、缓存、关于我们、留言、登录、注册、我的、收藏、引导页、网页、退出 */
public class AccountJobsTest extends AppCase {

	@Test
	public void pushSwitchShowsSavedStateAndStopsOrResumesPush() {
		// Saving false first fixes the starting state, so the first click must turn push on and
		// the second must turn it off again, each time checked both in the saved flag and in
		// JPush's stopped state.
		SharePerfenceUtil.savePushState(app, false);
		CompoundButton push = open(MoreActivity.class).findViewById(R.id.set_push);
		assertFalse(push.isChecked());
		push.performClick();
		assertTrue(SharePerfenceUtil.getPushState(app));
		assertFalse(JPushInterface.isPushStopped(app));
		push.performClick();
		assertFalse(SharePerfenceUtil.getPushState(app));
		assertTrue(JPushInterface.isPushStopped(app));
	}

	@Test
	public void cacheSizeShowsAndClearingEmptiesTheCaches() throws Exception {
		// Two 256 KB files, one in the app cache directory and one under the image cache path, add
		// up to the size expected below: 256 + 256 = 512 KB, shown as 0.5MB.
		File cache = file(app.getCacheDir(), 256);
		File img = file(new File(Constant.IMG_CACHE_PATH), 256);
		// The files are written before the screen opens and the label is read with no further
		// step, so the size must already be shown once the screen is up.
		MoreActivity more = open(MoreActivity.class);
		TextView size = more.findViewById(R.id.showdata);
		assertEquals("0.5MB", size.getText().toString());
		click(more.findViewById(R.id.layout_more_showdata));
		assertEquals("已为您清除缓存0.5MB", toast());
		assertFalse(cache.exists() || img.exists());
		assertEquals("0.0MB", size.getText().toString());
		// A second clear, with nothing left to remove, must give the nothing-to-clear toast rather
		// than another size.
		click(more.findViewById(R.id.layout_more_showdata));
		assertEquals("暂无需要清除的缓存", toast());
	}

	@Test
	public void aboutUsShowsTheServerRecordAndOpensDialerAndMail() throws Exception {
		AboatWeActivity about = follow(open(MoreActivity.class), R.id.layout_more_aboat, AboatWeActivity.class);
		// The expected texts come from the server store's regarding record, so the test does not
		// repeat the contact data itself.
		JSONObject r = server.store().regarding;
		TextView tel = about.findViewById(R.id.contact_tel);
		// The phone text is filled only after the server replies, so the test waits on it; the
		// other fields are then read without waiting, relying on them being set by the same reply.
		waitFor(() -> tel.length() > 0);
		assertEquals(r.getString("tel"), tel.getText().toString());
		assertEquals(r.getString("contact"), text(about, R.id.contact_user));
		assertEquals(r.getString("email"), text(about, R.id.contact_email));
		// The content is expected with four leading spaces in front of the stored text.
		assertEquals("    " + r.getString("content"), text(about, R.id.aboat_content));
		ImageView img = about.findViewById(R.id.aboat_we_img);
		// The image arrives separately from the text, so it gets its own wait.
		waitFor(() -> img.getDrawable() != null);
		click(about.findViewById(R.id.layout_contact_tel));
		Intent dial = next(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + r.getString("tel"), dial.getDataString());
		click(about.findViewById(R.id.layout_contact_email));
		Intent mail = next(about);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + r.getString("email"), mail.getDataString());
	}

	@Test
	public void feedbackReachesTheServerForTheUserAndClosesTheScreen() throws Exception {
		// login() makes the feedback carry uid 1, which is checked on the stored record below.
		login();
		LeaveMessageActivity leave = follow(open(MoreActivity.class), R.id.layout_more_leave_message,
				LeaveMessageActivity.class);
		type(leave, R.id.editText_write_comment, "希望多些商家");
		click(leave.findViewById(R.id.commit_message));
		waitFor(leave::isFinishing);
		assertEquals(app.getString(R.string.commit_success), toast());
		// Taking the newest feedback keeps the check independent of any entries the store already
		// held.
		JSONObject stored = server.store().feedbacks.get(server.store().feedbacks.size() - 1);
		assertEquals("1", stored.getString("uid"));
		assertEquals("希望多些商家", stored.getString("content"));
	}

	@Test
	public void loginChecksThePasswordOnTheServerAndSavesTheUser() {
		// Logged out, the user row on More leads to LoginActivity; the hub test below expects
		// MyActivity from the same row once logged in.
		LoginActivity login = follow(open(MoreActivity.class), R.id.layout_more_set_user, LoginActivity.class);
		type(login, R.id.user_name_edit, "13800000000");
		type(login, R.id.user_pass_edit, "123456");
		click(login.findViewById(R.id.login_button_id));
		waitFor(login::isFinishing);
		assertEquals(app.getString(R.string.login_succeed), toast());
		// The saved user must match the server's record for this phone, whose id is 1.
		LoginInfo user = SharePerfenceUtil.getUserInfo(app);
		assertEquals("1", user.getId());
		assertEquals("测试用户", user.getName());
		assertEquals("13800000000", user.getTel());
	}

	@Test
	public void thirdPartyLoginSavesTheUserOfTheChosenNetwork() {
		// buttons[i] pairs with networks[i]: the Sina button expects account id sinaweibo_user and
		// the QQ button qzone_user, and each pass opens a fresh login screen.
		int[] buttons = { R.id.sina_login_user, R.id.qq_login_user };
		String[] networks = { "sinaweibo", "qzone" };
		for (int i = 0; i < buttons.length; i++) {
			LoginActivity login = open(LoginActivity.class);
			click(login.findViewById(buttons[i]));
			waitFor(login::isFinishing);
			assertEquals(networks[i] + "_user", Frontia.getCurrentAccount().getId());
			assertEquals(networks[i] + "_user", SharePerfenceUtil.getUserInfo(app).getId());
			assertEquals(networks[i] + "用户", SharePerfenceUtil.getUserInfo(app).getName());
		}
	}

	@Test
	public void registerRequestsAndChecksTheSmsCodeThenRegistersTheUser() throws Exception {
		RegisterActivity register = follow(open(LoginActivity.class), R.id.register_word, RegisterActivity.class);
		type(register, R.id.user_name_edit, "13900000001");
		click(register.findViewById(R.id.get_code_btnid));
		// Waiting for the tip toast means the server has handled the code request before sentCode
		// reads the code it sent to this number.
		waitFor(() -> app.getString(R.string.register_tip).equals(toast()));
		type(register, R.id.code_edit, server.sentCode("13900000001"));
		click(register.findViewById(R.id.next_btn));
		waitFor(() -> app.getString(R.string.check_succeed).equals(toast()));
		// A correct code starts RegisterDetailActivity with the phone in the tel extra; the test
		// builds that screen itself from the intent.
		Intent intent = next(register);
		assertEquals(RegisterDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13900000001", intent.getStringExtra("tel"));
		RegisterDetailActivity detail = Robolectric.buildActivity(RegisterDetailActivity.class, intent).setup().get();
		type(detail, R.id.register_user_name, "新用户");
		type(detail, R.id.register_edit_pwd, "abc123");
		type(detail, R.id.register_reedit_pwd, "abc123");
		click(detail.findViewById(R.id.register_button_commit_id));
		waitFor(detail::isFinishing);
		assertEquals(app.getString(R.string.register_succeed), toast());
		// Result code 200 is what the register screen is handed further down, and passing it back
		// must finish that screen as well.
		assertEquals(200, shadowOf(detail).getResultCode());
		JSONObject user = server.store().users.get(server.store().users.size() - 1);
		assertEquals("新用户", user.getString("name"));
		assertEquals("13900000001", user.getString("tel"));
		assertEquals("abc123", user.getString("pwd"));
		shadowOf(register).receiveResult(intent, 200, null);
		assertTrue(register.isFinishing());
		// 再核对一次却没有回答：不能拿上次的“成功”去注册
		serverDown();
		click(register.findViewById(R.id.next_btn));
		settle();
		assertNull(next(register));
	}

	@Test
	public void emptyFieldsAreRefusedWithTheCodesToasts() {
		// Each empty field is refused with its own toast, and the final asserts show that no
		// feedback reached the store and none of the four screens closed.
		LeaveMessageActivity leave = open(LeaveMessageActivity.class);
		click(leave.findViewById(R.id.commit_message));
		assertEquals(app.getString(R.string.leave_msg_first), toast());
		LoginActivity login = open(LoginActivity.class);
		click(login.findViewById(R.id.login_button_id));
		assertEquals(app.getString(R.string.username_not_null), toast());
		RegisterActivity register = open(RegisterActivity.class);
		click(register.findViewById(R.id.get_code_btnid));
		assertEquals(app.getString(R.string.tel_not_null), toast());
		// The phone is filled so the check gets past that field and stops at the empty code.
		type(register, R.id.user_name_edit, "13900000001");
		click(register.findViewById(R.id.next_btn));
		assertEquals(app.getString(R.string.code_not_null), toast());
		RegisterDetailActivity detail = open(RegisterDetailActivity.class, "tel", "13900000001");
		click(detail.findViewById(R.id.register_button_commit_id));
		assertEquals(app.getString(R.string.username_not_null), toast());
		type(detail, R.id.register_user_name, "新用户");
		click(detail.findViewById(R.id.register_button_commit_id));
		assertEquals(app.getString(R.string.userpwd_not_null), toast());
		assertEquals(0, server.store().feedbacks.size());
		assertFalse(leave.isFinishing() || login.isFinishing() || register.isFinishing() || detail.isFinishing());
	}

	@Test
	public void serverRefusesWrongPasswordWrongCodeAndTakenName() {
		// Wrong password, wrong code and a taken name are each refused by the server's answer, so
		// every step waits on its toast.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.user_name_edit, "13800000000");
		type(login, R.id.user_pass_edit, "wrong1");
		click(login.findViewById(R.id.login_button_id));
		waitFor(() -> app.getString(R.string.login_fial).equals(toast()));
		assertFalse(login.isFinishing());
		// A failed login must leave no saved user id.
		assertNull(SharePerfenceUtil.getUserInfo(app).getId());

		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.user_name_edit, "13900000001");
		// This code was never sent to this number, so the server must reject it.
		type(register, R.id.code_edit, "000000");
		click(register.findViewById(R.id.next_btn));
		waitFor(() -> app.getString(R.string.code_is_wrong).equals(toast()));
		assertNull(next(register));

		RegisterDetailActivity detail = open(RegisterDetailActivity.class, "tel", "13900000001");
		// The name is the one the store's existing user already has, so after the refusal the
		// store must still hold that single user.
		type(detail, R.id.register_user_name, "测试用户");
		type(detail, R.id.register_edit_pwd, "abc123");
		type(detail, R.id.register_reedit_pwd, "abc123");
		click(detail.findViewById(R.id.register_button_commit_id));
		waitFor(() -> app.getString(R.string.username_is_uesd).equals(toast()));
		assertFalse(detail.isFinishing());
		assertEquals(1, server.store().users.size());
	}

	@Test
	public void accountHubOpensFavouritesCartAndOrdersAndLogsOut() {
		login();
		MyActivity my = follow(open(MoreActivity.class), R.id.layout_more_set_user, MyActivity.class);
		assertEquals("测试用户", text(my, R.id.page_title));
		assertEquals(app.getString(R.string.cancel_login), text(my, R.id.user_state));
		click(my.findViewById(R.id.layout_goods_collect));
		Intent collect = next(my);
		assertEquals(CollectListActivity.class.getName(), collect.getComponent().getClassName());
		// Type 2 with the goods title selects the goods favourites; the favourites test below
		// opens CollectListActivity the same way.
		assertEquals("2", collect.getStringExtra("type"));
		assertEquals(app.getString(R.string.my_collect_goods), collect.getStringExtra("title"));
		click(my.findViewById(R.id.layout_my_shopcar));
		assertEquals(MyShopCarActivity.class.getName(), next(my).getComponent().getClassName());
		click(my.findViewById(R.id.layout_my_order));
		assertEquals(MyOrderActivity.class.getName(), next(my).getComponent().getClassName());
		// The logout button finishes the hub, opens LoginActivity and clears the saved user name.
		click(my.findViewById(R.id.user_state));
		assertEquals(LoginActivity.class.getName(), next(my).getComponent().getClassName());
		assertTrue(my.isFinishing());
		assertNull(SharePerfenceUtil.getUserInfo(app).getName());
	}

	@Test
	public void favouritesListShowsGoodsMerchantsAndNewsByType() throws Exception {
		login();
		// Each entry is type,type_id: type 2 with id 1, type 1 with id 2 and type 3 with id 1,
		// matching the goods, merchant and news tabs checked below.
		for (String f : new String[] { "2,1", "1,2", "3,1" }) {
			server.store().favourites.add(new JSONObject().put("uid", "1").put("type", f.split(",")[0])
					.put("type_id", f.split(",")[1]));
		}
		// The controller is kept so the screen can be paused and resumed at the end.
		ActivityController<CollectListActivity> controller = Robolectric.buildActivity(CollectListActivity.class,
				new Intent(app, CollectListActivity.class).putExtra("type", "2")
						.putExtra("title", app.getString(R.string.my_collect_goods))).setup();
		CollectListActivity collect = controller.get();
		ListView list = collect.findViewById(R.id.listView_collect);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("砂锅雅鱼", pick(list, R.id.goods_item_name));
		Intent goods = next(collect);
		assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goods_id"));
		assertEquals("1", goods.getStringExtra("type"));
		// Switching tabs reloads the list so it holds only the favourite of that tab.
		click(collect.findViewById(R.id.collect_merchant));
		assertEquals("蒙顶山茶庄", pick(list, R.id.merchant_name_id));
		Intent merchant = next(collect);
		assertEquals(MerchantDetailsActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("2", merchant.getStringExtra("merchant_id"));
		click(collect.findViewById(R.id.collect_info));
		assertEquals("雅安旅游新规划发布", pick(list, R.id.information_name_no));
		Intent news = next(collect);
		assertEquals(InformationInfoActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("1", news.getStringExtra("information_id"));

		// 回到本页时收藏已全部取消：旧的行不再留在列表里
		server.store().favourites.clear();
		// Pausing and resuming brings the screen back to the front, which the test expects to
		// reload the now empty favourites and show the no-data panel.
		controller.pause().resume();
		waitFor(() -> collect.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE);
		// Either no adapter or an empty one is accepted, but no row left from the earlier load.
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
	}

	@Test
	public void guidePagesShowTwoImagesAndJumpToTheTabs() {
		AdActivity ad = open(AdActivity.class);
		ViewPager pager = ad.findViewById(R.id.ad_viewpager_id);
		assertEquals(2, pager.getAdapter().getCount());
		// A swipe on the first of the two pages only turns the page, so no intent is started yet.
		swipeLeft(pager);
		assertNull(next(ad));
		// On the last page its dot must use point3_img, and a further swipe past the end opens
		// MainActivity.
		pager.setCurrentItem(1);
		ImageView dot = (ImageView) ((ViewGroup) ad.findViewById(R.id.viewGroup)).getChildAt(1);
		assertEquals(R.drawable.point3_img, shadowOf(dot.getDrawable()).getCreatedFromResId());
		swipeLeft(pager);
		assertEquals(MainActivity.class.getName(), next(ad).getComponent().getClassName());
		click(ad.findViewById(R.id.imageView_jump));
		assertEquals(MainActivity.class.getName(), next(ad).getComponent().getClassName());
	}

	@Test
	public void webPageLoadsTheAdUrlAndKeepsLinksInside() {
		String url = "http://127.0.0.1:18089/tkw/img/ad.png";
		AdWebViewActivity page = open(AdWebViewActivity.class, "adurl", url);
		WebView web = page.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Returning true means the client handles the link itself, and the same WebView must have
		// loaded it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?next"));
		assertEquals(url + "?next", shadowOf(web).getLastLoadedUrl());
		click(page.findViewById(R.id.back_img_id));
		assertTrue(page.isFinishing());
	}

	@Test
	public void backTwiceOnATabExitsTheApp() {
		// Built directly so the tab host and its local activity manager exist; tab 4 is the one
		// whose activity is registered as more_tab.
		MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(shell.getTabHost().getTabWidget().getChildTabViewAt(4));
		Activity more = shell.getLocalActivityManager().getActivity("more_tab");
		Activity about = follow(more, R.id.layout_more_aboat, AboatWeActivity.class);
		// A chosen city is stored first so the test can see the exit clear it.
		SharePerfenceUtil.setChooseTargetCity(app, "雅安");
		// The first back only shows the exit toast; the second must finish More and the About
		// screen started from it.
		back(more);
		assertEquals(app.getString(R.string.exit_back), toast());
		assertFalse(more.isFinishing() || about.isFinishing());
		back(more);
		assertTrue(more.isFinishing() && about.isFinishing());
		assertNull(SharePerfenceUtil.getChooseTargetCity(app));
	}

	/** 点击页面上的一项，建起它启动的页面 */
	private static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
		click(from.findViewById(id));
		Intent intent = next(from);
		// Failing here gives a clear message when the click started nothing, before getComponent
		// is called on a null intent.
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 在目录里放一个 kb 千字节的文件 */
	private static File file(File dir, int kb) throws Exception {
		// mkdirs creates the directory when missing, and the fixed file name means a second call
		// on the same directory resizes the same file.
		dir.mkdirs();
		File file = new File(dir, "cached.tmp");
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		// setLength gives the file exactly kb * 1024 bytes without writing its contents, e.g. 256
		// gives 262144.
		f.setLength(kb * 1024);
		f.close();
		return file;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 列表只有一行：返回它的文字，并点它 */
	private static String pick(ListView list, int id) {
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView builds a fresh row; the item click goes to the list's listener with
		// position 0 and id 0, and the text is read from that same row.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at x=300, a move to 200 and up at 100 on one y make a 200 px drag to the left
		// within 20 ms, which the pager reads as a swipe to the next page.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static void back(Activity activity) {
		// Only the key-down event is sent, and the exit test counts each call as one press of
		// back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
