/*
 * Holds five values, msg_id, passwd, rval, ssid and token, each with a plain getter and setter and
 * no checks on set. The ints read zero and the strings null until their setters run.
 */
package com.hikvision.automobile.model;

public class ChangeWIFIJson {
	int msg_id;
	String passwd;
	int rval;
	String ssid;
	int token;

	public int getMsg_id() {
		return msg_id;
	}

	public String getPasswd() {
		return passwd;
	}

	public int getRval() {
		return rval;
	}

	public String getSsid() {
		return ssid;
	}

	public int getToken() {
		return token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setToken(int token) {
		this.token = token;
	}

}
