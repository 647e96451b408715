/*
 * Authorizes and shares with Sina Weibo. authorize first calls isClientAvailable, which stores the
 * installed client's package and SSO activity in static fields. If a client is found,
 * startSsoActivity launches that activity for a result; otherwise a SinaAuthRunnable posted
 * through UiTasks shows the OAuth dialog. init must run first, because it sets appContext, appKey
 * and sinaHelper, which client detection, SSO and token queries read.
 */
package com.umeng.socialize.handler;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.AuthListener;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.UiTasks;
import com.umeng.socialize.media.ImageMedia;
import com.umeng.socialize.media.MusicMedia;
import com.umeng.socialize.media.VideoMedia;
import com.umeng.socialize.utils.AppUtils;
import com.umeng.socialize.utils.ListenerUtils;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.List;

/**
 * 新浪的授权跳转到新浪客户端实现，如果没有新浪备用方案：跳转到oauth页面授权
 * 
 */
public class SinaHandler extends ShareHandler {

	private Context appContext = null;
	SinaAuthHelper sinaHelper = null;
	
	private ServiceConnection serviceConnection = null;
	private static String packageName = "";

	private static String activityName = "";
	private SHARE_MEDIA shareMedia = SHARE_MEDIA.SINA;
	private AuthListener wrappedListener;
	private String handlerTag = "UmengSinaHandler";
	
	private String appKey = "";
	private boolean needsUnbind = true;
	
	
	
	/**
	 * Returns false only when no activity matches the stored package and class name. When scopes
	 * is non-empty they are joined with commas, e.g. {"a","b"} gives "a,b".
	 */
	private boolean startSsoActivity(Activity context, String appKey,
			String[] scopes, int requestCode) {
		boolean enableSSO = true;

		Intent intent = new Intent();
		intent.setClassName(packageName, activityName);
		intent.putExtra("appKey", appKey);
		intent.putExtra("redirectUri", Config.REDIRECT_URL);
		if (scopes.length > 0)
			intent.putExtra("scope", TextUtils.join(",", scopes));
		try {
			context.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			enableSSO = false;
		}
		// needsUnbind starts true and takes the result of the service check, so once the service
		// is found not running, later calls skip both the check and the unbind.
		if (this.needsUnbind) {
			this.needsUnbind = isSsoServiceRunning(context);
			if (this.needsUnbind && this.serviceConnection != null) {
				context.getApplication().unbindService(this.serviceConnection);
			}

		}
		return enableSSO;
	}

	/**
	 * Asks for at most 100 running services and reports whether any has the Weibo remote SSO class
	 * name; an empty list gives false.
	 */
	private boolean isSsoServiceRunning(Context context) {
		boolean running = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager
				.getRunningServices(100);
		if (runningServices.size() > 0) {
			for (int i = 0; i < runningServices.size(); i++) {
				String className = runningServices
						.get(i).service.getClassName();
				if (className
						.equals("com.sina.weibo.business.RemoteSSOService")) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	private void authorizeViaSso(AuthListener authListener) {
		// Sends no scopes and request code 5650. activityRef must hold an Activity passed to init,
		// and the listener argument is not read here.
		startSsoActivity(activityRef.get(), this.appKey, new String[] {}, 5650);
	}

	@Override
	public int getRequestCode() {
		return 5659;
	}

	@Override
	public Bundle buildShareBundle(ShareContent shareContent) {
		Bundle bundle = new Bundle();
		bundle.putString("media", SHARE_MEDIA.SINA.toString());

		bundle.putString("title", "分享到新浪");
		String txt = "";
		// The suffix is appended directly, e.g. text "Hi" and suffix " #tag" give "Hi #tag"; an
		// empty or null suffix leaves the text alone.
		if (TextUtils.isEmpty(shareContent.suffix)) {
			txt = shareContent.text;
		} else {
			txt = shareContent.text + shareContent.suffix;
		}
		
		bundle.putString("txt", txt);

		// pic holds an image path or the marker "music" or "video"; an image without a file, any
		// other media type, or null media leaves pic unset.
		if (shareContent.media != null
				&& shareContent.media instanceof ImageMedia) {
			
			File imageFile = ((ImageMedia) shareContent.media).getImageFile();
			if (imageFile != null)
				bundle.putString("pic", imageFile.getAbsolutePath());
		}else if(shareContent.media != null
				&& shareContent.media instanceof MusicMedia){
			bundle.putString("pic", "music");
		}else if(shareContent.media != null
				&& shareContent.media instanceof VideoMedia){
			bundle.putString("pic", "video");
		}

		bundle.putBoolean("at", true);
		bundle.putBoolean("location", false);
		return bundle;
	}

	@Override
	public void init(final Context context, PlatformConfig.Platform config) {
		super.init(context, config);
		this.appContext = context.getApplicationContext();
		this.appKey = ((PlatformConfig.SinaWeibo) config).appKey;
		sinaHelper = new SinaAuthHelper(context, SHARE_MEDIA.SINA.toString());
	}

	@Override
	public void authorize(AuthListener authListener) {
		// Only the dialog path receives the wrapped listener. The check below must run before the
		// SSO launch because it fills the package and activity fields.
		wrappedListener = ListenerUtils
				.wrap(AuthListener.class, authListener);
		if (isClientAvailable()) {
			authorizeViaSso(authListener);
			return;
		}
		UiTasks.post(new SinaAuthRunnable(this, wrappedListener));

	}
	
	@Override
	public String getAppId() {
		return sinaHelper.getAppId();
	}

	

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SINA;
	}

	@Override
	public boolean isClientAvailable() {

		// weibog3 is checked before weibo, and both map to the same SSO activity class; when
		// neither is installed, the static fields keep their earlier values.
		if (AppUtils.isAppInstalled("com.sina.weibog3", this.appContext)) {
			packageName = "com.sina.weibog3";
			activityName = "com.sina.weibo.SSOActivity";
		} else if (AppUtils.isAppInstalled("com.sina.weibo", this.appContext)) {
			packageName = "com.sina.weibo";
			activityName = "com.sina.weibo.SSOActivity";
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean isAuthorized() {
		Log.d("xxxxxx isauth");
		return this.sinaHelper.isAuthorized();
	}

}
