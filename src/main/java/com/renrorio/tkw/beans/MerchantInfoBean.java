/*
 * Holds a merchant detail record. All fields are unchecked Strings. Unlike City, the position is
 * packed into one coordinates string, and the favourite flag follows the same "1"/"2" convention
 * as the other detail beans.
 */
package com.renrorio.tkw.beans;

/** 商家详情 */
public class MerchantInfoBean {
	private String id;// 编号
	private String company;// 商家名称
	private String business_id;// 商户编号
	/**
	 * Both values sit in one string, so a reader must split on the comma and parse each part. For
	 * example, "116.40,39.90" splits into longitude 116.40 and latitude 39.90. A missing comma or
	 * an empty part makes that parse fail.
	 */
	private String coordinates;// 坐标（经度,纬度）
	private String address;// 地址
	private String icon;// 图片地址
	private String platform_id;// 平台编号
	private String tel;// 电话
	private String intro;// 简介
	private String details;// 详情
	private String collect;// 是否收藏：1已收藏，2未收藏

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}
}
