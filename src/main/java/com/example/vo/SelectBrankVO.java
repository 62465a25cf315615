package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for a bank in the bank picker, all Strings.
 */
public class SelectBrankVO implements Serializable {
	private String id_bank;// 银行编号
	private String bank_name;// 银行名称
	private String logo;// 银行图标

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
