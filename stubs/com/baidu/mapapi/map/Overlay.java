// Stand-in for the Baidu map SDK's overlay (com.baidu.mapapi.map.Overlay): remove takes it off the
// map that holds it.
package com.baidu.mapapi.map;

public class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
