/*
 * Reads and writes string values in one private SharedPreferences file named by prefsName; because
 * that field is public and static, changing it redirects every later call. getPref yields null for
 * a missing key, and putPref's commit writes synchronously and returns whether it succeeded.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {
    public static String prefsName = "userInfo";

    public static String getPref(Context context, String key) {
        return getPrefOrDefault(context, key, null);
    }

    public static String getPrefOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static boolean putPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

}
