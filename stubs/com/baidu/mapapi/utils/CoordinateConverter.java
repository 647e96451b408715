// Stand-in for the Baidu map SDK's coordinate converter
// (com.baidu.mapapi.utils.CoordinateConverter). The stand-in map uses the platform's coordinates
// as they are, so convert returns the given point unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private LatLng source;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    public LatLng convert() {
        // The SDK shifts GPS points into its BD-09 coordinates.
        return source == null ? null : new LatLng(source.latitude, source.longitude);
    }
}
