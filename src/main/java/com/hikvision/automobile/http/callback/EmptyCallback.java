/*
 * Signals only that an operation has finished, and carries no result.
 */
package com.hikvision.automobile.http.callback;

public interface EmptyCallback {

    void onDone();
}
