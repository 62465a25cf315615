package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for a supermarket logo.
 */
public class SuperVO implements Serializable {
	private String logo;// 图片

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
