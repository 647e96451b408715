package com.hikvision.automobile.utils;

import android.app.Activity;

import com.haizhen.customone.R;

/**
 * Called by the cloud screens when the phone is on the camera's Wi-Fi, which has no internet: the
 * user is told so.
 */
public class BrandHelper {

    /**
     * Only shows a toast. The network is left unchanged.
     */
    public static void onDeviceWifi(Activity activity) {
        ToastUtils.showToast(activity, R.string.device_wifi_no_internet);
    }
}
