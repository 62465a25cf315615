package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for the user's profile fields, all Strings.
 */
public class UserVO implements Serializable {
	private String name;// 昵称
	private String sex;// 性别 0:男 1:女
	private String age;// 年龄
	private String phone;// 手机号
	private String address;// 地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
