/** 百度地图 SDK 替身（stand-in）：“我的位置”图层，只记住是否打开了定位和指南针。 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
