/** 百度地图 SDK 替身（stand-in）：一个标注点。 */
package com.baidu.mapapi;

public class OverlayItem {

	private GeoPoint point;
	private String title;

	/**
	 * The snippet is dropped here, while the SDK item keeps it.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
