package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one notice, all Strings.
 */
public class NoticeVO implements Serializable {
	private String title;// 标题
	private String content;// 内容
	private String create_time;// 发送时间

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
