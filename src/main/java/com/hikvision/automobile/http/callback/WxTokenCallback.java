/*
 * Delivers a WxAccessToken once one is fetched, or an integer error code otherwise.
 */
package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.WxAccessToken;

/**
 * Description 微信获取Token回调
 */
public interface WxTokenCallback {

    void onToken(WxAccessToken accessToken);

    void onError(int errCode);
}
