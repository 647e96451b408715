/*
 * Plain holder for six string fields of a device-info reply, each with a getter and setter; a
 * field missing from the reply stays null.
 */
package com.hikvision.automobile.model;

/**
 * Device info reply (msg_id 11). Field names match the JSON keys.
 */
public class GetDeviceInfoJson {

	private String camera_type;
	/**
	 * The version and date are kept as unparsed strings, so any comparison on them compares text.
	 */
	private String firm_ver;
	private String firm_date;
	private String param_version;
	private String serial_num;
	private String verify_code;

	public String getCamera_type() {
		return camera_type;
	}

	public void setCamera_type(String camera_type) {
		this.camera_type = camera_type;
	}

	public String getFirm_ver() {
		return firm_ver;
	}

	public void setFirm_ver(String firm_ver) {
		this.firm_ver = firm_ver;
	}

	public String getFirm_date() {
		return firm_date;
	}

	public void setFirm_date(String firm_date) {
		this.firm_date = firm_date;
	}

	public String getParam_version() {
		return param_version;
	}

	public void setParam_version(String param_version) {
		this.param_version = param_version;
	}

	public String getSerial_num() {
		return serial_num;
	}

	public void setSerial_num(String serial_num) {
		this.serial_num = serial_num;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

}
