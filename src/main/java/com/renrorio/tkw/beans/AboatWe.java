/*
 * Plain holder for the about-us page. Every field is a String with a getter and a setter and no
 * checks, so any value may be null until it is set.
 */
package com.renrorio.tkw.beans;

/** 关于我们 */
public class AboatWe {
	private String id;// 编号
	private String path;// 图片地址
	private String content;// 介绍内容
	private String contact;// 联系人
	/**
	 * The phone number is kept as a String, so leading zeros and separators stay exactly as
	 * supplied.
	 */
	private String tel;// 联系电话
	private String email;// 邮箱

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
