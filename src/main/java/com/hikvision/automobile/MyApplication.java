/*
 * Holds app-wide login state and image-loader setup in the single Application object, reachable
 * through getInstance() once onCreate has run. onCreate stores the instance, sets up the universal
 * image loader, then builds the shared display options, so getImageOptions() returns null before
 * that. Login state rests on the session id alone: isLoggedIn() and getUserToken() both read it.
 * Device type and firmware version are not held in fields but read from the private "deviceInfo"
 * preferences on every call.
 */
package com.hikvision.automobile;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hikvision.automobile.http.bean.WxAccessToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so it is null until the system has created the Application.
     */
    private static MyApplication instance;

    /** The login account, a phone number with country code. */
    private String userId;
    /** The cloud session id from login; empty means logged out. */
    private String sessionId;
    private String userName;
    private WxAccessToken wxAccessToken;
    /**
     * Filled by putExtra; a repeated key replaces the earlier value.
     */
    private Map<String, String> extras = new HashMap<String, String>();
    private DisplayImageOptions imageOptions;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The loader must be set up once before any display call; createDefault builds a default
        // configuration from this context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    /**
     * Returns the account set by setUserId, or null before it is set; this String signature
     * compiles only because the hidden int getUserId() is stripped from the compile-time Context.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * True only for a non-null, non-empty session id, so setSessionId(null) and setSessionId("")
     * both log out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * Returns the session id itself, so it changes whenever setSessionId does.
     */
    public String getUserToken() {
        return sessionId;
    }

    /**
     * The device type (firmware folder name) that CameraFragment saved in "deviceInfo".
     */
    public String getDeviceType() {
        // Reads the preferences each time, so a new save shows at once; an empty string comes back
        // if nothing was saved.
        return getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("firmName", "");
    }

    /**
     * The device firmware version that CameraFragment saved in "deviceInfo".
     */
    public String getFirmVersion() {
        return getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("firmVersion", "");
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setWxAccessToken(WxAccessToken wxAccessToken) {
        this.wxAccessToken = wxAccessToken;
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }
}
