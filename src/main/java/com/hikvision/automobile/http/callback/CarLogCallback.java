/*
 * Delivers one page of car records with its Page data, or signals an empty result.
 */
package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;

import java.util.List;

/**
 * Description 车记录回调
 */
public interface CarLogCallback {

    void onCarLogs(Page page, List<CarLog> carLogList);

    void onEmpty();
}
