/*
 * Drives HomeActivity and the screens it opens (CityActivity, SearchActivity, MoreActivity) under
 * Robolectric, using the data held in server.store(). It checks the home feed and carousel, the
 * offline panel and the caches, the pop-up ad, city picking, keyword search and the version
 * prompt. Each home screen is built through homeController(), which records its controller so
 * stopHomes can pause and stop it once the test ends. Tests wait on background loads with waitFor
 * before reading adapters, and then check the started screens with next(...) and assertOpened. The
 * helpers row, pick, text, found and enter render adapter rows, click items and press Enter. Each
 * pick and enter finishes with a waitFor whose condition is already true, so the action gets one
 * waitFor pass before the next assertion.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.AdvertisementBean;
import com.renrorio.tkw.beans.City;
import com.renrorio.tkw.db.HomeSqliteHelper;
import com.renrorio.tkw.db.MerchantSqliteHelper;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.view.MyViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 首页标签的各项任务：商家、广告、分类、弹出广告、选城市、搜索、版本检查 */
public class HomeJobsTest extends AppCase {
	/**
	 * Holds every home controller built in a test so stopHomes can reach it. JUnit 4 makes a new
	 * instance for each test method, so the list starts empty each time. A screen built without
	 * homeController is never added and keeps running.
	 */
	private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

	/** 停掉首页的轮播定时器 */
	@After
	public void stopHomes() {
		// Pauses each controller before stopping it, which follows the activity lifecycle order.
		for (ActivityController<HomeActivity> c : homes)
			c.pause().stop();
	}

	@Test
	public void homeFeedShowsMerchantsAdsAndCategoriesAndOpensThem() {
		HomeActivity home = home();
		AdapterView<?> list = home.findViewById(R.id.search_goods_listView);
		AdapterView<?> grid = home.findViewById(R.id.gridview_class);
		ViewGroup dots = home.findViewById(R.id.home_goods_viewGroup);
		// The list adapter, the grid adapter and the carousel dots are only set once the
		// background loads answer, so all three are awaited before anything is counted.
		waitFor(() -> list.getAdapter() != null && grid.getAdapter() != null && dots.getChildCount() > 0);
		// The counts come from the store: 5 merchants, 3 carousel ads (one dot each) and 3
		// classes.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("雅安鱼府", text(row(list, 0), R.id.merchant_name_id));
		assertEquals("0835-2221001", text(row(list, 0), R.id.merchant_tell));
		assertEquals(3, dots.getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.show_img).getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("购物", text(row(grid, 1), R.id.class_name));
		// The home screen does not consume a volume key: dispatchKeyEvent returns false.
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Index 1 is the second merchant, so the details screen must get merchant_id "2".
		pick(list, 1);
		assertOpened(next(home), MerchantDetailsActivity.class, "merchant_id", "2");
		// Grid cell 1 is the class 购物 with id "2", and its name is passed on as the "name" extra.
		pick(grid, 1);
		Intent category = assertOpened(next(home), MerchantActivity.class, "id", "2");
		assertEquals("购物", category.getStringExtra("name"));
		assertEquals(3, ((MyViewPager) home.findViewById(R.id.home_goods_viewpager)).getAdapter().getCount());
		// viewlist holds the carousel pages. Page 0 is a goods ad that opens goods 1 with type
		// "1", and page 1 is a news ad.
		click(home.viewlist.get(0));
		assertEquals("1", assertOpened(next(home), GoodsInfoActivity.class, "goods_id", "1").getStringExtra("type"));
		click(home.viewlist.get(1));
		assertOpened(next(home), InformationInfoActivity.class, "information_id", "1");
		click(home.findViewById(R.id.img_ad1));
		assertOpened(next(home), GoodsInfoActivity.class, "goods_id", "6");
		click(home.findViewById(R.id.img_ad2));
		assertOpened(next(home), InformationInfoActivity.class, "information_id", "4");
	}

	@Test
	public void theCarouselTurnsAlsoWhenTheAdsCameAfterItsFirstTick() throws Exception {
		HomeActivity home;
		// While this thread holds the store's monitor, the home screen is built and 1300 ms pass,
		// which is past the carousel's first 1 s tick.
		synchronized (server.store()) {		// 广告在第一次轮播（1 秒）之后才到
			home = home();
			Thread.sleep(1300);
		}
		MyViewPager pager = home.findViewById(R.id.home_goods_viewpager);
		// The adapter only appears after the lock is released and the ads arrive.
		waitFor(() -> pager.getAdapter() != null);
		// The pager starts on page 0, and the wait for page 1 shows that the timer still turns
		// after a tick that had no ads.
		assertEquals(0, pager.getCurrentItem());
		waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void offlineShowsTheNoNetworkPanelWhoseRetryReloadsThenTheCaches() throws Exception {
		// The same bean is saved twice, so the ad cache starts with 2 rows. The later wait for
		// exactly 3 ads expects the reload to leave only the backend's three ads, not 2 + 3 = 5.
		AdvertisementBean old = new AdvertisementBean();	// 只有广告的缓存，没有商家的
		old.setId("9");
		old.setType("1");
		old.setPath("ad_banner1");
		new HomeSqliteHelper(app).addAd(Arrays.asList(old, old));
		// 一小时前查过版本：一周之内重试也不再提示更新
		server.store().version.put("version", "1.1");
		// 3600 * 1000 ms makes the last version check one hour old, even though the store now
		// reports a newer version "1.1".
		app.getSharedPreferences("tkw_share", Context.MODE_PRIVATE).edit()
				.putLong("version_time", System.currentTimeMillis() - 3600 * 1000).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the live network so it can be restored after offline() with setActiveNetworkInfo.
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		HomeActivity home = home();
		View panel = home.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, panel.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the retry hides the panel at once, before the list arrives.
		click(home.findViewById(R.id.update_data));
		assertEquals(View.GONE, panel.getVisibility());
		AdapterView<?> list = home.findViewById(R.id.search_goods_listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		// Waits until both caches hold the fresh data, because the offline home screen built below
		// reads them.
		waitFor(() -> new MerchantSqliteHelper(app).getMerchantList().size() == 5
				&& new HomeSqliteHelper(app).getAd().size() == 3);
		assertEquals(3, ((MyViewPager) home.findViewById(R.id.home_goods_viewpager)).getAdapter().getCount());
		Thread.sleep(300); // 等取版本的线程（若有）发出消息
		// An always-true wait gives queued messages one pass before checking that no update dialog
		// appeared.
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		offline();
		// This second screen is offline, so its merchants and its 3 dots can only come from the
		// caches filled above. That is why the no-network panel stays hidden.
		HomeActivity cached = home();
		AdapterView<?> cachedList = cached.findViewById(R.id.search_goods_listView);
		assertEquals(View.GONE, cached.findViewById(R.id.show_noNetwork).getVisibility());
		assertEquals("雅安鱼府", text(row(cachedList, 0), R.id.merchant_name_id));
		assertEquals(3, ((ViewGroup) cached.findViewById(R.id.home_goods_viewGroup)).getChildCount());
	}

	@Test
	public void platformAdShowsOpensItsUrlAndCloseHidesItForItsHours() throws Exception {
		HomeActivity home = home();
		View ad = home.findViewById(R.id.home_showad_rlayid);
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		// Tapping the pop-up ad starts ACTION_VIEW on the ad's image URL.
		click(ad);
		Intent open = next(home);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1:18089/tkw/img/ad_popup1.png", open.getDataString());

		// Closing the ad hides it and clears the should-show flag kept in SharePerfenceUtil.
		click(home.findViewById(R.id.home_closead_ivid));
		assertEquals(View.GONE, ad.getVisibility());
		assertFalse(SharePerfenceUtil.getShouldAdShow(app));
		HomeActivity again = home();
		// A new home screen still fetches the single platform ad, but the cleared flag keeps its
		// panel hidden.
		waitFor(() -> again.PlatformAdBeans.size() == 1);
		Thread.sleep(300); // 等取广告的线程发出消息 900
		waitFor(() -> true);
		assertEquals(View.GONE, again.findViewById(R.id.home_showad_rlayid).getVisibility());
	}

	@Test
	public void cityPickedFromThePinyinListShowsOnHome() {
		City located = new City();
		located.setName("雅安");
		// The located city is stored before the home screen is built, and CityActivity later shows
		// it in its title and location row.
		SharePerfenceUtil.setLocationInfo(app, located);
		ActivityController<HomeActivity> controller = homeController();
		HomeActivity home = controller.get();
		click(home.findViewById(R.id.layout_sercher_city));
		// Builds the city screen from the intent the home screen started, so it receives the same
		// extras.
		CityActivity city = Robolectric.buildActivity(CityActivity.class, next(home)).setup().get();
		assertEquals("当前城市-雅安", text(city.getWindow().getDecorView(), R.id.page_title));
		assertEquals("雅安", text(city.getWindow().getDecorView(), R.id.city_location));
		ListView list = city.findViewById(R.id.listView_city);
		waitFor(() -> list.getAdapter() != null);
		// Rows come out in pinyin order of their initials C, L, M, Y, and each row shows its
		// letter.
		String[] names = { "成都", "乐山", "眉山", "雅安" }, letters = { "C", "L", "M", "Y" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(row(list, i), R.id.city_name_tvid));
			assertEquals(letters[i], text(row(list, i), R.id.city_letter_tvid));
		}
		View index = city.findViewById(R.id.rightCharacterListView);
		// A press on the index's bottom pixel (height - 1) falls on the last letter Y, which
		// selects row 3, 雅安.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, index.getHeight() - 1, 0));
		assertEquals(3, list.getSelectedItemPosition());

		// The home screen is paused while the city is picked, then resumed. After resuming, its
		// city label must read 乐山, the name the city screen returned with result code 1.
		controller.pause();
		pick(list, 1);
		assertTrue(city.isFinishing());
		assertEquals(1, shadowOf(city).getResultCode());
		assertEquals("乐山", shadowOf(city).getResultIntent().getStringExtra(app.getString(R.string.city_name)));
		controller.resume();
		assertEquals("乐山", text(home.getWindow().getDecorView(), R.id.sercher_city));
	}

	@Test
	public void citySearchFindsOnlyAnExactName() {
		// Only a name that appears in the list counts as a match. 北京 gives a toast and keeps the
		// result list hidden, while 眉山 shows exactly one row.
		CityActivity city = open(CityActivity.class, app.getString(R.string.city_name), "雅安");
		ListView found = city.findViewById(R.id.listView_search);
		waitFor(() -> ((ListView) city.findViewById(R.id.listView_city)).getAdapter() != null);
		EditText box = city.findViewById(R.id.edittext_main_search_id);
		box.setText("北京");
		enter(box);
		assertEquals("您搜索的城市不在", toast());
		assertEquals(View.GONE, found.getVisibility());

		box.setText("眉山");
		enter(box);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("眉山", ((TextView) row(found, 0)).getText().toString());
		pick(found, 0);
		assertEquals("眉山", shadowOf(city).getResultIntent().getStringExtra(app.getString(R.string.city_name)));
		// Picking a search result also stores it as the chosen target city.
		assertEquals("眉山", SharePerfenceUtil.getChooseTargetCity(app));
	}

	@Test
	public void keywordSearchListsMerchantsGoodsAndNewsAndOpensEach() {
		HomeActivity home = home();
		// The search icon swaps in the second title bar that holds the keyword box.
		click(home.findViewById(R.id.sercher_city_img));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_title2).getVisibility());
		EditText box = home.findViewById(R.id.merchant_search_id2);
		box.setText("雅");
		enter(box);
		Intent intent = assertOpened(next(home), SearchActivity.class, "name", "雅");
		// A keyword search from the home screen always passes type "0".
		assertEquals("0", intent.getStringExtra("type"));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = search.findViewById(R.id.listView_search);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		// found joins the label view and the name view, so each expected value is a kind label, ":
		// ", then the name.
		String[] kinds = { app.getString(R.string.merchant_title), app.getString(R.string.goods_title),
				app.getString(R.string.search_info_title) };
		// Rows 0, 1 and 4 are a merchant, a goods and a news hit for 雅. Rows 2 and 3 are not
		// checked.
		assertEquals(kinds[0] + ": 雅安鱼府", found(list, 0));
		assertEquals(kinds[1] + ": 砂锅雅鱼", found(list, 1));
		assertEquals(kinds[2] + ": 雅安旅游新规划发布", found(list, 4));
		pick(list, 0);
		// From search results, a merchant opens MerchantInfoActivity, whereas the home feed opens
		// MerchantDetailsActivity.
		assertOpened(next(search), MerchantInfoActivity.class, "merchant_id", "1");
		pick(list, 1);
		assertEquals("1", assertOpened(next(search), GoodsInfoActivity.class, "goods_id", "1").getStringExtra("type"));
		pick(list, 4);
		assertOpened(next(search), InformationInfoActivity.class, "information_id", "1");
	}

	@Test
	public void aKeywordWithNoHitsShowsTheNoDataPanel() {
		SearchActivity search = open(SearchActivity.class, "name", "无此物", "type", "0");
		waitFor(() -> search.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE);
		// With no hits, the no-data panel shows and the result list never gets an adapter.
		assertNull(((ListView) search.findViewById(R.id.listView_search)).getAdapter());
	}

	@Test
	public void emptyKeywordIsRefused() {
		HomeActivity home = home();
		// Enter on the empty box gives a toast and starts nothing.
		enter(home.findViewById(R.id.merchant_search_id2));
		assertEquals("搜索内容不能为空", toast());
		assertNull(next(home));
	}

	@Test
	public void sameVersionSaysSo() {
		home();
		// A version time above 0 shows the home screen's check has run. The store's version equals
		// the app's, so no dialog appears.
		waitFor(() -> SharePerfenceUtil.getVersionTime(app) > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MoreActivity more = open(MoreActivity.class);
		// MoreActivity loads its own versionBean, and its version row only answers after that.
		waitFor(() -> more.versionBean != null);
		click(more.findViewById(R.id.layout_more_banben));
		assertEquals(app.getString(R.string.version_noupdate), toast());
	}

	@Test
	public void newerVersionPromptsAndDownloadsTheServersFile() throws Exception {
		// A newer version with an intro and a file name makes the home screen prompt with the
		// intro as the message.
		server.store().version.put("version", "1.1").put("intro", "修复了若干问题").put("file", "tkw-1.1.apk");
		HomeActivity home = home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// The download runs in the background, so the test waits for the install intent.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = next(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded APK must hold exactly the bytes the backend serves for tkw-1.1.apk.
		assertEquals("tkw update package: tkw-1.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		MoreActivity more = open(MoreActivity.class);
		waitFor(() -> more.versionBean != null);
		click(more.findViewById(R.id.layout_more_banben));
		assertEquals("修复了若干问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private ActivityController<HomeActivity> homeController() {
		// setup() takes the activity through create, start and resume. The controller is recorded
		// so stopHomes can end it.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		homes.add(c);
		return c;
	}

	private HomeActivity home() {
		return homeController().get();
	}

	/**
	 * Checks the target class and one string extra, and returns the intent so callers can check
	 * more extras.
	 */
	private static Intent assertOpened(Intent intent, Class<?> screen, String key, String value) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
		return intent;
	}

	private static View row(AdapterView<?> list, int i) {
		// Builds a new row view with no view to reuse, so the result does not depend on what the
		// list has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static void pick(AdapterView<?> list, int i) {
		// Passes i as both the position and the id.
		list.performItemClick(row(list, i), i, i);
		waitFor(() -> true);
	}

	/** 搜索结果一行的“类别: 名称” */
	private static String found(AdapterView<?> list, int i) {
		return text(row(list, i), R.id.search_content_tip) + text(row(list, i), R.id.search_content);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 在输入框里按回车（按下、抬起） */
	private static void enter(View box) {
		// Sends a down and an up event for Enter, as a keyboard would.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> true);
	}
}
