package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.UserLog;

/**
 * Description 用户记录回调
 */
public interface UserLogCallback {

    /**
     * Passes the user info together with the response code.
     */
    void onUserLog(String code, UserLog userLog);

    void onError(String msg);
}
