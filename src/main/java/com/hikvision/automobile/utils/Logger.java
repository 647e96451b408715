package com.hikvision.automobile.utils;

import android.util.Log;

import com.hikvision.automobile.config.LogTags;

public class Logger {

    public static void d(String msg) {
        Log.d(LogTags.LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        Log.i(LogTags.LOG_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
