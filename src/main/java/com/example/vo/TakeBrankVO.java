/*
 * Holds one withdrawal record as four Strings, each with a plain getter and setter. amount and
 * create_time are stored as given and never parsed, so callers must convert or format them
 * themselves.
 */
package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one withdrawal record, all Strings.
 */
public class TakeBrankVO implements Serializable {
	private String name;// 名称
	private String type;// 类型
	private String amount;// 金额
	private String create_time;// 时间

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
