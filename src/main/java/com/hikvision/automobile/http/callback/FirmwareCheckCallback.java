package com.hikvision.automobile.http.callback;

/**
 * Description 固件版本检查回调
 */
public interface FirmwareCheckCallback {

    /**
     * Reports whether an upgrade is needed, with the firmware address and newest version; onFailure
     * is the path without a result.
     */
    void onResult(boolean needUpgrade, String firmwareAddr, String newestVersion);

    /**
     * Carries no reason, so callers learn only that the check failed.
     */
    void onFailure();

}
