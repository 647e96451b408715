/*
 * Plain holder for one car of an account: brand, plate number, account id and purchase year-month.
 * All four are strings with getters and setters, and none is checked.
 */
package com.hikvision.automobile.http.bean;

/**
 * 车辆基本信息
 */
public class CarInfo {

    private String carBrand;//品牌
    private String carNum;//车牌号
    private String id ;//账号id
    /**
     * Kept as text; nothing here parses it as a date.
     */
    private String yearMonth ;//购车时间

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getId() {
        return id;
    }

    public String getYearMonth() {
        return yearMonth;
    }



    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }


}
