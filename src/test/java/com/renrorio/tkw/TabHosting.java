/*
 * The three empty shadows declare @Implements without overriding anything, so calls on
 * TabActivity, TabHost and TabSpec reach the framework code. HostLocalActivityManager replaces two
 * methods so that tab content comes from fully set-up activities. AppCase registers all four
 * shadows in its @Config.
 */
package com.renrorio.tkw;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主的一部分：Robolectric 默认把 TabActivity 的 TabHost 换成只记录不启动的替身。
 * 这几个 shadow 让框架自己的 TabActivity、TabHost、TabSpec 代码照常运行，
 * 并由 LocalActivityManager 真正建起每个标签页的 Activity（启动程序与测试共用）。
 */
public class TabHosting {
	/** getTabHost、getTabWidget 走框架代码 */
	@Implements(TabActivity.class)
	public static class HostTabActivity extends ShadowActivityGroup {
	}

	/** TabHost 走框架代码 */
	@Implements(TabHost.class)
	public static class HostTabHost extends ShadowViewGroup {
	}

	/** TabSpec 走框架代码 */
	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}

	/** 标签页的 Activity 建起来并交出它的窗口 */
	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		/**
		 * Each shadowed LocalActivityManager has its own map from tab id to started activity.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A repeated call for the same id returns the existing activity's window and ignores
			// the new intent, so switching back to a tab does not rebuild it.
			Activity activity = started.get(id);
			if (activity == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// The class comes from the intent's component, and the activity is fully set up
				// before its window is returned.
				activity = Robolectric.buildActivity(type, intent).setup().get();
				started.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Returns null for an id that has never been started.
			return started.get(id);
		}
	}
}
