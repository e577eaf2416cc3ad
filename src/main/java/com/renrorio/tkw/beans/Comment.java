/*
 * Holds one comment as CommentListAdapter displays it. There, icon and create_time may be null or
 * empty and get fallbacks. create_time is a raw string that is formatted only for display.
 */
package com.renrorio.tkw.beans;

/** 评论 */
public class Comment {
	private String id;// 编号
	private String content;// 内容
	private String member_name;// 评论人
	private String create_time;// 评论时间
	private String icon;// 头像地址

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

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
