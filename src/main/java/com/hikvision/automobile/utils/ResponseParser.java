/*
 * Static helpers that map a reply string from the device onto GetOptionsJson or SendParamsJson
 * with fastjson and return one field from it. Each helper catches JSONException, and the
 * NullPointerException raised when no object comes back, prints the stack trace and returns a
 * sentinel instead: -1 for the int fields and null for the string fields.
 */
package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.SendParamsJson;

/**
 * 解析JSON工具类
 */

public class ResponseParser {

    /**
     * 解析指令结果中的rval
     *
     * @param jsonString json
     * @return rval，解析失败返回-1
     */
    public static int parseRval(String jsonString) {
        // Stays -1 whenever parsing or field access throws, so callers can't tell a failed parse
        // from a reply whose rval really is -1.
        int rval = -1;
        try {
            GetOptionsJson json = JSON.parseObject(jsonString, GetOptionsJson.class);
            rval = json.getRval();
        } catch (JSONException e) {
            Logger.log("出错了");
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
        return rval;
    }

    /**
     * RtspClientManager's resultListener uses this to pick which listeners get a reply; an
     * unparseable chunk yields -1 and goes to listeners registered for -1.
     */
    public static int parseMsgId(String jsonString) {
        int msg_id = -1;
        try {
            SendParamsJson json = JSON.parseObject(jsonString, SendParamsJson.class);
            msg_id = json.getMsg_id();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return msg_id;
    }

    public static String parseType(String jsonString) {
        String type = null;
        try {
            SendParamsJson json = JSON.parseObject(jsonString, SendParamsJson.class);
            type = json.getType();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return type;
    }

    public static String parseParam(String jsonString) {
        String param = null;
        try {
            SendParamsJson json = JSON.parseObject(jsonString, SendParamsJson.class);
            param = json.getParam();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return param;
    }

}
