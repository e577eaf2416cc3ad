/*
 * Holds one image record for a detail page: an id, an image address and a type_id, all as Strings.
 */
package com.renrorio.tkw.beans;

/** 详情页的图片 */
public class ImgBean {
	private String id;// 编号
	private String path;// 图片地址
	private String type_id;// 名称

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

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
}
