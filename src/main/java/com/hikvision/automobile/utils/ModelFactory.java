package com.hikvision.automobile.utils;

import com.hikvision.automobile.http.bean.CommonModel;

public final class ModelFactory {

    private ModelFactory() {
    }

    /**
     * @param type 0 广告，1 最新标题，2 车记录
     */
    public static CommonModel createModel(int type, Object obj) {
        return new CommonModel(type, obj);
    }
}
