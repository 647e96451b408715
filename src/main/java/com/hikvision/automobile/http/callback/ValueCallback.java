package com.hikvision.automobile.http.callback;

/**
 * Delivers a single value, or a value with an added string.
 */
public interface ValueCallback {

    void onValue(String value);

    void onValuePair(String value, String addition);

}
