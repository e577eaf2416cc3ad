/** 百度地图 SDK 替身（stand-in）：公交方案，一段从起点坐车到终点的线路。 */
package com.baidu.mapapi;

public class MKTransitRoutePlan {

	private MKRoute route;
	private MKLine line;

	MKTransitRoutePlan(MKRoute route) {
		this.route = route;
		line = new MKLine(route.getStart());
	}

	public int getNumLines() {
		// Fixed at 1; the SDK counts the plan's lines.
		return 1;
	}

	/** 替身只有一段线路（下标 0） */
	public MKLine getLine(int index) {
		return line;
	}

	public int getNumRoute() {
		return 1;
	}

	public MKRoute getRoute(int index) {
		return route;
	}
}
