/*
 * Holds msg_id, token, type and param with plain getters and setters. The ints start at zero and
 * the strings at null, and nothing is checked when a value is set.
 */
package com.hikvision.automobile.model;

public class SendParamsJson {
	int msg_id;
	String param;
	int token;
	String type;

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
