package com.hikvision.automobile.http.callback;

/**
 * Delivers the code and message on success, or a failure code.
 */
public interface MessageCallback {

    void onFailure(String code);

    void onSuccess(String code, String msg);
}
