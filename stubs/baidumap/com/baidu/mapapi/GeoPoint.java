/** 百度地图 SDK 替身（stand-in）：经纬度点（单位：微度，即度 × 1E6）。 */
package com.baidu.mapapi;

public class GeoPoint {

	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint[" + latitudeE6 + "," + longitudeE6 + "]";
	}
}
