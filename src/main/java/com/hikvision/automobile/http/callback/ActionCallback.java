/*
 * Reports that an operation succeeded, or that it failed with a message.
 */
package com.hikvision.automobile.http.callback;

/**
 * Description 操作回调
 */
public interface ActionCallback {

    void onSuccess();

    void onFailure(String message);
}
