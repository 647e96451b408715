/*
 * Accepts regular files whose lowercased name ends with one of the suffixes picked by mode. Mode 2
 * keeps .mp4 videos, and any other mode keeps .jpg, .jpeg and .png images.
 */
package com.hikvision.automobile.share;

import java.io.File;
import java.io.FileFilter;

/**
 * 按类型过滤媒体文件：1 图片，2 视频
 */
public class MediaFileFilter implements FileFilter {

    private final String[] suffixes;

    private MediaFileFilter(String... suffixes) {
        this.suffixes = suffixes;
    }

    public static MediaFileFilter forMode(int mode) {
        return mode == 2 ? new MediaFileFilter(".mp4") : new MediaFileFilter(".jpg", ".jpeg", ".png");
    }

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        // Lowercasing makes the match case-insensitive, so "IMG.JPG" passes the image filter.
        String name = file.getName().toLowerCase();
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
