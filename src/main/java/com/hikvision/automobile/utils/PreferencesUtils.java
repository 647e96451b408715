package com.hikvision.automobile.utils;

import android.content.Context;

/**
 * Booleans and Strings in the same preferences file as SharedPrefUtils.
 */
public class PreferencesUtils {

    public static boolean getBooleanPref(Context context, String key) {
        return context.getSharedPreferences(SharedPrefUtils.prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        context.getSharedPreferences(SharedPrefUtils.prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPrefUtils.putPref(context, key, value);
    }
}
