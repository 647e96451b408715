/*
 * Reports a transfer's progress, then success with a hash or failure with a message.
 */
package com.hikvision.automobile.callback;

public interface TransferListener {

	/**
	 * 进度回调
	 */
	void onProgress(long completed, long total);

	/**
	 * 成功回调
	 */
	void onSuccess(String hash);

	/**
	 * 失败回调
	 */
	void onFailure(String msg);
}
