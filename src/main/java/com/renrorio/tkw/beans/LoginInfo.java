/*
 * Holds the signed-in user's data as returned from login. Every field is a String that stays null
 * until set, and the login outcome is carried in callback rather than by an exception.
 */
package com.renrorio.tkw.beans;

/** 登录用户信息 */
public class LoginInfo {
	private String id;// 用户编号
	private String name;// 用户名
	private String tel;// 电话
	private String img;// 头像地址
	/**
	 * Compare with "1".equals(callback) so that a null callback reads as failure instead of
	 * throwing.
	 */
	private String callback;// 登录结果：1成功
	private String platform_id;// 平台编号
	private String business_id;// 商户编号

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}
}
