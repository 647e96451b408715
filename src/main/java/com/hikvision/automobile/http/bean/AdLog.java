/*
 * Holds one advertisement entry, an image URL and a click URL, as a Parcelable. The private Parcel
 * constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.hikvision.automobile.http.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Description 广告记录
 */
public class AdLog implements Parcelable {

    private String hrefUrl; // 点击后url
    private String imageUrl; // 图片url

    public AdLog() {
    }


    /**
     * Reads hrefUrl and then imageUrl. If this order and the one in writeToParcel drift apart, the
     * two URLs come back swapped.
     */
    private AdLog(Parcel parcel) {
        hrefUrl = parcel.readString();
        imageUrl = parcel.readString();
    }

    public static final Creator<AdLog> CREATOR = new Creator<AdLog>() {
        @Override
        public AdLog createFromParcel(Parcel source) {
            return new AdLog(source);
        }

        @Override
        public AdLog[] newArray(int size) {
            return new AdLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two ads are equal when their image URLs match, and two null URLs also match under
     * TextUtils.equals; hrefUrl is ignored. Any argument that is not an AdLog falls through to
     * identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AdLog) {
            return TextUtils.equals(this.imageUrl, ((AdLog) o).getImageUrl());
        } else {
            return super.equals(o);
        }
    }

    public String getHrefUrl() {
        return hrefUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hrefUrl);
        dest.writeString(imageUrl);
    }
}
