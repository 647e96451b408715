/*
 * Reports that a task completed, or that it failed with an error message.
 */
package com.hikvision.automobile.http.callback;

public interface TaskCallback {

    void onComplete();

    void onFailed(String errMsg);
}
