/*
 * Holds one special-offer product as ten String fields, each with a plain getter and setter.
 * Nothing is checked or converted, so any field stays null until its setter runs. Implementing
 * Serializable lets an instance be written by Java serialization, which works only while every
 * field type stays serializable, as String is.
 */
package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one special-offer product. proid holds the JSON key id, pname proname and
 * rawprice raw_price; prices stay Strings.
 */
public class ProduceVO implements Serializable {
	private String proid;// 商品编号
	private String marketid;// 门店编号
	private String pname;// 商品名称
	private String vendor;// 厂商
	private String desc_logo;// 描述图
	private String logo;// 图片
	private String time;// 活动时间
	/**
	 * Kept as a String, like rawprice below, so comparing or subtracting prices needs parsing
	 * first. A non-numeric value is stored exactly as given.
	 */
	private String price;// 现价
	private String rawprice;// 原价
	private String unit;// 单位

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getMarketid() {
		return marketid;
	}

	public void setMarketid(String marketid) {
		this.marketid = marketid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getDesc_logo() {
		return desc_logo;
	}

	public void setDesc_logo(String desc_logo) {
		this.desc_logo = desc_logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRawprice() {
		return rawprice;
	}

	public void setRawprice(String rawprice) {
		this.rawprice = rawprice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
