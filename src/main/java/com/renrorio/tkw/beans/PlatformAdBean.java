/*
 * Holds one platform pop-up ad. Its fields are plain values with getters and setters and no
 * checks.
 */
package com.renrorio.tkw.beans;

/** 平台弹出广告 */
public class PlatformAdBean {
	private String name;// 名称
	private String path;// 图片地址
	private String jumpurl;// 跳转地址
	/**
	 * This flag is a String and has to be compared as text.
	 */
	private String showonce;// 是否只显示一次
	/**
	 * As a primitive int this defaults to 0 when it is never set, which cannot be told apart from
	 * an explicit zero-hour gap.
	 */
	private int hour;// 关闭后隔多少小时再显示

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getShowonce() {
		return showonce;
	}

	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}
}
