/*
 * Holder for one inbox message as text fields. id has a setter but no getter, so it can be stored
 * but not read back through this class.
 */
package com.dalvidex.gongzibao.model;

/**
 * 站内信（Inbox 接口）
 */
public class Inbox {

	private String id;
	private String content;
	private String createtime;
	private String username;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
