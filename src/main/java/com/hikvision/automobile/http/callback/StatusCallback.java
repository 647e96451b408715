package com.hikvision.automobile.http.callback;

/**
 * Delivers the code's expiry time on success, or an error text.
 */
public interface StatusCallback {

    void onSuccess(int expireTime);

    void onFailure(String error);
}
