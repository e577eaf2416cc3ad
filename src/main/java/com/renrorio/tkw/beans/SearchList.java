/*
 * Plain data holder for one search hit: an id, a type and a name, each a string that is stored and
 * returned as given.
 */
package com.renrorio.tkw.beans;

/** 搜索结果 */
public class SearchList {
	private String id;// 编号
	private String type;// 类型
	private String name;// 名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
