/** 百度地图 SDK 替身（stand-in）：“我的位置”图层，不画任何东西。 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Returns true without requesting any location updates, which the SDK starts here.
	 */
	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
