/*
 * Holds one row of a product list. Apart from the distance, every field is a String with a plain
 * getter and setter.
 */
package com.renrorio.tkw.beans;

/** 商品列表 */
public class GoodsListBean {
	private String id;// 编号
	private String name;// 名称
	private String icon;// 图片地址
	private String intro;// 简介
	private String price;// 价格
	private String type;// 类型
	/**
	 * Distance is the only numeric field. As a primitive double it defaults to 0.0, so an unset
	 * distance cannot be told apart from zero.
	 */
	private double juli;// 距离
	private String discount;// 折扣
	private String originalPrice;// 原价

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getJuli() {
		return juli;
	}

	public void setJuli(double juli) {
		this.juli = juli;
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
}
