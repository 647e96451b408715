package com.umeng.socialize.handler;

import android.app.Activity;

import com.umeng.socialize.AuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.view.OauthDialog;

class SinaAuthRunnable implements Runnable {

	final SinaHandler handler;
	final AuthListener callback;
	SinaAuthRunnable(SinaHandler handler,AuthListener callback){
		this.handler = handler;
		this.callback = callback;
	}
	public void run() {
		// activityRef is null if init had no Activity and empty if it was collected; the dialog then
		// has no window, so the listener is told of the error instead.
		Activity activity = handler.activityRef == null ? null : handler.activityRef.get();
		if (activity == null) {
			new SinaAuthCallback(handler, callback).onError(SHARE_MEDIA.SINA, 0, new IllegalStateException("no activity"));
			return;
		}
		OauthDialog dialog = new OauthDialog(activity, SHARE_MEDIA.SINA, new SinaAuthCallback(handler, callback));
		dialog.setAuthUrl(
				"sina2/main?uid");
		dialog.show();
	}
}
