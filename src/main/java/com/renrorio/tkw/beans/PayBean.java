/*
 * Payment details that are fixed at construction. With no setters, the name, amount and order
 * number cannot change after the object is built. The amount stays a String exactly as passed in.
 */
package com.renrorio.tkw.beans;

/** 支付信息：交给 PayUtil 去支付宝下单 */
public class PayBean {
	private String name;// 商品名称（订单标题）
	private String totalPrice;// 总金额
	private String orderNum;// 订单号

	public PayBean(String name, String totalPrice, String orderNum) {
		this.name = name;
		this.totalPrice = totalPrice;
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
