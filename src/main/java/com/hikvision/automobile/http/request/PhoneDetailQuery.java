/*
 * Fetches the profile behind a phone number with "phone/detail" and builds a UserLog from the
 * reply, field by field. When a Context has been set through setContext, the raw car info array
 * and the media URL are also written to shared preferences under "carInfos" and "iconUrl" before
 * the callback fires. For that reason setContext must be called before the reply arrives if the
 * values are to be stored. Errors come back as strings: the HTTP status, the server's code, or
 * "fastJson error" for any exception while reading the data.
 */
package com.hikvision.automobile.http.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.CarInfo;
import com.hikvision.automobile.http.bean.UserLog;
import com.hikvision.automobile.http.callback.UserLogCallback;
import com.hikvision.automobile.utils.SharedPrefUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class PhoneDetailQuery extends BaseRequest {
    /**
     * Optional; leaving it null only skips the preference writes, and the callback still runs.
     */
    private Context context;
    private String phoneNum;
    private String sessionId;
    private UserLogCallback listener;

    public PhoneDetailQuery(UserLogCallback listener){
        this.listener = listener;
    }

    private void notifySuccess(String code,UserLog log){
        if (listener != null){
            listener.onUserLog(code,log);
        }
    }
    private void notifyFailure(String code){
        if (listener != null){
            listener.onError(code);
        }
    }

    @Override
    public String buildJson() {
        JSONObject root = createBaseJson();
        try{
            root.put("method","phone/detail");
            root.put("sessionId",sessionId);
            JSONObject params = new JSONObject();
            params.put("phoneNum",phoneNum);
            root.put("params",params);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return root.toJSONString();
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers,String plainText) {
        notifyFailure(String.valueOf(statusCode));
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers,String plainText, JSONObject json) {
        if (json == null){
            notifyFailure(String.valueOf(statusCode));
            return;
        }
        String code = json.getString("code");
        if ("200".equals(code)){
            try{
                JSONObject data = json.getJSONObject("data");
                // Values are copied one by one rather than bound by fastjson, so a new response
                // field needs its own line here.
                UserLog userLog = new UserLog();
                userLog.setNickName(data.getString("nickName"));
                userLog.setSex(data.getString("sex"));
                userLog.setAddress(data.getString("createTime"));
                userLog.setMediaUrl(data.getString("mediaUrl"));
                // A missing "carInfo" leaves jsonArray null, and the call on it then throws into
                // the catch below, which reports "fastJson error".
                JSONArray jsonArray = data.getJSONArray("carInfo");
                if (context != null){
                    // Stored as the array's JSON text, so readers must parse it back. The write
                    // happens before the CarInfo parse, so the text is stored even when that parse
                    // fails.
                    SharedPrefUtils.putPref(context,"carInfos",jsonArray.toJSONString());
                    SharedPrefUtils.putPref(context,"iconUrl",userLog.getMediaUrl());
                }
                List<CarInfo> list = JSON.parseArray(jsonArray.toJSONString(),CarInfo.class);
                // An empty array leaves the car infos on the UserLog unset instead of setting an
                // empty list.
                if (list.size() > 0){
                    userLog.setCarInfos(list);
                }
                notifySuccess(code,userLog);
            } catch (Exception e){
                e.printStackTrace();
                notifyFailure("fastJson error");
            }
        } else {
            notifyFailure(code);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
