/*
 * Serializable bean holding a save path, a width, a height and a few identifier strings, all
 * stored and returned unchanged. Its list field holds more entries of the same type, so one
 * instance can act as the parent of others. Width and height are text, not numbers.
 */
package com.example.vo;

import java.io.Serializable;
import java.util.List;

public class PicVO implements Serializable{
	private static final long serialVersionUID = 1L;

	private String savepath;

	private String width;

	private String height;

	/**
	 * Child entries of the same type. It stays null until setList is called, and setList stores
	 * the caller's list reference itself.
	 */
	private List<PicVO> list;

	private String id_uploads;
	
	private String pic_num;
	
	private String activ_type;

	public String getId_uploads() {
		return id_uploads;
	}

	public void setId_uploads(String id_uploads) {
		this.id_uploads = id_uploads;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}


	public String getPic_num() {
		return pic_num;
	}

	public void setPic_num(String pic_num) {
		this.pic_num = pic_num;
	}

	/**
	 * Static accessor that returns the fixed serialization id, 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public List<PicVO> getList() {
		return list;
	}

	public void setList(List<PicVO> list) {
		this.list = list;
	}

	public String getActiv_type() {
		return activ_type;
	}

	public void setActiv_type(String activ_type) {
		this.activ_type = activ_type;
	}
}
