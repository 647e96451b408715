package com.hikvision.automobile.http.callback;

/**
 * Description 上传回调
 */
public interface UploadCallback {

    /**
     * Reports the upload outcome and message; onFailure is the path without a result.
     */
    void onResult(boolean isSuccess, String msg, String ext);

    void onFailure();

}
