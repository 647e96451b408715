package com.hikvision.automobile.utils;

import android.app.Activity;

import com.haizhen.customone.R;

/**
 * Called by the cloud screens when the phone is on the camera's Wi-Fi, which has no internet: the
 * user is told so. The four names are the ones the callers use.
 */
public class BrandHelper {

    public static void applyTo(Activity activity) {
        ToastUtils.showToast(activity, R.string.device_wifi_no_internet);
    }

    public static void onDeviceWifi(Activity activity) {
        applyTo(activity);
    }

    public static void apply(Activity activity) {
        applyTo(activity);
    }

    public static void applyBrand(Activity activity) {
        applyTo(activity);
    }
}
