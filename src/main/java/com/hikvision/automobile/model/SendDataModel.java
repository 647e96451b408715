/*
 * Holds a byte array with a message id that reads -1 while unset. The array is stored by
 * reference, not copied.
 */
package com.hikvision.automobile.model;

public class SendDataModel {
	private byte[] data;
	private int msgId = -1;

	public byte[] getData() {
		return data;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
}
