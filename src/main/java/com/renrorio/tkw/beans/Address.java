/*
 * Holds one delivery address. All fields are unchecked Strings, and each one is null until set.
 */
package com.renrorio.tkw.beans;

/** 收货地址 */
public class Address {
	private String id;// 编号
	private String contact;// 收货人
	private String area;// 所在地区
	private String address;// 详细地址
	private String tel;// 电话
	/**
	 * This default marker is a String, not a boolean. Its values are not defined here, so compare
	 * it against exactly what the data source sends.
	 */
	private String def;// 是否默认地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}
}
