package com.hikvision.automobile.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hikvision.automobile.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位帮助类：一个百度定位客户端，把定位结果分发给所有监听者
 */
public final class LocationHelper implements BDLocationListener {

    private static LocationHelper instance = new LocationHelper();
    private final List<LocationCallback> listeners = new ArrayList<LocationCallback>();
    private LocationClient client;

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);
    }

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    public synchronized boolean addListener(LocationCallback listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public synchronized void removeListener(LocationCallback listener) {
        listeners.remove(listener);
    }

    /**
     * 每次定位都重新建立客户端，取得一次新的定位结果
     */
    public void startLocation() {
        if (client != null) {
            client.unRegisterLocationListener(this);
            client.stop();
        }
        client = new LocationClient(MyApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        List<LocationCallback> copy;
        synchronized (this) {
            copy = new ArrayList<LocationCallback>(listeners);
        }
        for (LocationCallback listener : copy) {
            listener.onLocationReceived(location);
        }
    }
}
