package com.hikvision.automobile.http.callback;

/**
 * Lets the caller react to one of two outcomes.
 */
public interface DualActionCallback {

    void onFirst();

    void onSecond();

}
