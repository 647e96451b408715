package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.AdLog;

import java.util.List;

/**
 * Description 广告回调
 */
public interface AdLogCallback {

    /**
     * Reports the ad list together with its size.
     */
    void onAdLogs(int count, List<AdLog> adLogList);

    void onFailure();

}
