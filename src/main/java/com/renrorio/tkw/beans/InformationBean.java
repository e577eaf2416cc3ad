/*
 * Holds one news article. Every field is an unchecked String, including the flags, which must be
 * compared as text.
 */
package com.renrorio.tkw.beans;

/** 资讯 */
public class InformationBean {
	private String id;// 编号
	private String content;// 内容
	private String title;// 标题
	private String time;// 时间
	/**
	 * The newness flag is a String and is not parsed here.
	 */
	private String isnew;// 是否最新
	private String path;// 图片地址
	/**
	 * This uses the same "1"/"2" favourite convention as the product and merchant detail beans.
	 */
	private String collect;// 是否收藏：1已收藏，2未收藏

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}
}
