/*
 * Wraps the pager's intercept step so an IllegalArgumentException from it is logged and counted as
 * not intercepting.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩图片用的 ViewPager：缩放手势时忽略 ViewPager 的越界异常
 */
public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves the gesture with the child, so the zooming image keeps
            // receiving it.
            return false;
        }
    }
}
