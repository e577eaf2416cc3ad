/*
 * Base class for the Robolectric tests, run with the TabHosting shadows so tab pages are really
 * created. Before each test it starts and resets TkwServer and takes the application. Helpers open
 * activities with string extras, click, log in, switch connectivity off and on, and read toasts
 * and started intents. Background work is synchronized in two ways: waitFor idles the main looper
 * until a condition holds, and settle waits for the ThreadPoolManager pool to drain before idling.
 * Both fail the test after 10 seconds.
 */
package com.renrorio.tkw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.renrorio.tkw.beans.LoginInfo;
import com.renrorio.tkw.server.TkwServer;
import com.renrorio.tkw.utils.SharePerfenceUtil;
import com.renrorio.tkw.utils.ThreadPoolManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** 各个任务测试的共同部分：后端替代品、等后台线程的结果回到主线程、登录、断网 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHosting.HostTabActivity.class, TabHosting.HostTabHost.class,
		TabHosting.HostTabSpec.class, TabHosting.HostLocalActivityManager.class })
public abstract class AppCase {
	protected TkwServer server;
	protected Application app;
	private NetworkInfo network;

	@Before
	public void startServer() throws Exception {
		server = TkwServer.start();
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** 测试做完自己发出的请求再结束：回答（和回答里再发出的请求，如下单后的支付）不留到下一个测试的主线程 */
	@After
	public void finishRequests() throws Exception {
		settle();
		// The second call covers tasks queued while the first call's main-thread messages were
		// handled; tasks queued after that are not awaited.
		settle();
	}

	/** 让主线程处理到来的消息，直到条件成立（最多 10 秒） */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs every due main-looper message, so the condition sees results that
			// background threads have posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Fails after 10 seconds; the 20 ms sleep between polls gives worker threads time to
			// finish.
			assertTrue("等待超时", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 带字符串 extra（键、值成对）打开一个页面 */
	protected <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(app, type);
		// extras must come in key/value pairs; for example, open(X.class, "id", "7", "name", "A")
		// puts two extras, and an odd count throws on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 点击并处理随之而来的主线程消息 */
	protected static void click(View view) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 以种子里的用户登录（13800000000） */
	protected void login() {
		LoginInfo user = new LoginInfo();
		user.setId("1");
		user.setName("测试用户");
		user.setTel("13800000000");
		SharePerfenceUtil.setUserInfo(app, user);
	}

	/** 断网 */
	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The last non-null network is remembered for online; if offline was never called, online
		// sets null and the device stays disconnected.
		if (cm.getActiveNetworkInfo() != null)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** 网络恢复 */
	protected void online() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/** 等线程池里的请求都做完，再处理它们发回主线程的消息 */
	protected static void settle() throws Exception {
		awaitPool();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等线程池里的请求都做完；其间主线程不处理消息 */
	protected static void awaitPool() throws Exception {
		// Reads the private field "pool" by reflection, so this depends on that field's name and
		// on it being a ThreadPoolExecutor.
		Field field = ThreadPoolManager.class.getDeclaredField("pool");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(ThreadPoolManager.getInstance());
		long end = System.currentTimeMillis() + 10000;
		// The pool counts as done only when no thread is active and the queue is empty; the main
		// looper is not idled here, so posted messages wait.
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** 后端停止应答：之后的请求都失败（下一个测试开始时重新启动） */
	protected static void serverDown() {
		((HttpServer) System.getProperties().remove("tkw.server.running")).stop(0);
	}

	/** 最近一条 Toast 的文字 */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 页面启动的下一个 Activity */
	protected static Intent next(Activity activity) {
		// Each call removes the intent it returns, so the next call gives the following one or
		// null.
		return shadowOf(activity).getNextStartedActivity();
	}
}
