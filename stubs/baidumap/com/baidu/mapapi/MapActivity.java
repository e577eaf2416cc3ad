/** 百度地图 SDK 替身（stand-in）：显示地图的 Activity 基类。 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** 把地图引擎绑定到本界面；替身里没有需要绑定的东西 */
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	/** 是否在显示路线 */
	protected abstract boolean isRouteDisplayed();
}
