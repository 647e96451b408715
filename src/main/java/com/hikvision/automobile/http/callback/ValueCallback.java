package com.hikvision.automobile.http.callback;

/**
 * Delivers the session id and nick name on success, or a failure code.
 */
public interface ValueCallback {

    void onFailure(String code);

    void onSuccess(String sessionId, String nickName);

}
