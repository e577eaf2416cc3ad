/** 百度地图 SDK 替身（stand-in）：公交方案里的一段公交线路。 */
package com.baidu.mapapi;

public class MKLine {

	private GeoPoint getOnStop;

	MKLine(GeoPoint getOnStop) {
		this.getOnStop = getOnStop;
	}

	/** 上车站（替身里是起点坐标） */
	public GeoPoint getGetOnStop() {
		return getOnStop;
	}
}
