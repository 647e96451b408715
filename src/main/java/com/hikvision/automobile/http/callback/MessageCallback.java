package com.hikvision.automobile.http.callback;

/**
 * Delivers a message, optionally with an extra string.
 */
public interface MessageCallback {

    void onMessage(String msg);

    void onMessageWithExtra(String msg, String extra);
}
