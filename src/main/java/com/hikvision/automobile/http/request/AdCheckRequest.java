/*
 * Asks the server for ad logs with method "mobilead/check" and hands the parsed list to an
 * AdLogCallback. buildJson adds only the method name to the base body from createBaseJson.
 * BaseRequest then routes the reply either to onPlainResponse, which reports failure, or to
 * onJsonResponse, which needs code "200" inside the result object before it parses the "data"
 * array.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.AdLog;
import com.hikvision.automobile.http.callback.AdLogCallback;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class AdCheckRequest extends BaseRequest {
    private AdLogCallback listener;

    public AdCheckRequest(AdLogCallback listener) {
        this.listener = listener;
    }
    
    /**
     * The total passed on is the size of the list just parsed, so it counts the records in this
     * reply only; a data array of 3 entries gives total 3.
     */
    private void notifySuccess(int total, List<AdLog> adLogs) {
        if (listener != null) {
            listener.onAdLogs(total, adLogs);
        }
    }
    
    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "mobilead/check");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json.toJSONString();
    }
    
    @Override
    public void onPlainResponse(int statusCode, Header[] headers,
            String responseString) {
        // Transport errors and bodies that do not parse as JSON both end here; the status and text
        // are dropped, and the listener gets only onFailure.
        notifyFailure();
    }
    
    @Override
    public void onJsonResponse(int statusCode, Header[] headers,
            String responseString, JSONObject json) {
        if (json == null) {
            notifyFailure();
            return;
        }
        
        String code = json.getString("code");
        // Only the exact string "200" counts as success; a missing code reads as null and fails.
        if (! "200".equals(code)) {
            notifyFailure();
            return;
        }
        
        JSONArray dataJson = json.getJSONArray("data");
        // The array is written back to text so that fastjson can bind each element to AdLog in one
        // parseArray call.
        String jsonString = dataJson.toJSONString();
        
        List<AdLog> adLogs = JSON.parseArray(jsonString, AdLog.class);
        notifySuccess(adLogs.size(), adLogs);
    }
    
    
}
