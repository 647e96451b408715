/*
 * Keeps a weak reference to one ReportActivity in a static field, so other screens can reach it
 * without keeping it alive. getActivity returns null before setActivity, after clear, or once the
 * activity has been collected.
 */
package com.hikvision.automobile.share;

import java.lang.ref.WeakReference;

/**
 * 保存当前打开的 ReportActivity，拍照预览确认后把照片加入其中
 */
public class ReportActivityHolder {

    private static WeakReference<ReportActivity> activityRef;

    public static void setActivity(ReportActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static ReportActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void clear() {
        activityRef = null;
    }
}
