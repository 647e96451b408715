/*
 * Holds msg_id, token, type and param, the same fields as SendParamsJson, with plain getters and
 * setters. The ints read zero and the strings null until their setters run.
 */
package com.hikvision.automobile.model;

public class NotificationJson {

	private int msg_id;
	private String param;
	private int token;
	private String type;

	public int getMsg_id() {
		return msg_id;
	}

	public String getParam() {
		return param;
	}

	public int getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

}
