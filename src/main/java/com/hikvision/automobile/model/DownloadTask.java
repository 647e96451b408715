package com.hikvision.automobile.model;

/**
 * A download record listed by DownloadListActivity.
 */
public class DownloadTask {
    /**
     * No setters or constructor arguments, so both fields keep their defaults of null and 0 unless
     * set by reflection.
     */
    private String fileName;
    private int downloadState;

    public String getFileName() {
        return fileName;
    }

    public int getDownloadState() {
        return downloadState;
    }
}
