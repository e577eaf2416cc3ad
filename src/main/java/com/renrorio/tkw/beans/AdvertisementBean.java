/*
 * Holds one carousel ad: the id it links to, its image path, its type and its title. All values
 * are unchecked Strings.
 */
package com.renrorio.tkw.beans;

/** 首页轮播广告 */
public class AdvertisementBean {
	private String id;// 跳转的商品或资讯编号
	private String path;// 图片地址
	private String type;// 类型
	private String title;// 标题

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
