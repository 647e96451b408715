package com.hikvision.automobile.utils;

import android.content.Context;
import android.widget.Toast;

import com.hikvision.automobile.MyApplication;

public class ToastUtils {

    public static void show(int resId) {
        show(MyApplication.getInstance(), resId);
    }

    public static void show(String text) {
        show(MyApplication.getInstance(), text);
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }
}
