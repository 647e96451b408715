/*
 * Holds token, msg_id, param and rval as ints, all zero until set.
 */
package com.hikvision.automobile.model;

public class GetTokenNumberJson {
	// The Json of GetTokenNumber
	int token;
	int msg_id;
	int param;
	int rval;

	/**
	 * Leaves every field at zero, for callers that fill it through the setters.
	 */
	public GetTokenNumberJson() {

	}

	/**
	 * Arguments come in the order token, msg_id, param, rval, which differs from the order of the
	 * getters.
	 */
	public GetTokenNumberJson(int token, int msg_id, int param, int rval) {
		this.token = token;
		this.msg_id = msg_id;
		this.param = param;
		this.rval = rval;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public int getParam() {
		return param;
	}

	public int getRval() {
		return rval;
	}

	public int getToken() {
		return token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setParam(int param) {
		this.param = param;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}

	public void setToken(int token) {
		this.token = token;
	}

}
