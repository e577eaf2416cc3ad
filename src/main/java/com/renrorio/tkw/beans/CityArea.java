/*
 * Pairs an area id with a count, with both kept as Strings.
 */
package com.renrorio.tkw.beans;

/** 分类在某地区下的数量 */
public class CityArea {
	private String cityid;// 地区编号
	private String count;// 数量

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
