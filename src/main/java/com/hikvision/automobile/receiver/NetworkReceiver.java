/*
 * Turns Wi-Fi and connectivity broadcasts into calls on optional listener interfaces. Setting the
 * network-state or supplicant listener also adds or removes the matching action in the inherited
 * actions set, so those setters must run before register(). onReceive dispatches by action to
 * Wi-Fi enable and disable, coarse connect and disconnect, supplicant authentication errors, and
 * connectivity changes split into mobile and Wi-Fi. Only the network-state and supplicant
 * listeners have setters in this class.
 */
package com.hikvision.automobile.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

public class NetworkReceiver extends AbsReceiver {
    
    private WifiStateListener wifiStateListener = null;
    private NetworkStateListener networkStateListener = null;
    private SupplicantStateListener supplicantListener = null;
    private ConnectivityListener connectivityListener = null;
    
    public interface NetworkStateListener {
        void onConnected(NetworkInfo info);
        
        void onDisconnected(NetworkInfo info);
    }
    
    /**
     * A supplicant listener is also a network-state listener, which is why setSupplicantListener
     * installs it in both roles.
     */
    public interface SupplicantStateListener extends NetworkStateListener {
        void onSupplicantError();
    }
    
    public interface WifiStateListener {
        void onWifiEnabled();
        
        void onWifiDisabled();
    }
    
    public interface ConnectivityListener {
        void onWifiConnected(NetworkInfo info);
        
        void onMobileConnected(NetworkInfo info);
    }
    
    public NetworkReceiver(Context context) {
        super(context);
    }
    
    /**
     * Intermediate states such as enabling, disabling or unknown are ignored, and so is the -1
     * that onReceive passes when the extra is missing.
     */
    protected void handleWifiState(int wifiState) {
        if (wifiStateListener != null) {
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:// 3
                    wifiStateListener.onWifiEnabled();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:// 1
                    wifiStateListener.onWifiDisabled();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Only the coarse CONNECTED and DISCONNECTED states notify listeners. Both listeners are
     * called in turn. After setSupplicantListener both fields hold the same object, which is
     * called once per event.
     */
    protected void handleNetworkState(NetworkInfo info) {
        if (info != null) {
            switch (info.getState()) {
                case DISCONNECTED:
                    if (networkStateListener != null) {
                        networkStateListener.onDisconnected(info);
                    }
                    if (supplicantListener != null && supplicantListener != networkStateListener) {
                        supplicantListener.onDisconnected(info);
                    }
                    break;
                case CONNECTED:
                    if (networkStateListener != null) {
                        networkStateListener.onConnected(info);
                    }
                    if (supplicantListener != null && supplicantListener != networkStateListener) {
                        supplicantListener.onConnected(info);
                    }
                    break;
                case DISCONNECTING:
                case CONNECTING:
                case SUSPENDED:
                case UNKNOWN:
                default:
                    break;
            }
            switch (info.getDetailedState()) {
                case DISCONNECTED:
                    break;
                case SCANNING:
                    break;
                case CONNECTING:
                    break;
                case AUTHENTICATING:
                    break;
                case CAPTIVE_PORTAL_CHECK:
                    break;
                case CONNECTED:
                    break;
                case OBTAINING_IPADDR:
                    break;
                case IDLE:
                    break;
                case SUSPENDED:
                    break;
                default:
                    ;
                    break;
            }
        }
    }
    
    public void setSupplicantListener(SupplicantStateListener listener) {
        this.supplicantListener = listener;
        // Adding an action to the HashSet twice keeps one copy, and removing an absent action does
        // nothing.
        if (supplicantListener == null) {
            actions.remove(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        } else {
            actions.add(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        }
        // The supplicant listener replaces any earlier network-state listener. Passing null clears
        // both listeners and drops both actions.
        setNetworkStateListener(listener);
    }
    
    public void setNetworkStateListener(NetworkStateListener networkStateListener) {
        this.networkStateListener = networkStateListener;
        if (this.networkStateListener == null) {
            actions.remove(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else {
            actions.add(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
    }
    
    protected void handleSupplicantError(int supplicantError) {
        if (supplicantListener != null) {
            // Only ERROR_AUTHENTICATING reaches the listener; other codes and the -1 for a missing
            // extra are ignored.
            switch (supplicantError) {
                case WifiManager.ERROR_AUTHENTICATING: // 1
                    supplicantListener.onSupplicantError();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // -1 is the fallback for a missing extra and matches no case in handleWifiState.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            handleWifiState(wifiState);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The instanceof test both skips a missing extra and guards the cast.
            if (extra instanceof NetworkInfo) {
                NetworkInfo info = (NetworkInfo) extra;
                handleNetworkState(info);
            }
        } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
            // supplicant connection changes are ignored
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED);
            if (extra instanceof SupplicantState) {
                SupplicantState state = (SupplicantState) extra;
                
            }
            // The error code is checked on every supplicant-state broadcast, whatever state it
            // carries.
            int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            handleSupplicantError(supplicantError);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Parcelable extra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_TYPE);
            if (extra instanceof NetworkInfo) {
                NetworkInfo info = (NetworkInfo) extra;
                // Only connected networks are reported; a connectivity broadcast for a lost
                // network produces no callback.
                if (info.isConnected()) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            connectivityListener.onMobileConnected(info);
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            connectivityListener.onWifiConnected(info);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
