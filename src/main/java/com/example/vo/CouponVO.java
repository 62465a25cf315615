package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for a coupon in the search results, all Strings.
 */
public class CouponVO implements Serializable {
	private String name;// 优惠券名称
	private String brand_name;// 品牌名称
	private String end_time;// 截止日期
	private String logo;// 图片

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
