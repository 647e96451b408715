/*
 * Collects a report's content through setters and writes it out in buildJson. That content is
 * text, message type, media ids, coordinates, address, car number and when, where and what
 * happened. The session id and "method" sit at the top level and everything else sits under
 * "params". No value is checked, so unset strings are put as null and unset numbers as 0, except
 * type, which starts at 1. The reply handling looks only at the code and reads no data from it.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.DualActionCallback;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * Builds a "carlog/report" request and reports the server verdict through the callback: onSuccess on
 * code "200", onFailure on anything else.
 */
public class CarLogReport extends BaseRequest {
    /**
     * Starts at 1 so the request carries 1 unless setType is called before buildJson.
     */
    private int type = 1;
    private int msgType;
    private double longitude;
    private double latitude;
    private String textContent;
    /**
     * Held by reference, so changes the caller makes to the list after setMediaIds and before
     * buildJson show up in the request.
     */
    private List<Integer> mediaIds;
    private String sessionId;
    private String carNum;
    private String addr;
    private String loginAccount;
    private String occurAddress;
    private String occurDescribe;
    /**
     * Written as a plain number in whatever unit the caller passes in.
     */
    private long occurTime;
    private DualActionCallback listener;
    public CarLogReport(DualActionCallback listener){
        this.listener = listener;
    }

    private void notifySuccess(){
        if (listener != null){
            listener.onSuccess();
        }
    }
    private void notifyFailure(){
        if (listener != null){
            listener.onFailure();
        }
    }
    @Override
    public String buildJson() {
        JSONObject root = createBaseJson();
        try{
            root.put("sessionId",sessionId);
            root.put("method","carlog/report");
            JSONObject params = new JSONObject();
            params.put("loginAccount",loginAccount);
            params.put("textContent",textContent);
            params.put("msgType",msgType);
            // The "mediaIds" key is left out entirely when the list is null or empty rather than
            // sent as an empty array; for example ids 4 and 9 become "mediaIds":[4,9].
            if (mediaIds != null && !mediaIds.isEmpty()){
                JSONArray jsonArray = new JSONArray();
                for (Integer id:mediaIds){
                    jsonArray.add(id);
                }
                params.put("mediaIds",jsonArray);
            }
            // Doubles are written unchanged, so 0.0 goes out for both coordinates when neither
            // setter was called.
            params.put("latitude",latitude);
            params.put("longitude",longitude);
            params.put("addr",addr);
            params.put("type",type);
            params.put("carNum",carNum);
            params.put("occurAddress",occurAddress);
            params.put("occurDescribe",occurDescribe);
            params.put("occurTime",occurTime);
            root.put("params",params);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return root.toJSONString();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers,String plainText) {
        notifyFailure();
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers,String plainText, JSONObject json) {
        if (json == null){
            notifyFailure();
            return;
        }
        String code = json.getString("code");
        // Only the string "200" counts as success; "500", any other code or a missing code all go
        // to onFailure.
        if ("200".equals(code)){
            notifySuccess();
        } else {
            notifyFailure();
        }
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMediaIds(List<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public void setOccurAddress(String occurAddress) {
        this.occurAddress = occurAddress;
    }

    public void setOccurDescribe(String occurDescribe) {
        this.occurDescribe = occurDescribe;
    }
}
