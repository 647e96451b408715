/*
 * Adds only the two constructors to PhotoView; layout inflation calls the (Context, AttributeSet)
 * one.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * 可双指缩放的图片
 */
public class ZoomImageView extends PhotoView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
