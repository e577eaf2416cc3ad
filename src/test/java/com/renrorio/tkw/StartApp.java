/*
 * Runs the app from the launcher activity declared in the manifest, supplies a GPS fix and a
 * geocoder answer, and waits until the splash screen starts MainActivity. It then builds that
 * shell and waits until the home tab's merchant list and class grid both have adapters. Finally it
 * prints the app name, the launch path, the tab labels, the city text and the visible text of
 * every class cell and merchant row, and asserts 5 tabs and 5 merchant rows.
 */
package com.renrorio.tkw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renrorio.tkw.activity.MainActivity;
import com.renrorio.tkw.application.StsApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Locale;

/**
 * 启动程序（README 的启动命令运行它）：起后端替代品，打开清单里的启动页，
 * 等它转到五个标签页的主界面和首页的数据，再把屏幕上显示的内容打印出来。
 */
public class StartApp extends AppCase {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// 设备的一次 GPS 定位（雅安），地理编码答出所在城市
		Address address = new Address(Locale.CHINA);
		address.setLocality("雅安市");
		// The geocoder held by the application's mBMapMan is shadowed so that it answers with a
		// locality of 雅安市.
		shadowOf(((StsApplication) app).mBMapMan.getGeocoder()).setFromLocation(Arrays.asList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.9868);
		fix.setLongitude(103.0013);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Intent[] main = new Intent[1];
		// A one-element array holds the intent because the lambda can capture only effectively
		// final locals; next consumes the intent, so it must be kept when found.
		waitFor(() -> (main[0] = next(splash)) != null);
		MainActivity shell = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		// The home page is whichever activity the current tab hosts, as recorded by
		// HostLocalActivityManager.
		Activity home = shell.getLocalActivityManager().getActivity(shell.getTabHost().getCurrentTabTag());
		AdapterView<?> merchants = (AdapterView<?>) home.findViewById(R.id.search_goods_listView);
		AdapterView<?> classes = (AdapterView<?>) home.findViewById(R.id.gridview_class);
		waitFor(() -> merchants.getAdapter() != null && classes.getAdapter() != null);

		StringBuilder out = new StringBuilder("\n==== ").append(app.getString(R.string.app_name)).append(" ====\n");
		out.append(launcher.getSimpleName()).append(" -> ").append(main[0].getComponent().getShortClassName())
				.append("\n标签:");
		TabWidget tabs = shell.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			out.append(texts(tabs.getChildTabViewAt(i)));
		}
		out.append("\n当前标签: ").append(home.getClass().getSimpleName()).append("\n城市:")
				.append(texts(home.findViewById(R.id.sercher_city))).append("\n商家分类:");
		rows(out, classes, " ");
		out.append("\n商家:");
		rows(out, merchants, "\n ");
		System.out.println(out.append('\n'));
		assertEquals(5, tabs.getTabCount());
		assertEquals(5, merchants.getAdapter().getCount());
	}

	/** 列表每一行显示的文字 */
	private static void rows(StringBuilder out, AdapterView<?> list, String separator) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView inflates a new row for each item, independent of the
			// rows on screen.
			out.append(separator).append(texts(adapter.getView(i, null, list)));
		}
	}

	/** 一个界面里所有看得见的文字 */
	private static String texts(View view) {
		// Hidden or gone views contribute nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Each TextView's text gets a leading space, so a row with the texts "A" and "B"
			// prints " A B".
			return " " + ((TextView) view).getText();
		}
		StringBuilder sb = new StringBuilder();
		// Views that are neither TextView nor ViewGroup, such as images, give an empty string.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
