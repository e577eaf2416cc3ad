/*
 * Drives the news screens under Robolectric against server.store().news: the InformationActivity
 * list with its class tabs, pull-to-refresh and load-more footer; the InformationInfoActivity
 * article with its image pager, dots and favourite star; and SharePopWindow. The helpers rows,
 * row, title and footer allow for XListView's header at adapter position 0 and its footer at the
 * last position. drag sends a five-event touch sequence, and cachedTitles reads
 * information_list.db directly to see what was cached but not shown. addNews appends records whose
 * ids follow the list size, so each new id is size + 1.
 */
package com.renrorio.tkw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.constant.Constant;
import com.renrorio.tkw.view.MyViewPager;
import com.renrorio.tkw.view.SharePopWindow;
import com.renrorio.tkw.widget.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** 资讯：列表、详情、收藏、分享 */
public class InformationJobsTest extends AppCase {

	@Test
	public void newsListShowsEachClassRefreshesLoadsMoreAndOpensAnArticle() throws Exception {
		InformationActivity news = open(InformationActivity.class);
		XListView list = news.findViewById(R.id.dynamic_listView);
		// The default class lists 3 articles.
		waitFor(() -> rows(list) == 3);
		assertEquals("雅安旅游新规划发布", title(list, 0));
		assertEquals("2024-06-01", ((TextView) row(list, 0).findViewById(R.id.information_time_yes)).getText());

		// Adds ten 管理 articles dated 1 to 10 January. Together with the two 管理 articles already in
		// the store, that makes 12: a first page of 10 and a second page of 2.
		for (int i = 1; i <= 10; i++)
			addNews("管理", "管理" + i, String.format("2024-01-%02d 10:00:00", i));
		click(news.findViewById(R.id.study_guanli));
		assertTrue(news.findViewById(R.id.study_guanli).isSelected());
		assertFalse(news.findViewById(R.id.study_zanlue).isSelected());
		waitFor(() -> rows(list) == 10);
		assertEquals("小店经营的五个要点", title(list, 0));

		// 点底部的“加载更多”：第二页接在后面；再点就没有了
		click(footer(list));
		waitFor(() -> rows(list) == 12);
		// The second page holds the two oldest articles, so the last of the 12 rows is 管理1.
		assertEquals("管理1", title(list, 11));
		click(footer(list));
		// A third footer click finds no more articles and gives a toast.
		waitFor(() -> app.getString(R.string.goods_not_more_data).equals(toast()));

		// 下拉刷新：重新取第一页
		addNews("管理", "管理最新", "2024-07-01 10:00:00");
		// addNews numbers the new article with the list size, so after the add its id equals the
		// size.
		String newest = String.valueOf(server.store().news.size());
		// Dragging 60 px down from the top refreshes, and the refresh reloads page 1 with 管理最新
		// first.
		drag(list, 60);
		waitFor(() -> rows(list) == 10 && "管理最新".equals(title(list, 0)));

		// Adapter position 1 is the first data row because position 0 is the header.
		list.performItemClick(row(list, 0), 1, 0);
		Intent next = next(news);
		assertEquals(InformationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newest, next.getStringExtra("information_id"));
	}

	@Test
	public void offlineShowsTheNoNetworkPanelAndALoadMoreBeforeAnyListOnlyFillsTheCache() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		InformationInfoActivity info = open(InformationInfoActivity.class, "information_id", "1");
		assertEquals(View.VISIBLE, info.findViewById(R.id.show_noNetwork).getVisibility());
		// The article screen starts offline with the no-network panel, and its favourite star is
		// disabled.
		assertFalse(info.findViewById(R.id.search_img_id).isEnabled());

		// 新进程里还没有列表（列表的适配器是静态的，别的测试会留下它）
		Field adapter = InformationActivity.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		adapter.set(null, null);
		InformationActivity news = open(InformationActivity.class);
		XListView list = news.findViewById(R.id.dynamic_listView);
		View panel = news.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// While offline, a class tab only toasts and the retry leaves the panel up.
		click(news.findViewById(R.id.study_guanli));
		assertEquals(app.getString(R.string.net_work_not_use), toast());
		click(news.findViewById(R.id.update_data));
		assertEquals(View.VISIBLE, panel.getVisibility());

		// 网络恢复后先在空列表上往上拉：取来的这一页只写进缓存，不显示
		for (int i = 1; i <= 9; i++)
			addNews("管理", "旧闻" + i, "2024-01-0" + i + " 10:00:00");
		shadowOf(cm).setActiveNetworkInfo(network);
		// Dragging 40 px up on the empty list loads more.
		drag(list, -40);
		waitFor(() -> !cachedTitles().isEmpty());
		assertEquals("[旧闻1]", cachedTitles().toString());
		// The list stays empty although the cache now has a row.
		assertEquals(0, rows(list));

		click(news.findViewById(R.id.update_data));
		// The retry shows a first page of 10 from class 管理.
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, panel.getVisibility());
		click(footer(list));	// 重新加载后从第二页接着取
		waitFor(() -> rows(list) == 11);
	}

	/**
	 * The class tab is clicked while offline, yet the refresh afterwards loads 管理 (2 rows), not
	 * the 3 rows of the class shown first.
	 */
	@Test
	public void retryAndRefreshAfterAnOfflineStartKeepTheSelectedClass() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		InformationActivity news = open(InformationActivity.class);
		XListView list = news.findViewById(R.id.dynamic_listView);
		shadowOf(cm).setActiveNetworkInfo(network);
		click(news.findViewById(R.id.update_data));
		waitFor(() -> rows(list) > 0);
		assertEquals(3, rows(list)); // 战略

		offline();
		click(news.findViewById(R.id.study_guanli));
		shadowOf(cm).setActiveNetworkInfo(network);
		drag(list, 60);
		waitFor(() -> rows(list) != 3);
		assertEquals(2, rows(list)); // 管理
	}

	@Test
	public void articleShowsTitleTimeTextAndItsImagesWithDots() throws Exception {
		// A second image on article 1 gives the pager two pages and two dots.
		server.store().news.get(0).getJSONArray("images").put("n1_2");
		InformationInfoActivity info = openArticle();
		assertEquals(app.getString(R.string.information_info_title), text(info, R.id.page_title));
		assertEquals("雅安旅游新规划发布", text(info, R.id.information_info_name));
		assertEquals("2024-06-01", text(info, R.id.information_info_attribute));
		// The article text is shown with a four-space indent.
		assertEquals("    全市将建设十条精品旅游线路。", text(info, R.id.information_info_content));

		MyViewPager pager = info.findViewById(R.id.information_viewpager);
		ViewGroup dots = info.findViewById(R.id.information_viewGroup);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.img_point_yes, image(dots.getChildAt(0)));
		// Turning to page 1 moves the selected dot from the first dot to the second.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.img_point_no, image(dots.getChildAt(0)));
		assertEquals(R.drawable.img_point_yes, image(dots.getChildAt(1)));
		// 图片从服务器取来，换掉占位图
		waitFor(() -> image(pager.getChildAt(0)) != R.drawable.nopicture
				&& image(pager.getChildAt(1)) != R.drawable.nopicture);
	}

	@Test
	public void favouriteAnArticleThenRemoveIt() throws Exception {
		login();
		InformationInfoActivity info = openArticle();
		ImageView star = info.findViewById(R.id.search_img_id);
		assertEquals(R.drawable.star1_shopinfo, image(star));

		click(star);
		waitFor(() -> app.getString(R.string.collect_successd).equals(toast()));
		assertEquals(R.drawable.star2_shopinfo, image(star));
		JSONObject saved = server.store().favourites.get(0);
		// The saved favourite is joined as uid/type/type_id, giving 1/3/1 for user 1 and article
		// 1.
		assertEquals("1/3/1", saved.getString("uid") + "/" + saved.getString("type") + "/" + saved.getString("type_id"));

		click(star);
		waitFor(() -> app.getString(R.string.delcollect_successd).equals(toast()));
		assertEquals(R.drawable.star1_shopinfo, image(star));
		// A second click removes the favourite from the store and turns the star off again.
		assertTrue(server.store().favourites.isEmpty());
	}

	@Test
	public void favouriteWhenLoggedOutAsksToLogIn() throws Exception {
		InformationInfoActivity info = openArticle();
		click(info.findViewById(R.id.search_img_id));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，现在去登录吗？", shadowOf(dialog).getMessage());
		// Confirming the login prompt opens LoginActivity and saves nothing.
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(LoginActivity.class.getName(), next(info).getComponent().getClassName());
		assertTrue(server.store().favourites.isEmpty());
	}

	@Test
	public void shareHandsTheArticleToTheChosenNetworkAndCancelCloses() throws Exception {
		InformationInfoActivity info = openArticle();
		// The share text is set from the store, and the shared content must carry it unchanged.
		Constant.SHOW_CONTENT = server.store().share.getString("content");
		String title = text(info, R.id.information_info_name), link = "http://127.0.0.1:18089/tkw/download/tkw-1.1.apk";
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// A one-element array lets the lambda record the callback's flag.
		boolean[] done = { false };
		SharePopWindow pop = new SharePopWindow(info, picture, title, link, isDone -> done[0] = isDone);
		pop.showAtLocation(info.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Choosing the Sina item closes the window and hands the title, text, link and bitmap to
		// FrontiaSocialShare. The bitmap is also written to a non-empty file.
		click(pop.getContentView().findViewById(R.id.llay_sina_id));
		assertFalse(pop.isShowing());
		FrontiaSocialShareContent sent = FrontiaSocialShare.getLastContent();
		assertEquals(MediaType.SINAWEIBO.toString(), FrontiaSocialShare.getLastMediaType());
		assertEquals("雅安旅游新规划发布", sent.getTitle());
		assertEquals(server.store().share.getString("content"), sent.getContent());
		assertEquals(link, sent.getLinkUrl());
		assertSame(picture, sent.getImageData());
		assertTrue(new File(sent.getImageUri().getPath()).length() > 0);
		// The callback reports success later, and only then does the toast appear.
		waitFor(() -> done[0]);
		assertEquals("分享成功", toast());

		done[0] = false;
		SharePopWindow again = new SharePopWindow(info, picture, title, link, isDone -> done[0] = isDone);
		again.showAtLocation(info.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(again.isShowing());
		// Cancel closes the window without sharing: the last content stays the same and the
		// callback is not called with true.
		click(again.getContentView().findViewById(R.id.btn_share_cancel_id));
		assertFalse(again.isShowing());
		assertSame(sent, FrontiaSocialShare.getLastContent());
		assertFalse(done[0]);
	}

	/** 打开资讯 1 的详情并等它显示出来 */
	private InformationInfoActivity openArticle() {
		InformationInfoActivity info = open(InformationInfoActivity.class, "information_id", "1");
		MyViewPager pager = info.findViewById(R.id.information_viewpager);
		// The adapter and the title are filled by the load, so both are awaited.
		waitFor(() -> pager.getAdapter() != null && text(info, R.id.information_info_name).length() > 0);
		return info;
	}

	/** 在后端加一条资讯 */
	private void addNews(String cls, String title, String time) throws Exception {
		List<JSONObject> news = server.store().news;
		// The id is the next list size, the class and title are given, and the content repeats the
		// title.
		news.add(new JSONObject().put("id", String.valueOf(news.size() + 1)).put("class", cls).put("title", title)
				.put("content", title).put("time", time).put("new", "2").put("path", "n2").put("images", new JSONArray()));
	}

	/** 缓存（information_list.db）里的标题 */
	private List<String> cachedTitles() {
		List<String> titles = new ArrayList<String>();
		File file = app.getDatabasePath("information_list.db");
		// Returns an empty list while the database file does not exist yet, instead of creating
		// it. The file is opened read-only.
		if (file.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery("select title from information_list", null);
			while (c.moveToNext())
				titles.add(c.getString(0));
			c.close();
			db.close();
		}
		return titles;
	}

	/** 资讯行数（不算头部和底部） */
	private static int rows(XListView list) {
		// Returns 0 before the list has an adapter. Otherwise it subtracts 2 for the header and
		// footer, so an adapter count of 12 means 10 articles.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static View row(XListView list, int i) {
		// Adds 1 to skip the header at position 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** 第 i 行显示的标题（新资讯和普通资讯用不同的布局） */
	private static String title(XListView list, int i) {
		View row = row(list, i);
		// New articles fill the _yes views and others the _no views, so the visible new_yes marker
		// decides which title view is read.
		boolean isNew = row.findViewById(R.id.new_yes).getVisibility() == View.VISIBLE;
		return ((TextView) row.findViewById(isNew ? R.id.information_name_yes : R.id.information_name_no)).getText()
				.toString();
	}

	/** 列表底部的“加载更多” */
	private static View footer(XListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the last adapter position, and its first child is the view that takes the
		// click.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	/** 手指在列表上拖动（dy 为正往下拉，为负往上拉）再松开 */
	private static void drag(XListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, 200 + Math.min(i, 3) * dy, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int image(View view) {
		// Returns the drawable resource the image was created from.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}
}
