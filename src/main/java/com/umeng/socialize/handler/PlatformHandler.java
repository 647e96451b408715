/*
 * Base for platform handlers: init keeps a context and the platform config. When init is given an
 * Activity, it also keeps a weak reference that subclasses read through activityRef. The other
 * methods are defaults for subclasses to override, and both query methods log and return true.
 */
package com.umeng.socialize.handler;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.AuthListener;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.Log;

import java.lang.ref.WeakReference;

/**
 * 所有平台的基类
 */
public abstract class PlatformHandler {

	public void init(Context context, PlatformConfig.Platform config) {
		// The stored context comes from ContextUtil, not from the argument; the argument only
		// feeds activityRef.
		this.context = ContextUtil.getContext();
		this.config = config;
		if (context instanceof Activity) {
			this.activityRef = new WeakReference<Activity>((Activity) context);
		}
	}

	/**
	 * 授权入口
	 * 
	 * @param authListener
	 */
	public void authorize(AuthListener authListener) {
		
	}

	public boolean isClientAvailable() {
		Log.d("该平台不支持查询");
		return true;
	}

	protected int requestCodeMask = 32768;

	protected WeakReference<Activity> activityRef;

	private Context context = null;

	private PlatformConfig.Platform config = null;// 平台配置

	public int getRequestCode() {
		return 0;
	}

	public Context getContext() {
		return context;
	}

	public boolean isAuthorized() {
		Log.d("该平台不支持查询");
		return true;
	}

	/**
	 * 获得平台配置
	 * 
	 * @return
	 */
	public PlatformConfig.Platform getListener() {
		return this.config;
	};

}
