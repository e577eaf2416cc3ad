/*
 * Checks the MainActivity tab shell: it opens on tab 0 with that tab's selected icon, then clicks
 * tab 2 and then tab 1. After each click it asserts that the clicked tab's icon becomes the "2"
 * drawable, that the previously selected tab goes back to the "1" drawable, and that the TabHost's
 * current view is the window of the activity hosted under that tab.
 */
package com.renrorio.tkw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TabHost;

import com.renrorio.tkw.activity.GoodsClassActivity;
import com.renrorio.tkw.activity.InformationActivity;
import com.renrorio.tkw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 五个标签的主界面 */
public class ShellTest extends AppCase {

	@Test
	public void switchingTabsSwapsTheIconAndShowsTheTabScreen() {
		MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = shell.getTabHost();
		assertEquals(R.drawable.tableicon_home2, icon(shell, 0));

		click(tabs.getTabWidget().getChildTabViewAt(2));
		// Tab index 2 carries the tag "home_tab" and hosts InformationActivity.
		assertEquals("home_tab", tabs.getCurrentTabTag());
		assertEquals(R.drawable.tableicon_study2, icon(shell, 2));
		assertEquals(R.drawable.tableicon_home1, icon(shell, 0));
		InformationActivity news = (InformationActivity) shell.getLocalActivityManager().getActivity("home_tab");
		// assertSame compares identity, which holds because HostLocalActivityManager returns the
		// hosted activity's own window.
		assertSame(news.getWindow().getDecorView(), tabs.getCurrentView());

		click(tabs.getTabWidget().getChildTabViewAt(1));
		assertEquals(R.drawable.tableicon_class2, icon(shell, 1));
		assertEquals(R.drawable.tableicon_study1, icon(shell, 2));
		assertSame(((GoodsClassActivity) shell.getLocalActivityManager().getActivity("product_tab")).getWindow()
				.getDecorView(), tabs.getCurrentView());
	}

	private static int icon(MainActivity shell, int tab) {
		ImageView image = shell.imageList.get(tab);
		// getCreatedFromResId returns the resource id the drawable was loaded from, so icons can
		// be compared as R.drawable values.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
