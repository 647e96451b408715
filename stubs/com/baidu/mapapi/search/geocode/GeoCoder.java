// Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder). It asks
// no server: a reverse geocode answers on the main thread with an address made from the point
// asked about ("lat, lng") and a place list holding that one place.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        if (location == null) {
            return false;
        }
        String address = String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude);
        PoiInfo poi = new PoiInfo();
        poi.name = address;
        poi.address = address;
        poi.location = location;
        List<PoiInfo> poiList = new ArrayList<PoiInfo>();
        poiList.add(poi);
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, location, poiList);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
