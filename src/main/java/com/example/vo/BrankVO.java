package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one bank card of the user, as the account list returns it. bg_color is a
 * colour string such as "#e83a3a"; nothing is checked here.
 */
public class BrankVO implements Serializable {
	private String id_account;// 账户编号
	private String id_bank;// 银行编号
	private String bank_name;// 银行名称
	private String bank_branch;// 开户支行
	private String bank_cardno;// 卡号
	private String realname;// 持卡人姓名
	private String phone;// 手机号
	private String logo;// 银行图标
	private String bg_color;// 卡片背景色
	private String bg_logo;// 卡片背景图

	public String getId_account() {
		return id_account;
	}

	public void setId_account(String id_account) {
		this.id_account = id_account;
	}

	public String getId_bank() {
		return id_bank;
	}

	public void setId_bank(String id_bank) {
		this.id_bank = id_bank;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getBank_branch() {
		return bank_branch;
	}

	public void setBank_branch(String bank_branch) {
		this.bank_branch = bank_branch;
	}

	public String getBank_cardno() {
		return bank_cardno;
	}

	public void setBank_cardno(String bank_cardno) {
		this.bank_cardno = bank_cardno;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBg_color() {
		return bg_color;
	}

	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}

	public String getBg_logo() {
		return bg_logo;
	}

	public void setBg_logo(String bg_logo) {
		this.bg_logo = bg_logo;
	}
}
