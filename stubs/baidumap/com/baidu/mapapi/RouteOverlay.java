/** 百度地图 SDK 替身（stand-in）：驾车/步行路线图层，只记住路线。 */
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute() {
		return route;
	}
}
