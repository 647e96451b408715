/*
 * Delivers the ThumbsUpResult of a like action, or signals failure with no detail.
 */
package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.ThumbsUpResult;

/**
 * Description 点赞回调
 */
public interface ThumbsUpCallback {

    void onThumbsUp(ThumbsUpResult result);

    void onFailure();
}
