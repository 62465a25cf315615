/*
 * Serializable record of activity, coupon, rebate and store fields, all kept as strings and filled
 * and read through accessors with no parsing or checks. Beyond storage, the class defines
 * identity: equals and hashCode both look only at market_name. Two records with the same market
 * name therefore count as equal whatever their other fields hold. A HashSet or HashMap built from
 * them keeps a single entry per market name. isselect is the only field with a starting value;
 * every other field is null until set.
 */
package com.example.vo;

import java.io.Serializable;
import java.util.Objects;

public class TakePhotoInfoVO implements Serializable{

	public String getRebate_amount() {
		return rebate_amount;
	}
	public void setRebate_amount(String rebate_amount) {
		this.rebate_amount = rebate_amount;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getId_active() {
		return id_active;
	}
	public void setId_active(String id_active) {
		this.id_active = id_active;
	}

	public String getId_coupon() {
		return id_coupon;
	}
	public void setId_coupon(String id_coupon) {
		this.id_coupon = id_coupon;
	}

	public String getTicket_times() {
		return ticket_times;
	}
	public void setTicket_times(String ticket_times) {
		this.ticket_times = ticket_times;
	}
	public String getIs_friend() {
		return is_friend;
	}
	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
	public String getCoupon_type() {
		return coupon_type;
	}
	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}
	public String getId_market() {
		return id_market;
	}
	public void setId_market(String id_market) {
		this.id_market = id_market;
	}
	public String getMarket_name() {
		return market_name;
	}
	public void setMarket_name(String market_name) {
		this.market_name = market_name;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getActive_name() {
		return active_name;
	}
	public void setActive_name(String active_name) {
		this.active_name = active_name;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String gettCount() {
		return tCount;
	}
	public void settCount(String tCount) {
		this.tCount = tCount;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getActivity_type() {
		return activity_type;
	}
	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}
	public String getBackrate() {
		return backrate;
	}
	public void setBackrate(String backrate) {
		this.backrate = backrate;
	}
	public String getId_catregy() {
		return id_catregy;
	}
	public void setId_catregy(String id_catregy) {
		this.id_catregy = id_catregy;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	/**
	 * rebate_amounts is a separate field from rebate_amount; each has its own accessors and
	 * neither is derived from the other.
	 */
	public String getRebate_amounts() {
		return rebate_amounts;
	}
	public void setRebate_amounts(String rebate_amounts) {
		this.rebate_amounts = rebate_amounts;
	}
	public String getStore_type() {
		return store_type;
	}
	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}
	public String getDescritipon() {
		return descritipon;
	}
	public void setDescritipon(String descritipon) {
		this.descritipon = descritipon;
	}

	public String getKey_words() {
		return key_words;
	}
	public void setKey_words(String key_words) {
		this.key_words = key_words;
	}

	/**
	 * Equality rests on market_name alone. If two records both have market_name "A" but differ in
	 * id_active, distance or photo, they still compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		TakePhotoInfoVO s=(TakePhotoInfoVO)obj;
		return market_name.equals(s.market_name);
	}
	/**
	 * Hashes market_name with Objects.hashCode, which gives 0 for a null name. Equal records (same
	 * market name) therefore share a hash code, as the equals rule requires.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(market_name);
	}
	public String getRebate_type() {
		return rebate_type;
	}
	public void setRebate_type(String rebate_type) {
		this.rebate_type = rebate_type;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getIsselect() {
		return isselect;
	}
	public void setIsselect(String isselect) {
		this.isselect = isselect;
	}
	public String getValid_times() {
		return valid_times;
	}
	public void setValid_times(String valid_times) {
		this.valid_times = valid_times;
	}
	public String getFav_amount() {
		return fav_amount;
	}
	public void setFav_amount(String fav_amount) {
		this.fav_amount = fav_amount;
	}
	/**
	 * 喜欢的人数
	 */
	private String fav_amount;
	/**
	 * 底单金额
	 */
	private String rebate_amount;
	/**
	 * This field and the ones below are plain text. Numeric-looking values such as distance,
	 * amount, backrate or deadline are not parsed or range-checked here.
	 */
	private String id_coupon;
	private String uid;
	private String name;
	private String deadline;//截止日期
	private String id_active;//活动编号
	private String id_market;//门店编号
	private String distance;//距离
	private String activity_type;
	/**
	 * market_name is the sole key for equals and hashCode. Changing it on a record already held in
	 * a hash-based collection leaves that record filed under its old hash, so lookups by the new
	 * name miss it.
	 */
	private String market_name;//门店名称
	private String brand_name;//品牌名称
	private String backrate;
	private String store_type;//0是品牌1是商品
	private String desc_logo;
	private String address;//地址
	private String tag;//标签"1:新入","2:爆款","3:热门","4:推荐","5:最新","6:销量极好"
	private String tel;//电话
	private String rule;//规则
	private String active_name;//活动名称
	private String descritipon;//描述
	private String amount;
	private String location;//经纬度
	private String id_catregy;//行业编号
	private String tCount;//接收人数
	private String key_words;
	private String photo;//图片
	private String rebate_type;//条件类型:-1:不用拍照 -2:底单金额 -3:平台商品价格 -99:未知
	private String rebate_amounts;
	private String coupon_type;//1:优惠卷
	private String valid_times;//1:多次使用
	private String is_friend;//0好友优惠 1未开启
	private String ticket_times;//0:开启多次领取
	/**
	 * The only field given an initial value, so getIsselect returns "0" on a fresh record rather
	 * than null.
	 */
	private String isselect="0";//1:选中 0:未选中
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getDesc_logo() {
		return desc_logo;
	}
	public void setDesc_logo(String desc_logo) {
		this.desc_logo = desc_logo;
	}

}
