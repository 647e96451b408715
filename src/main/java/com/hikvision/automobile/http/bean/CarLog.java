/*
 * Describes one car record posted by a user: who posted it, where and when, its text, images or
 * video, its likes, and the handling status and opinion for an incident. It is a Parcelable, so
 * the private Parcel constructor and writeToParcel must handle the same fields in the same order
 * and with the same types. setUsername also derives hidePhoneNumber, a masked copy of the user
 * name. equals treats two records as the same when their msgId values match. The isSelected flag
 * lives only in memory and is never parceled.
 */
package com.hikvision.automobile.http.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * Description 车记录
 */
public class CarLog implements Parcelable {

    private String address; // 经纬度对应的地址
    private int agreeNumber; // 点赞数
    private String carNum; // 车牌号
    /**
     * Has no setter; it is filled only by setUsername or when the record is read from a Parcel.
     */
    private String hidePhoneNumber; //隐藏手机号
    private List<String> imageUrls; // 图片列表
    private double latitude; // 纬度
    /**
     * Stored as an int separate from agreeNumber; ThumbsUpResult carries the same pair of fields.
     */
    private int loginUserAgree; // 点赞
    private double longitude; // 经度
    private String mediaCoverUrl; // 视频封面
    private String mediaUrl; // 视频地址
    private int msgId; // 消息id
    private int msgType; // 消息类型
    private String nickName; // 车记录上传人昵称
    private String occurAddress; // 事故发生地址
    private String occurDescribe; // 事故发生说明
    private String occurTime; // 事故发生时间
    private String userHeadImgUrl; // 车记录上传人头像
    private String opinion;     // 处理意见
    /**
     * Parceled as a long, unlike occurTime, which is kept as text.
     */
    private long reportTime; // 发送时间
    private int status; // 车记录事故处理状态
    private String textContent; // 文本内容
    private String url; // 跳转url
    private String username; // 车记录上传人

    /**
     * Not written to the Parcel, so a record rebuilt from one always starts unselected.
     */
    private boolean isSelected = false; // 是否选中

    public CarLog() {

    }

    /**
     * Reads every field except isSelected, each with the read method that matches its write in
     * writeToParcel. One mismatch in type or position shifts every field after it.
     */
    private CarLog(Parcel parcel) {
        msgId = parcel.readInt();
        username = parcel.readString();
        nickName = parcel.readString();
        // The masked name is read back as it was stored. It is not rebuilt from username, because
        // setUsername is not called here.
        hidePhoneNumber = parcel.readString();
        reportTime = parcel.readLong();
        loginUserAgree = parcel.readInt();
        agreeNumber = parcel.readInt();
        address = parcel.readString();
        // Longitude comes before latitude here and in writeToParcel, the reverse of the
        // declaration order.
        longitude = parcel.readDouble();
        latitude = parcel.readDouble();
        textContent = parcel.readString();
        url = parcel.readString();
        msgType = parcel.readInt();
        // Reads back the list that writeList produced, using CarLog's class loader, which is
        // enough for String elements. A list written as null comes back as null.
        imageUrls = parcel.readArrayList(CarLog.class.getClassLoader());
        mediaCoverUrl = parcel.readString();
        mediaUrl = parcel.readString();
        carNum = parcel.readString();
        occurAddress = parcel.readString();
        occurDescribe = parcel.readString();
        occurTime = parcel.readString();
        userHeadImgUrl = parcel.readString();
        opinion = parcel.readString();
        status = parcel.readInt();
    }

    /**
     * The Android Parcel machinery uses this to rebuild CarLog objects and arrays. newArray only
     * allocates the array and leaves every slot null.
     */
    public static final Creator<CarLog> CREATOR = new Creator<CarLog>() {

        @Override
        public CarLog createFromParcel(Parcel source) {
            return new CarLog(source);
        }

        @Override
        public CarLog[] newArray(int size) {
            return new CarLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches on msgId alone, so two records with id 42 are equal even when their text or like
     * counts differ. Any other argument goes to Object.equals, which here means identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CarLog) {
            return this.msgId == ((CarLog) o).getMsgId();
        } else {
            return super.equals(o);
        }
    }

    public String getAddress() {
        return address;
    }

    public int getAgreeNumber() {
        return agreeNumber;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getHidePhoneNumber() {
        return hidePhoneNumber;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLoginUserAgree() {
        return loginUserAgree;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMediaCoverUrl() {
        return mediaCoverUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOccurAddress() {
        return occurAddress;
    }

    public String getOccurDescribe() {
        return occurDescribe;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public String getOpinion() {
        return opinion;
    }

    public long getReportTime() {
        return reportTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getUrl() {
        return url;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAgreeNumber(int agreeNumber) {
        this.agreeNumber = agreeNumber;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLoginUserAgree(int loginUserAgree) {
        this.loginUserAgree = loginUserAgree;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMediaCoverUrl(String mediaCoverUrl) {
        this.mediaCoverUrl = mediaCoverUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOccurAddress(String occurAddress) {
        this.occurAddress = occurAddress;
    }

    public void setOccurDescribe(String occurDescribe) {
        this.occurDescribe = occurDescribe;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserHeadImgUrl(String userHeadImgUrl) {
        this.userHeadImgUrl = userHeadImgUrl;
    }

    /**
     * Stores the name as given. When the name has at least 11 characters, it also sets
     * hidePhoneNumber. For shorter, empty or null names, hidePhoneNumber keeps whatever value it
     * had before.
     */
    public void setUsername(String username) {
        this.username = username;
        // 用户名为手机号时，中间四位以****隐藏
        if (!TextUtils.isEmpty(username) && username.length() >= 11) {
            StringBuilder sb = new StringBuilder();
            // Keeps all but the last 8 characters, adds four asterisks, then appends the last 4
            // characters, so exactly four middle characters are hidden. For example, "12345678901"
            // becomes "123" + "****" + "8901", giving "123****8901"; a 13-character name keeps its
            // first 5 characters.
            sb.append(username.substring(0, username.length() - 8)).append("****").append(
                    username.substring(username.length() - 4));
            this.hidePhoneNumber = sb.toString();
        }
    }

    /**
     * Writes the fields in the exact order that the Parcel constructor reads them. A new field
     * must go in at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgId);
        dest.writeString(username);
        dest.writeString(nickName);
        dest.writeString(hidePhoneNumber);
        dest.writeLong(reportTime);
        dest.writeInt(loginUserAgree);
        dest.writeInt(agreeNumber);
        dest.writeString(address);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(textContent);
        dest.writeString(url);
        dest.writeInt(msgType);
        dest.writeList(imageUrls);
        dest.writeString(mediaCoverUrl);
        dest.writeString(mediaUrl);
        dest.writeString(carNum);
        dest.writeString(occurAddress);
        dest.writeString(occurDescribe);
        dest.writeString(occurTime);
        dest.writeString(userHeadImgUrl);
        dest.writeString(opinion);
        dest.writeInt(status);
    }
}
