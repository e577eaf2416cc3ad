/*
 * One class serves at two levels. An outer Order is a single merchant's order or cart group, and
 * its orderList holds item Orders that reuse the same class for the product fields such as gid,
 * goodsName, count and price. Fields that do not apply at a given level simply stay null. Apart
 * from the selection flag, every value is a String, and nothing here keeps totals in step with the
 * items.
 */
package com.renrorio.tkw.beans;

import java.util.List;

/** 订单（购物车）：外层是一个商家的订单，orderList 里是其中的商品 */
public class Order {
	private String id;// 编号
	private String orderId;// 订单编号
	private String uid;// 用户编号
	private String name;// 商家名称
	/**
	 * This total is stored exactly as given. Nothing here recomputes it from the items' count and
	 * price.
	 */
	private String totalPrice;// 总价
	private String e_uid;// 商家编号
	/**
	 * e_uid and e_guid are separate fields, so check which level of the order fills each one
	 * before matching merchants.
	 */
	private String e_guid;// 商品所属商家编号
	private String tel;// 电话
	private String remark;// 备注
	private String freight;// 运费
	private String address;// 收货地址
	private String pay;// 是否已付款
	private String used;// 是否已使用
	private String orderNum;// 订单号
	private String nature;// 性质
	private String time;// 时间
	private String state;// 状态
	private String gid;// 商品编号
	private String goodsName;// 商品名称
	/**
	 * Count and unit price are Strings and must be parsed before any totalling.
	 */
	private String count;// 数量
	private String price;// 单价
	private String icon;// 图片地址
	private String comment;// 是否已评论
	private String infoId;// 订单明细编号
	private String className;// 分类名称
	/**
	 * This list is null on item-level Orders and on any outer Order whose list was never set. The
	 * class itself puts no limit on nesting depth.
	 */
	private List<Order> orderList;// 商品列表
	/**
	 * This is UI-only cart state. It defaults to false and is not part of the order data.
	 */
	private boolean isselect;// 购物车中是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getE_guid() {
		return e_guid;
	}

	public void setE_guid(String e_guid) {
		this.e_guid = e_guid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}

	public boolean getIsselect() {
		return isselect;
	}

	public void setIsselect(boolean isselect) {
		this.isselect = isselect;
	}
}
