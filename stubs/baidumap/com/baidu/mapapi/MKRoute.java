/** 百度地图 SDK 替身（stand-in）：一条路线（起点到终点的直线）。 */
package com.baidu.mapapi;

public class MKRoute {

	private GeoPoint start;
	private GeoPoint end;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
