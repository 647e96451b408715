/*
 * Wraps a list of AdLog entries so that the ad list travels as one object; the list is stored as
 * given.
 */
package com.hikvision.automobile.http.bean;

import java.util.List;

public class AdvertiseModel {


    private List<AdLog> list;


    public AdvertiseModel() {
    }


    public AdvertiseModel(List<AdLog> list) {
        this.list = list;
    }

    public List<AdLog> getList() {
        return list;
    }

    public void setList(List<AdLog> list) {
        this.list = list;
    }
}
