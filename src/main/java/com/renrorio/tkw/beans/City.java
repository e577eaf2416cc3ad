/*
 * Holds a city record. Latitude and longitude are Strings, so they must be parsed before any
 * arithmetic or map use.
 */
package com.renrorio.tkw.beans;

/** 城市（定位城市也用它保存经纬度） */
public class City {
	private String id;// 编号
	private String name;// 城市名
	private String lat;// 纬度
	private String lon;// 经度

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
