/*
 * NumberPicker subclass whose only addition sets the colour of a picker's divider by reflection.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the colour of the selection divider lines, e.g. "#E2578E", through NumberPicker's
     * private mSelectionDivider field.
     */
    public void setNumberPickerDividerColor(NumberPicker picker, String color) {
        // Works on the picker passed in, which need not be this instance.
        try {
            // Looked up on NumberPicker itself because the field is private there; if it is
            // missing, the exception is caught and the divider stays unchanged.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            // Color.parseColor throws IllegalArgumentException for a malformed string, and the
            // same catch absorbs it.
            field.set(picker, new ColorDrawable(Color.parseColor(color)));
            // Redraws so the new divider shows at once.
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
