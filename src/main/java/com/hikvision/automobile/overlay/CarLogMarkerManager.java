/*
 * Maps each map marker to the car log it shows, so a tapped marker can be traced to its record.
 * removeMarkers takes every tracked marker off the map and forgets it; clearOverlays wipes the
 * whole map without touching the mapping; release drops the mapping and the map reference, after
 * which clearOverlays does nothing. All methods except clearOverlays lock on the manager.
 */
package com.hikvision.automobile.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.hikvision.automobile.http.bean.CarLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图上车记录标注的管理：记住每个标注对应的车记录
 */
public class CarLogMarkerManager {

    private BaiduMap baiduMap;
    private final Map<Marker, CarLog> logs = new HashMap<Marker, CarLog>();

    public CarLogMarkerManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public synchronized void putLog(Marker marker, CarLog log) {
        logs.put(marker, log);
    }

    public synchronized CarLog getLog(Marker marker) {
        return logs.get(marker);
    }

    public synchronized boolean containsLog(CarLog log) {
        // containsValue scans every entry and compares with CarLog.equals, so the cost grows with
        // the number of markers.
        return logs.containsValue(log);
    }

    public synchronized void removeMarkers() {
        for (Marker marker : logs.keySet()) {
            // Removes the marker from the map; the entry itself is dropped by the clear below.
            marker.remove();
        }
        logs.clear();
    }

    public void clearOverlays() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }

    public synchronized void release() {
        logs.clear();
        baiduMap = null;
    }
}
