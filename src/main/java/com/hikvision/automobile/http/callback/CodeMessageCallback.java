package com.hikvision.automobile.http.callback;

/**
 * Offers two failure forms, one of them carrying a second code.
 */
public interface CodeMessageCallback {

    void onFailure(int code, String message);

    void onFailureWithCode(int firstCode, String message, int secondCode);

}
