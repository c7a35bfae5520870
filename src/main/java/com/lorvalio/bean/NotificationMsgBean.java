/*
 * Holds one stored push message. Every field, including the times and the read flag, is a String,
 * one per database column. There is no logic, so parsing times or testing the read flag is left to
 * the code that reads the bean.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * A push message as stored in the notification database (one column per field).
 */
public class NotificationMsgBean implements Serializable {

	private String msg_id;
	private String type;
	private String content;
	private String jt;
	private String url;
	private String dt;
	private String expand;
	/**
	 * send_time and receive_time are text; their format is set by whatever writes them.
	 */
	private String send_time;
	private String receive_time;
	/**
	 * A string flag, not a boolean; callers compare it as text.
	 */
	private String isread;
	private String mb;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getJt() {
		return jt;
	}

	public void setJt(String jt) {
		this.jt = jt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getMb() {
		return mb;
	}

	public void setMb(String mb) {
		this.mb = mb;
	}


}
