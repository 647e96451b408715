/*
 * Holds a device string and a firmware version string, both null until set, with plain getters and
 * setters.
 */
package com.hikvision.automobile.model;

public class UpdateJson {
	private String device;
	private String firmwareVersion;

	public String getDevice() {
		return device;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

}
