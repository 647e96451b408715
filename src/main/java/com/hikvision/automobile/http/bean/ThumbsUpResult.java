/*
 * Holds the server's reply to a like action: the message id it applies to, the new like count and
 * the logged-in user's like value. These are the same fields that CarLog holds.
 */
package com.hikvision.automobile.http.bean;

/**
 * Description 点赞结果
 */
public class ThumbsUpResult {

    private int agreeNumber;
    private int loginUserAgree;
    private int msgId;

    public int getAgreeNumber() {
        return agreeNumber;
    }

    public int getLoginUserAgree() {
        return loginUserAgree;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setAgreeNumber(int agreeNumber) {
        this.agreeNumber = agreeNumber;
    }

    public void setLoginUserAgree(int loginUserAgree) {
        this.loginUserAgree = loginUserAgree;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}
