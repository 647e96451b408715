/*
 * Carries an int message type, such as ALBUM or THUMBS_UP_STATUS_UPDATE, together with a Bundle of
 * extra data. Nothing checks the type against these constants.
 */
package com.hikvision.automobile.model;

import android.os.Bundle;

public class FragmentEvent {

	public static final int ALBUM = 0x01;
	/**
	 * 点赞状态Update
	 */
	public static final int THUMBS_UP_STATUS_UPDATE = 0x02;

	/**
	 * Stored as passed, so readers of getData must allow for null.
	 */
	private Bundle data;
	private int msgType;

	public FragmentEvent(int msgType, Bundle data) {
		this.msgType = msgType;
		this.data = data;
	}

	public Bundle getData() {
		return data;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setData(Bundle data) {
		this.data = data;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

}
