/*
 * Reads screen sizes in pixels from the default display. The real height comes from
 * getRealMetrics, called by reflection, and the navigation bar height is derived from it by
 * subtracting the app-usable height that getMetrics reports.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        int realHeight = 0;
        // Any reflection failure is caught and printed, and the height stays at 0.
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realHeight;
    }

    public static int getNavigationBarHeight(Context activity) {
       // getMetrics can leave out system bars while getRealMetrics reports the full panel, so the
       // difference is the space the bars take. For example, 2340 real and 2210 usable give 130.
       return getRealScreenHeight(activity) - getScreenHeight(activity);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽度
     */

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }
}
