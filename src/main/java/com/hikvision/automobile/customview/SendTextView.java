/*
 * Ties enabled state to opacity, full when enabled and half when disabled, so these two methods
 * keep the look and the state matched where setEnabled alone would not.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 发送按钮：发送中不可点击并变暗
 */
public class SendTextView extends TextView {

    public SendTextView(Context context) {
        super(context);
    }

    public SendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewEnable() {
        setEnabled(true);
        setAlpha(1.0f);
    }

    public void setViewDisable() {
        setEnabled(false);
        setAlpha(0.5f);
    }
}
