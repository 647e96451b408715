/*
 * Holds a user's profile: address, creation time, media URL, nick name, sex, and a list of CarInfo
 * entries for the user's cars. Every value is stored and returned as given, with no checks.
 */
package com.hikvision.automobile.http.bean;

import java.util.List;

/**
 * Description 用户信息
 */
public class UserLog {

    private String address;
    /**
     * Stays null until it is set, so callers that iterate over it should check for null first.
     */
    private List<CarInfo> carInfos;
    /**
     * Kept as a string; nothing here parses it.
     */
    private String createTime;
    private String mediaUrl;//用户头像
    private String nickName;
    private String sex;

    public String getAddress() {
        return address;
    }

    public List<CarInfo> getCarInfos() {
        return carInfos;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCarInfos(List<CarInfo> carInfos) {
        this.carInfos = carInfos;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

}
