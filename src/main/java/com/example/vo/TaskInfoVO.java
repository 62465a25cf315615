/*
 * Serializable task record holding task, activity, store and display-text fields as strings, which
 * also acts as a container of child records of the same type. Its list starts as an empty
 * ArrayList. getItemCount and getItem view that list as positions shifted by one: position 0
 * stands for the whole list, and position k stands for child k-1. The no-argument constructor sets
 * nothing, while the one-argument constructor fills only times. In both cases every other string
 * is null and the list is empty.
 */
package com.example.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskInfoVO implements Serializable {

	private String id_task;
	/**
	 * 底单金额
	 */
	private String rebate_amount;
	private String id_active;//活动id
	public String getId_market() {
		return id_market;
	}
	public void setId_market(String id_market) {
		this.id_market = id_market;
	}
	private String id_member;
	private String active_type;//0：补单 1：买单
	private String status;
	private String task_name;//任务名称
	private String c_time;
	private String ticket_times;

	private String finish_count;//任务的数量

	private String brand_logo;//品牌logo

	private String create_time;
	private String times;
	private String flag;
	private String status_name;

	private String address;
	private String marketname;

	/**
	 * Created eagerly so that getItemCount and getItem work on a fresh object without a prior
	 * setList call.
	 */
	private List<TaskInfoVO> list=new ArrayList<>();
	private String id_market;//足迹
	private String rule;
	private String is_friend;//0:按好友优惠 1:关闭

	private String store_type;
	private String goodslogo;
	private String descrtion;
	private String coupon_type;
	private String flag_name;//消费类型的名称 0: 已消费 1："未消费"
	private String amount;//差价红包的减价的
	private String message;//返利倒计时的提示语

	private String biaozhi;//投诉标志 1: 可不投诉 0 ：可以投诉
	private String is_show_ticket_title;//是否显示领取积分卷的提示语 1：显示
	private String alert_title;
	private String rebate_alert;

	public String getRebate_alert() {
		return rebate_alert;
	}

	public void setRebate_alert(String rebate_alert) {
		this.rebate_alert = rebate_alert;
	}

	public String getAlert_title() {
		return alert_title;
	}

	public void setAlert_title(String alert_title) {
		this.alert_title = alert_title;
	}

	/**
	 * Leaves every string null; the list is already an empty ArrayList from its field initializer.
	 */
	public TaskInfoVO(){
	}

	/**
	 * Sets only times. For example, new TaskInfoVO(x) gives getTimes() equal to x, getItemCount()
	 * equal to 1, and null for all other strings.
	 */
	public TaskInfoVO(String times){
		this.times=times;
	}


	/**
	 * Counts the children plus one extra slot for position 0. With three children it returns 4,
	 * and with an empty list it returns 1.
	 */
	public int getItemCount() {
		return list.size() + 1;
	}

	/**
	 * Maps a position to an item: 0 returns the list object itself, and any other position p
	 * returns child p-1. With three children, getItem(2) yields list.get(1) and getItem(3) yields
	 * the last child. Positions from getItemCount() upward, or negative ones, reach List.get out
	 * of range and throw IndexOutOfBoundsException. The return type is Object because position 0
	 * yields a List and the other positions yield a TaskInfoVO, so callers cast according to
	 * position.
	 */
	public Object getItem(int pPosition) {
		if (pPosition == 0) {
			return list;
		}
		return list.get(pPosition - 1);
	}

	public String getId_task() {
		return id_task;
	}

	public void setId_task(String id_task) {
		this.id_task = id_task;
	}

	public String getId_active() {
		return id_active;
	}

	public void setId_active(String id_active) {
		this.id_active = id_active;
	}

	public String getId_member() {
		return id_member;
	}

	public void setId_member(String id_member) {
		this.id_member = id_member;
	}

	public String getActive_type() {
		return active_type;
	}

	public void setActive_type(String active_type) {
		this.active_type = active_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getTicket_times() {
		return ticket_times;
	}

	public void setTicket_times(String ticket_times) {
		this.ticket_times = ticket_times;
	}




	public String getFinish_count() {
		return finish_count;
	}

	public void setFinish_count(String finish_count) {
		this.finish_count = finish_count;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getC_time() {
		return c_time;
	}

	public void setC_time(String c_time) {
		this.c_time = c_time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMarketname() {
		return marketname;
	}

	public void setMarketname(String marketname) {
		this.marketname = marketname;
	}

	/**
	 * Returns the live list rather than a copy, so adding to or removing from it directly changes
	 * what getItemCount and getItem report.
	 */
	public List<TaskInfoVO> getList() {
		return list;
	}

	/**
	 * Replaces the child list by reference, so later changes made through the caller's reference
	 * show up here. It must not be given null, because getItemCount and getItem both dereference
	 * the list.
	 */
	public void setList(List<TaskInfoVO> list) {
		this.list = list;
	}

	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getIs_friend() {
		return is_friend;
	}
	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
	public String getStore_type() {
		return store_type;
	}
	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}
	public String getGoodslogo() {
		return goodslogo;
	}
	public void setGoodslogo(String goodslogo) {
		this.goodslogo = goodslogo;
	}
	public String getDescrtion() {
		return descrtion;
	}
	public void setDescrtion(String descrtion) {
		this.descrtion = descrtion;
	}
	public String getRebate_amount() {
		return rebate_amount;
	}
	public void setRebate_amount(String rebate_amount) {
		this.rebate_amount = rebate_amount;
	}
	public String getCoupon_type() {
		return coupon_type;
	}
	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getFlag_name() {
		return flag_name;
	}
	public void setFlag_name(String flag_name) {
		this.flag_name = flag_name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBiaozhi() {
		return biaozhi;
	}

	public void setBiaozhi(String biaozhi) {
		this.biaozhi = biaozhi;
	}

	public String getIs_look_ticket() {
		return is_look_ticket;
	}

	public void setIs_look_ticket(String is_look_ticket) {
		this.is_look_ticket = is_look_ticket;
	}

	private String is_look_ticket;

	public String getIs_show_ticket_title() {
		return is_show_ticket_title;
	}

	public void setIs_show_ticket_title(String is_show_ticket_title) {
		this.is_show_ticket_title = is_show_ticket_title;
	}
}
