/*
 * Category or area record read by GoodsClassAdapter (icon and name) and SubAdapter (name and
 * count). citylist stays null until it is set.
 */
package com.renrorio.tkw.beans;

import java.util.ArrayList;

/** 分类（商家分类、商品分类、地区） */
public class ClassBeans {
	private String id;// 编号
	private String name;// 名称
	private String count;// 数量
	private String icon;// 图标地址
	private ArrayList<CityArea> citylist;// 各地区下的数量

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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList<CityArea> getCitylist() {
		return citylist;
	}

	public void setCitylist(ArrayList<CityArea> citylist) {
		this.citylist = citylist;
	}
}
