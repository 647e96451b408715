/*
 * Wraps the system WifiManager behind a lazily created singleton that holds the application
 * context. It switches Wi-Fi on or off either directly or through its Handler, which picks the
 * direction from the enableWifi field whenever a message arrives. It also reports the current SSID
 * and, run as a Runnable, enables the network whose id is stored in networkId.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class WifiHelper implements Runnable {
    private static final String logTag = WifiHelper.class.getSimpleName();

    private Context context = null;
    private static WifiHelper instance = null;
    private WifiManager wifiManager = null;
    private WifiInfo wifiInfo = null;
    private int networkId = -1;
    private boolean autoConnect = true;
    private boolean enableWifi = false;
    private List<Boolean> resultFlags = new ArrayList<Boolean>();

    private WifiHelper(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.wifiInfo = wifiManager.getConnectionInfo();
    }

    public static WifiHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no Activity. The Handler
            // field is built during this construction, so the first call must come from a thread
            // with a Looper.
            instance = new WifiHelper(context.getApplicationContext());
        }

        return instance;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (enableWifi) {
                openWifi();
            } else {
                closeWifi();
            }
        };
    };

    public static boolean containsSsid(List<ScanResult> wifiList, String ssid) {
        boolean res = false;
        if (!(ssid == null || wifiList.isEmpty() || wifiList.size() == 0)) {
            for (int i = 0; i < wifiList.size(); i++) {
                // Only the scan result's SSID is upper-cased, so ssid must already be upper case
                // to match.
                if (ssid.equals(wifiList.get(i).SSID.toUpperCase())) {
                    res = true;
                }
            }
        }

        return res;
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public String getSsid() {
        return wifiManager.getConnectionInfo().getSSID().toString();
    }

    @Override
    public void run() {
        // Passing true asks the system to disable all other configured networks while connecting
        // to this one.
        wifiManager.enableNetwork(this.networkId, true);
    }
}
