package com.hikvision.automobile.utils;

import android.content.Context;

/**
 * Device rval to text, over RtspClientManager.getErrorMessage; the index is the rval itself.
 */
public class ErrorCodeTable {
    private Context context;

    public ErrorCodeTable(Context context) {
        this.context = context;
    }

    /**
     * This is an identity mapping: code 5 gives index 5.
     */
    public int indexOfCode(int code) {
        return code;
    }

    public String getReason(int index) {
        return RtspClientManager.getErrorMessage(context.getResources(), index);
    }
}
