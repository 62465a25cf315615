package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one game or coupon entry of the coins list. desc_game holds the JSON key
 * game_desc; unread_counts is a number kept as a String.
 */
public class MoneyVO implements Serializable {
	private String name;// 名称
	private String logo;// 图片
	private String url;// 链接
	private String coupon_type;// 类型 6:摇一摇
	private String desc_game;// 游戏说明
	private String unread_counts;// 未读数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getDesc_game() {
		return desc_game;
	}

	public void setDesc_game(String desc_game) {
		this.desc_game = desc_game;
	}

	public String getUnread_counts() {
		return unread_counts;
	}

	public void setUnread_counts(String unread_counts) {
		this.unread_counts = unread_counts;
	}
}
