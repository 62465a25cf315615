package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one entry of the treasury (宝库) list. unread_counts starts as "0", so it
 * can be parsed even when the reply leaves it out or empty.
 */
public class PointAndCouponVO implements Serializable {
	private String id_coupon;// 优惠券编号
	private String id_log;// 领取记录编号
	private String coupon_type;// 类型
	private String name;// 名称
	private String logo;// 图片
	private String code;// 券码
	private String end_time;// 截止日期
	private String game_desc;// 游戏说明
	private String unread_counts = "0";// 未读数
	private String url;// 链接
	private String friends;// 好友数

	public String getId_coupon() {
		return id_coupon;
	}

	public void setId_coupon(String id_coupon) {
		this.id_coupon = id_coupon;
	}

	public String getId_log() {
		return id_log;
	}

	public void setId_log(String id_log) {
		this.id_log = id_log;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getGame_desc() {
		return game_desc;
	}

	public void setGame_desc(String game_desc) {
		this.game_desc = game_desc;
	}

	public String getUnread_counts() {
		return unread_counts;
	}

	public void setUnread_counts(String unread_counts) {
		this.unread_counts = unread_counts;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}
}
