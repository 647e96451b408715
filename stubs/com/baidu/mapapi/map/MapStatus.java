// Stand-in for the Baidu map SDK's map state (com.baidu.mapapi.map.MapStatus): centre, zoom and
// the visible bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        // The visible span halves with each zoom level.
        double half = 180.0 / Math.pow(2, zoom);
        // The SDK takes the bounds from the view on screen.
        this.bound = new LatLngBounds(new LatLng(target.latitude + half / 2, target.longitude + half),
                new LatLng(target.latitude - half / 2, target.longitude - half));
    }
}
