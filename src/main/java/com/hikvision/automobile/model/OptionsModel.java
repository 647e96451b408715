/*
 * Pairs an option name with a boolean status that starts false.
 */
package com.hikvision.automobile.model;

public class OptionsModel {

	boolean status = false;
	String optionName;

	public OptionsModel() {

	}

	/**
	 * The argument must be a String at runtime, since it is cast rather than converted with
	 * toString.
	 */
	public OptionsModel(CharSequence charSequence) {

		optionName = (String) charSequence;
	}

	public String getOptionName() {
		return optionName;
	}

	public boolean isStatus() {
		return status;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
