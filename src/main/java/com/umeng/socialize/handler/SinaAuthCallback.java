/*
 * Relays cancel, error and completion events to the caller's AuthListener, doing nothing for an
 * event when that listener is null.
 */
package com.umeng.socialize.handler;

import com.umeng.socialize.AuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

class SinaAuthCallback implements AuthListener {

	final SinaHandler handler;
	private AuthListener listener = null;

	SinaAuthCallback(SinaHandler handler, AuthListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void onCancel(SHARE_MEDIA platform, int eCode) {
		if (listener != null) {
			listener.onCancel(platform, eCode);
		}
	}

	@Override
	public void onError(SHARE_MEDIA platform, int eCode, Throwable t) {
		if (listener != null) {
			listener.onError(platform, eCode, t);
		}

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			Map<String, String> info) {
		// The info is saved through the handler's sinaHelper before it is forwarded, so the token
		// is kept even when there is no listener.
		this.handler.sinaHelper.saveToken(info).apply();
		if (listener != null) {
			listener.onComplete(platform, eCode, info);
		}

	}

}
