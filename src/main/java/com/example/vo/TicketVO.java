package com.example.vo;

import java.io.Serializable;

/**
 * Serializable holder for one ticket cell of the photo grid. A new instance with only titck_times
 * set is a blank cell; the accessors keep the name titck_times.
 */
public class TicketVO implements Serializable {
	private String id_uploads_log;// 上传记录编号
	private String savepath;// 图片地址
	private String create_time;// 上传时间
	private String status;// 审核状态
	private String replace_status;// 重拍状态
	private String titck_times;// 第几张小票

	public String getId_uploads_log() {
		return id_uploads_log;
	}

	public void setId_uploads_log(String id_uploads_log) {
		this.id_uploads_log = id_uploads_log;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReplace_status() {
		return replace_status;
	}

	public void setReplace_status(String replace_status) {
		this.replace_status = replace_status;
	}

	public String getTitck_times() {
		return titck_times;
	}

	public void setTitck_times(String titck_times) {
		this.titck_times = titck_times;
	}
}
