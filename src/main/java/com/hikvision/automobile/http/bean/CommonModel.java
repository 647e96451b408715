/*
 * Pairs a type code with an untyped payload; callers cast obj according to type.
 */
package com.hikvision.automobile.http.bean;

/**
 * Description 列表项：type 0 广告，1 最新标题，2 车记录
 */
public class CommonModel {

    private int type;
    private Object obj;

    public CommonModel(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }
}
