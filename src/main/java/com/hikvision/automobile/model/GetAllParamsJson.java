/*
 * Holds msg_id, rval and a fastjson JSONArray named param, each with a plain getter and setter;
 * the array is kept as given and stays null until set.
 */
package com.hikvision.automobile.model;

import com.alibaba.fastjson.JSONArray;

public class GetAllParamsJson {

	int msg_id;
	JSONArray param;
	int rval;

	public int getMsg_id() {
		return msg_id;
	}

	public JSONArray getParam() {
		return param;
	}

	public int getRval() {
		return rval;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setParam(JSONArray param) {
		this.param = param;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}

}
