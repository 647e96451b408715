/*
 * One category, an id and a name, that can pass through a Parcel. Its identity is the typeId,
 * which both equals and hashCode use.
 */
package com.hikvision.automobile.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description 分类记录
 */
public class SubjectLog implements Parcelable {

    private int typeId; // 类型id
    private String typeName; // 类型名称

    public SubjectLog() {
    }

    /**
     * Reads typeId and then typeName, the order writeToParcel uses. Changing the order on only one
     * side breaks unparceling.
     */
    private SubjectLog(Parcel parcel) {
        typeId = parcel.readInt();
        typeName = parcel.readString();
    }

    public static final Creator<SubjectLog> CREATOR = new Creator<SubjectLog>() {

        @Override
        public SubjectLog createFromParcel(Parcel source) {
            return new SubjectLog(source);
        }

        @Override
        public SubjectLog[] newArray(int size) {
            return new SubjectLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two categories are equal when their ids match, whatever their names, so id 3 named "A"
     * equals id 3 named "B". An argument that is not a SubjectLog falls back to identity and so
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SubjectLog) {
            return this.typeId == ((SubjectLog) o).getTypeId();
        } else {
            return super.equals(o);
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The hash is the typeId, matching equals.
     */
    @Override
    public int hashCode() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(typeName);
    }
}
