/*
 * Serializable pair of strings, id_type and typename, stored and returned unchanged by plain
 * accessors; both stay null until set.
 */
package com.example.vo;

import java.io.Serializable;

public class SearchTypeVO implements Serializable {
	
	public String getId_type() {
		return id_type;
	}
	public void setId_type(String id_type) {
		this.id_type = id_type;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	private String id_type;
	private String typename;

}
