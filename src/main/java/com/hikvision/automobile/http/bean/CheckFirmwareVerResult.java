/*
 * Carries the answer to a firmware check: whether an upgrade is needed, and the address of the
 * firmware.
 */
package com.hikvision.automobile.http.bean;

public class CheckFirmwareVerResult {

    private boolean needUpgrade;
    private String firmwareAddr;


    public String getFirmwareAddr() {
        return firmwareAddr;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }


    public void setFirmwareAddr(String firmwareAddr) {
        this.firmwareAddr = firmwareAddr;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }
}
