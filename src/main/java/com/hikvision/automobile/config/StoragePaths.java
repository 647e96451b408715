/*
 * Fixed external-storage locations for the app, computed once when the class loads from
 * Environment.getExternalStorageDirectory.
 */
package com.hikvision.automobile.config;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /**
     * 应用使用到的根目录
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zhinengcheju";

    /**
     * Sits directly under the storage root, not under rootDir.
     */
    public static final String crashDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;

    /**
     * Each rootDir subfolder ends with a separator so a file name can be appended directly, e.g.
     * imageDir + "a.jpg" gives <storage>/zhinengcheju/image/a.jpg.
     */
    public static final String netShareDir = rootDir + File.separator + "netShare" + File.separator;

    public static final String normalDir = rootDir + File.separator + "normal" + File.separator;

    public static final String eventDir = rootDir + File.separator + "event" + File.separator;

    public static final String imageDir = rootDir + File.separator + "image" + File.separator;

    public static final String cacheDir = rootDir + File.separator + "cache" + File.separator;

    public static final String firmwareDir = rootDir + File.separator + "firmware" + File.separator;

    public static final String userIconDir = rootDir + File.separator + "userIcon" + File.separator;

    /**
     * Under the storage root, with no trailing separator, unlike the folders above.
     */
    public static final String tmpUploadDir = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+ "tmp_upload";
}
