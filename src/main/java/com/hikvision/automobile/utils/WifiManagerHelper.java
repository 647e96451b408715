package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.hikvision.automobile.MyApplication;

/**
 * Wi-Fi on the application context; switching Wi-Fi off goes through WifiHelper.
 */
public class WifiManagerHelper {
    private static final long CONNECT_TIMEOUT = 20000;
    private static WifiManagerHelper instance;

    private Context context;
    private WifiManager wifiManager;

    public enum WifiCipherType {
        WIFICIPHER_WPA
    }

    /**
     * Called on the main thread. Failure codes: 1 Wi-Fi could not be opened, 2 addNetwork
     * failed, 3 enableNetwork failed, 4 timeout.
     */
    public interface WifiCallback {
        void onConnectStart();

        void onConnectSuccess(NetworkInfo networkInfo);

        void onDisconnected(NetworkInfo networkInfo);

        void onConnectError();

        void onConnectFailure(int code);
    }

    private WifiManagerHelper(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiManagerHelper getInstance() {
        if (instance == null) {
            instance = new WifiManagerHelper(MyApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void disableWifi() {
        WifiHelper.getInstance(context).closeWifi();
    }

    public WifiConfiguration createConfiguration(String ssid, String pwd, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + pwd + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    /**
     * Opens Wi-Fi, adds and enables the network, then checks every 500 ms until the phone is
     * connected to it or CONNECT_TIMEOUT has passed. Call it on the main thread.
     */
    public void connect(final WifiConfiguration config, final WifiCallback callback) {
        callback.onConnectStart();
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            callback.onConnectFailure(1);
            return;
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            callback.onConnectFailure(2);
            return;
        }
        if (!wifiManager.enableNetwork(networkId, true)) {
            callback.onConnectFailure(3);
            return;
        }
        final long deadline = SystemClock.uptimeMillis() + CONNECT_TIMEOUT;
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (info != null && info.isConnected() && wifiInfo != null && config.SSID.equals(wifiInfo.getSSID())) {
                    callback.onConnectSuccess(info);
                } else if (SystemClock.uptimeMillis() > deadline) {
                    callback.onConnectFailure(4);
                } else {
                    MainHandler.getInstance().postDelayed(this, 500);
                }
            }
        });
    }
}
