package com.hikvision.automobile.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * The part after the last "/", for paths and URLs; null gives null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Without a slash, lastIndexOf returns -1 and the whole string is returned. "a/b.mp4"
        // gives "b.mp4".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        // The dot is searched only in the name, so "dir.v2/file" gives "file". A null path fails
        // here.
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 2 for a photo (.jpg), 3 for a video (.mp4), 0 for anything else (.thm, "_tmp").
     */
    public static int getFileType(String path) {
        // Locale.US keeps the result independent of the device language. path must not be null.
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg")) {
            return 2;
        } else if (lower.endsWith(".mp4")) {
            return 3;
        }
        return 0;
    }

    /**
     * Prefix of the download toasts: the file name.
     */
    public static String getFileTag(String path) {
        // The trailing space separates the name from the message.
        return getFileName(path) + " ";
    }

    /**
     * Renames dir/from to dir/to, replacing an existing target.
     */
    public static boolean renameFile(String dir, String from, String to) {
        // The target is deleted first so the rename can take its place. The method returns only
        // the renameTo result.
        File target = new File(dir, to);
        if (target.exists()) {
            target.delete();
        }
        return new File(dir, from).renameTo(target);
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * The time in a device file name, as RtspClientManager.parseFileTime reads it.
     */
    public static Calendar parseDate(String path) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(RtspClientManager.parseFileTime(getFileName(path)));
        return calendar;
    }

    public static String getThumbnailPath(String path) {
        return RtspClientManager.getThumbnailPath(path);
    }

    /**
     * Deletes the files under dir, and the files in its sub folders, keeping the folders.
     */
    public static void deleteFiles(String dir) {
        // A missing folder or a plain file leaves nothing to do.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file.getPath());
            } else {
                file.delete();
            }
        }
    }

    /**
     * Deletes dir with everything in it.
     */
    public static void deleteDirectory(String dir) {
        File folder = new File(dir);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // The folder is deleted last, because a non-empty folder cannot be deleted.
        folder.delete();
    }

    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // A plain file or unreadable folder counts as 0 bytes.
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /**
     * The newest version sub folder of dir, "" when there is none.
     */
    public static String getFirmwareVersion(String dir) {
        // A folder name with no digits compares equal to "" and is never chosen. If no folder
        // qualifies, "" is returned.
        String newest = "";
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return newest;
        }
        for (File file : files) {
            if (file.isDirectory() && compareVersion(file.getName(), newest) > 0) {
                newest = file.getName();
            }
        }
        return newest;
    }

    /**
     * Compares versions such as "V1.10.0" part by part as numbers, so 10 comes after 9.
     */
    public static int compareVersion(String first, String second) {
        // Letters are stripped, so "V1.10.0" becomes "1.10.0". Missing or empty parts count as 0,
        // so "1.2" equals "1.2.0". A digit run too long for a long throws NumberFormatException.
        String[] a = first.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = second.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                // Example: "1.10" against "1.9" compares 10 with 9 and returns 1.
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
