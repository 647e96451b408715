/*
 * Holds one album folder, as MediaLoader builds it: the folder's absolute path, its name, and the
 * media paths in it, with a null name marking the combined folder.
 */
package com.hikvision.automobile.share;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹：路径、名称和其中的媒体文件；名称为 null 表示“全部”
 */
public class FolderInfo {

    private String dirPath;
    private String dirName;
    /**
     * Starts empty and is never replaced. getPaths returns this same list, so callers add entries
     * to it directly.
     */
    private List<String> paths = new ArrayList<>();

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public List<String> getPaths() {
        return paths;
    }
}
