/*
 * Describes one media file by path and timestamp, plus a file type, section, thumbnail path and
 * remote type. Only the two-argument constructor derives fileType from the path, through
 * FileUtils.getFileType; setPath leaves fileType as it was. Two items are equal when their paths
 * match ignoring case, and hashCode agrees with that.
 */
package com.hikvision.automobile.model;

import com.hikvision.automobile.utils.FileUtils;

import java.util.Locale;

public class GridItemModel {
	private String path; // 文件路径

	private long time; // 时间戳

	private int section;

	private int fileType;

	private String thumbPath; // 缩略图路径

	private String remoteType; // 远程设备

	public GridItemModel() {

	}

	public GridItemModel(String path, long time) {
		this.path = path;
		this.time = time;
		this.fileType = FileUtils.getFileType(path);
	}

	/**
	 * Compares paths with equalsIgnoreCase, so "/DCIM/A.MP4" and "/dcim/a.mp4" count as equal. Any
	 * other type falls through to Object.equals, which is false here because the objects differ.
	 * Both paths must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (null == o) {
			return false;
		}
		if (o instanceof GridItemModel) {
			GridItemModel im = (GridItemModel) o;
			return im.path.equalsIgnoreCase(this.path);
		} else {
			return super.equals(o);
		}
	}

	public int getFileType() {
		return fileType;
	}

	public String getPath() {
		return path;
	}

	public String getRemoteType() {
		return remoteType;
	}

	public int getSection() {
		return section;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Hashes the path without regard to case, matching equals.
	 */
	@Override
	public int hashCode() {
		return path.toLowerCase(Locale.ROOT).hashCode();
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRemoteType(String remoteType) {
		this.remoteType = remoteType;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
