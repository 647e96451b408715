/*
 * A media path with its selection flag, made Parcelable so that items can be written to and read
 * back from a Parcel.
 */
package com.hikvision.automobile.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一个媒体文件（图片或视频）及其选中状态
 */
public class MediaItem implements Parcelable {

    private String path; // 文件路径，null 表示拍照/添加格
    private boolean selected; // 是否选中

    public MediaItem() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the path string first, then
     * one byte for the flag. Changing either side alone would misread the parcel.
     */
    private MediaItem(Parcel parcel) {
        path = parcel.readString();
        // Any nonzero byte reads as selected, while writeToParcel only ever writes 1 or 0.
        selected = parcel.readByte() != 0;
    }

    /**
     * Parcelable requires this to rebuild single items and arrays of items from a Parcel.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {

        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
