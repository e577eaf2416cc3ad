/*
 * Plain data holder for one app version record: id, name, version number, update notes and package
 * path. All are strings stored as given, with no checks or derived values.
 */
package com.renrorio.tkw.beans;

/** 版本信息 */
public class Version {
	private String id;// 编号
	private String name;// 名称
	private String version;// 版本号
	private String content;// 更新内容
	private String path;// 安装包地址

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
