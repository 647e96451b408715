/*
 * Delivers a code and message on success, or an error text.
 */
package com.hikvision.automobile.http.callback;

/**
 * Description 回调
 */
public interface StringCallback {

    void onError(String msg);

    void onSuccess(String code, String msg);
}
