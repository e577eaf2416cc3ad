/** 百度地图 SDK 替身（stand-in）：驾车/步行方案，含一条路线。 */
package com.baidu.mapapi;

public class MKRoutePlan {

	private MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	/** 替身的方案只有一条路线（下标 0） */
	public MKRoute getRoute(int index) {
		return route;
	}
}
