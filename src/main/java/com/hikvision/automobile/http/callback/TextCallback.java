package com.hikvision.automobile.http.callback;

/**
 * Delivers a text, or reports that the operation was cancelled.
 */
public interface TextCallback {

    void onText(String text);

    void onCancel();

}
