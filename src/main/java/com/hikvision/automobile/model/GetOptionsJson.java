/*
 * Holds msg_id, rval, param, permission and a fastjson JSONArray of options, with a plain getter
 * and setter for each and no validation.
 */
package com.hikvision.automobile.model;

import com.alibaba.fastjson.JSONArray;

public class GetOptionsJson {

	int msg_id;
	/**
	 * Kept as the raw JSONArray; its elements are not converted to any type here, so callers read
	 * them by index.
	 */
	JSONArray options;
	String param;
	String permission;
	int rval;

	public int getMsg_id() {
		return msg_id;
	}

	public JSONArray getOptions() {
		return options;
	}

	public String getParam() {
		return param;
	}

	public String getPermission() {
		return permission;
	}

	public int getRval() {
		return rval;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setOptions(JSONArray options) {
		this.options = options;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}
}
