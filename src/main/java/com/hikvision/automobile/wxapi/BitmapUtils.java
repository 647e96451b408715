/*
 * Encodes a Bitmap as JPEG at quality 100 into a byte array, and can recycle the bitmap afterward.
 */
package com.hikvision.automobile.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static byte[] toJpegBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling waits until compress has read the pixels, so callers that pass true must not
        // use the bitmap afterward.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
