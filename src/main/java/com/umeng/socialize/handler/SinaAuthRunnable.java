package com.umeng.socialize.handler;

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
		// activityRef may be empty if init had no Activity or it was collected.
		OauthDialog localThirdAuthDialog = new OauthDialog(handler.activityRef.get(), SHARE_MEDIA.SINA, new SinaAuthCallback(handler, callback));
		localThirdAuthDialog.setAuthUrl(
				"sina2/main?uid");
		localThirdAuthDialog.show();
	}
}
