package com.hikvision.automobile.http.callback;

/**
 * Reports success, or failure with an error text.
 */
public interface TextCallback {

    void onFailure(String error);

    void onSuccess();

}
