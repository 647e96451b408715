/*
 * Converts LatLng points from GPS coordinates to Baidu map coordinates with the SDK's
 * CoordinateConverter, and estimates the inverse by reflecting the forward offset.
 */
package com.hikvision.automobile.utils.geo;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class CoordinateUtils {

    public static LatLng convertFromGps(LatLng gps){
        if (gps == null)
            return null;
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps);
        return converter.convert();
    }

    /**
     * Approximate inverse of convertFromGps: applies the conversion offset in the opposite direction.
     */
    public static LatLng reverseConvert(LatLng gps) {
        if (gps == null)
            return null;
        LatLng gLatLng = convertFromGps(gps);
        // The forward offset is subtracted instead of added: latitude 30.0 converting to 30.002
        // gives 2*30.0 - 30.002 = 29.998.
        double lat = 2.0* gps.latitude - gLatLng.latitude;
        double lng = 2.0 * gps.longitude - gLatLng.longitude;
        return new LatLng(lat, lng);
    }

}
