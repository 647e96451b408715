/*
 * Cuts children off from touches by intercepting every event while the flag is false, which sends
 * them to the layout's own onTouchEvent instead.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children stop getting touches while setChildClickable(false).
 */
public class ChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting steals the current gesture, and children already handling it get a cancel
        // event.
        return !childClickable;
    }
}
