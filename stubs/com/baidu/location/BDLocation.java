// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the latitude,
// longitude and accuracy radius that LocationClient takes from the platform's last known location.
package com.baidu.location;

import java.util.List;

public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** This stand-in finds no places of its own; the reverse geocoder gives them. */
    public List getPoiList() {
        return null;
    }
}
