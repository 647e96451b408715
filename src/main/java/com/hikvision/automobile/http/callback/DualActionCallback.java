package com.hikvision.automobile.http.callback;

/**
 * Lets the caller react to success or failure.
 */
public interface DualActionCallback {

    void onSuccess();

    void onFailure();

}
