/*
 * Shows or hides the soft keyboard for an EditText through the input method service taken from the
 * application instance, so callers need no Context of their own.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hikvision.automobile.MyApplication;

public final class KeyboardUtils {
    private static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) MyApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(EditText editText) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        getInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(EditText editText) {
        getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
