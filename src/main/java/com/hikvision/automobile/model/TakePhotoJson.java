package com.hikvision.automobile.model;

/**
 * A new-file push (msg_id 7, photo_taken or file_new); param is the device path. fileType (2
 * photo, 3 video), url and thumbnailUrl are set by the app.
 */
public class TakePhotoJson extends NotificationJson {

	/**
	 * These are not in the pushed message. The app fills fileType, url and thumbnailUrl after
	 * parsing, and fileType stays 0 until it is set.
	 */
	private int fileType;
	private String url;
	private String thumbnailUrl;

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

}
