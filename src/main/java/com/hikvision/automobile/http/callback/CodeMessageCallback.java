package com.hikvision.automobile.http.callback;

/**
 * Reports a failed upload, or a reply to an upload with the id the server gave the file.
 */
public interface CodeMessageCallback {

    void onFailure(int code, String message);

    void onSuccess(int code, String message, int mediaId);

}
