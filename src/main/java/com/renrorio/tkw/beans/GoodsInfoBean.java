/*
 * Holds a product detail record with a nested list of comments. Every value except the list is an
 * unchecked String with a plain getter and setter, and nothing here keeps related fields such as
 * price, discount and originalPrice consistent with each other.
 */
package com.renrorio.tkw.beans;

import java.util.List;

/** 商品详情 */
public class GoodsInfoBean {
	private String id;// 编号
	private String name;// 名称
	/**
	 * The details text is HTML, so it has to be rendered as HTML rather than shown as plain text.
	 */
	private String details;// 详情（html）
	private String company;// 商家名称
	private String address;// 地址
	private String period;// 有效期
	private String attribute;// 属性
	private String tel;// 电话
	/**
	 * The favourite state is the String "1" or "2". Toggling it means writing the other string,
	 * and a null value matches neither.
	 */
	private String collect;// 是否收藏：1已收藏，2未收藏
	/**
	 * Price, discount and originalPrice are all Strings. They must be parsed before arithmetic,
	 * and parsing fails on null or empty values.
	 */
	private String price;// 价格
	private String e_uid;// 商家编号
	private String discount;// 折扣
	private String originalPrice;// 原价
	private String nature;// 性质
	private String postage;// 邮费
	private String icon;// 图片地址
	/**
	 * This list stays null until it is set. CommentListAdapter treats a null list as zero rows.
	 */
	private List<Comment> commentList;// 评论列表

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

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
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

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
