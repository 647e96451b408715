// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption). It only
// keeps the values it is given; the stand-in LocationClient reads none of them.
package com.baidu.location;

public class LocationClientOption {

    private String coorType;
    private int scanSpan;
    private boolean openGps;
    private boolean isNeedAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
