package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobile.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files downloaded to the app's normal, event and image folders.
 */
public class MediaScanner {

    public interface ScanCallback {
        void onFilesFound(List<File> files);
    }

    private Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /**
     * Scans on the calling (main) thread and hands the files to the callback there.
     */
    public void scanMediaFiles(ScanCallback callback) {
        List<File> files = new ArrayList<File>();
        for (String dir : new String[]{StoragePaths.normalDir, StoragePaths.eventDir, StoragePaths.imageDir}) {
            File[] found = new File(dir).listFiles();
            if (found != null) {
                for (File file : found) {
                    if (file.isFile()) {
                        files.add(file);
                    }
                }
            }
        }
        callback.onFilesFound(files);
    }
}
