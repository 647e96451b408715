/*
 * Carries an isWrite flag with either an int type code or a text message. Each constructor sets
 * only one of the two, so the other stays UNKNOWN_TYPE (-1) or null, and readers can tell the two
 * kinds apart that way.
 */
package com.hikvision.automobile.model;

/**
 *
 * 跟Ambarella底层交互事件
 *
 */
public class MessageEvent {

	private boolean isWrite = false;

	public final static int UNKNOWN_TYPE = -1;

	private int ambaType = UNKNOWN_TYPE;

	private String message;

	public MessageEvent(boolean isWrite, int ambaType) {
		this.isWrite = isWrite;
		this.ambaType = ambaType;
	}

	public MessageEvent(boolean isWrite, String message) {
		this.isWrite = isWrite;
		this.message = message;
	}

	public int getAmbaType() {
		return ambaType;
	}

	public String getMessage() {
		return message;
	}

	public boolean isWrite() {
		return isWrite;
	}

}
