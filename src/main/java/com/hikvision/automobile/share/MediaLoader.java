/*
 * Collects image or video paths from the system media store, newest first, then adds files from
 * the app's own directories that the store did not list, and groups everything by parent folder.
 * The result starts with a combined entry holding every path, followed by one FolderInfo per
 * parent directory in first-seen order. Each path therefore appears in the combined entry and in
 * exactly one folder.
 */
package com.hikvision.automobile.share;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机中的图片或视频（系统媒体库和应用自己的下载目录），按文件夹分组。
 * 第一项为“全部”（名称为 null），在后台线程调用。
 */
public class MediaLoader {

    public static List<FolderInfo> loadImageFolders() {
        // 相册拍照格保存到 ISP_Images
        return loadFolders(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, StoragePaths.imageDir,
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ISP_Images");
    }

    public static List<FolderInfo> loadVideoFolders() {
        // Mode 2 makes the filter accept only .mp4 files from the normal and event directories.
        return loadFolders(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2,
                StoragePaths.normalDir, StoragePaths.eventDir);
    }

    private static List<FolderInfo> loadFolders(Uri uri, int mode, String... appDirs) {
        List<String> paths = new ArrayList<>();
        // Only the DATA column is read, sorted by modification time in descending order, so store
        // entries come newest first.
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        for (String dir : appDirs) {
            // listFiles gives null for a missing or unreadable directory, and the check below then
            // adds nothing.
            File[] files = new File(dir).listFiles(MediaFileFilter.forMode(mode));
            if (files != null) {
                for (File file : files) {
                    // Skips paths the store already returned, so a file that is both indexed and
                    // in an app directory appears once. The check compares exact path strings with
                    // a linear scan.
                    if (!paths.contains(file.getAbsolutePath())) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        FolderInfo all = new FolderInfo();
        // LinkedHashMap keeps folders in the order their first path appears, so the folder holding
        // the newest store file comes first.
        Map<String, FolderInfo> folders = new LinkedHashMap<>();
        for (String path : paths) {
            all.getPaths().add(path);
            File parent = new File(path).getParentFile();
            // Folders are keyed by the parent's absolute path, so two folders with the same name
            // in different places stay separate.
            FolderInfo folder = folders.get(parent.getAbsolutePath());
            if (folder == null) {
                folder = new FolderInfo();
                folder.setDirPath(parent.getAbsolutePath());
                folder.setDirName(parent.getName());
                folders.put(parent.getAbsolutePath(), folder);
            }
            folder.getPaths().add(path);
        }
        List<FolderInfo> result = new ArrayList<>();
        result.add(all);
        result.addAll(folders.values());
        return result;
    }
}
