/*
 * Holds only msg_id and rval, both zero until set, with plain getters and setters.
 */
package com.hikvision.automobile.model;

public class GetRvalAndIDJson {

	int msg_id;
	int rval;

	public int getMsg_id() {
		return msg_id;
	}

	public int getRval() {
		return rval;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}
}
