/*
 * Holds one favourite entry. Every field is a String, so even flags and prices need parsing or
 * string comparison.
 */
package com.renrorio.tkw.beans;

/** 收藏列表 */
public class CollectListBean {
	private String id;// 收藏对象的编号
	private String name;// 名称
	/**
	 * This field and tel_intro each carry one of two meanings, so a reader has to branch on type
	 * to know which one applies.
	 */
	private String addr_price;// 地址或价格
	private String path;// 图片地址
	private String tel_intro;// 电话或简介
	/**
	 * The type codes are compared as Strings such as "1", not as ints.
	 */
	private String type;// 类型：1商家，2商品，3资讯
	private String discount;// 折扣
	private String originalPrice;// 原价
	private String isNew;// 是否最新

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

	public String getAddr_price() {
		return addr_price;
	}

	public void setAddr_price(String addr_price) {
		this.addr_price = addr_price;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTel_intro() {
		return tel_intro;
	}

	public void setTel_intro(String tel_intro) {
		this.tel_intro = tel_intro;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}
