package com.hikvision.automobile.http.callback;

/**
 * Delivers either a numeric code or a text message.
 */
public interface StatusCallback {

    void onCode(int code);

    void onMessage(String message);
}
