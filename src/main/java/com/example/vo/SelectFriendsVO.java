package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for a friend in the friends grid. flag is "1" or "2" (selected or not) and
 * weixin is "weixin" for the invite cell.
 */
public class SelectFriendsVO implements Serializable {
	private String friend_name;// 好友名称
	private String head;// 头像
	private String weixin;// weixin:邀请微信好友
	private String flag;// 1:选中 2:未选中

	public String getFriend_name() {
		return friend_name;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
