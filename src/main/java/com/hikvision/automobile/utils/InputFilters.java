package com.hikvision.automobile.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input limits for the camera's Wi-Fi name (letters, digits, '-' and '_') and password (printable
 * ASCII without spaces), both at most 20 characters.
 */
public class InputFilters {
    private static final int MAX_LENGTH = 20;

    public static void applyNameFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{charFilter("[A-Za-z0-9_-]*"), new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    public static void applyCommandFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{charFilter("[\\x21-\\x7E]*"), new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    private static InputFilter charFilter(final String regex) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.subSequence(start, end).toString().matches(regex) ? null : "";
            }
        };
    }
}
