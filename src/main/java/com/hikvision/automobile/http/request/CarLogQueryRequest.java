/*
 * Fetches one page of car logs through "carlog/paged/query" and delivers the logs and their Page
 * to a CarLogCallback. Callers set account, paging, range, coordinates, tile key and type before
 * buildJson; every field is sent on each call, and unset numbers go out as 0. Transport errors,
 * non-JSON bodies, a missing result and any code other than "200" all end in onEmpty. getCarLogs
 * re-reads the result BaseRequest stored and also copies the server's page size into pageSize.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.CarLogCallback;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CarLogQueryRequest extends BaseRequest {
    private CarLogCallback listener;
    
    private String loginAccount;
    private int requestType;
    private int pageSize;
    private int pageStart;
    private int range;
    private double latitude;
    private double longitude;
    private String tileKey;
    private int type;
    /**
     * Starts as an empty string rather than null, so an unset session is still sent as
     * "sessionId":"" instead of being left out.
     */
    private String sessionId = "";
    
    public CarLogQueryRequest(CarLogCallback listener) {
        this.listener = listener;
    }
    
    private void notifySuccess(Page page, List<CarLog> logs) {
        if (listener != null) {
            listener.onCarLogs(page, logs);
        }
    }
    
    private void notifyFailure() {
        if (listener != null) {
            listener.onEmpty();
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("sessionId", sessionId);
            json.put("method", "carlog/paged/query");
            
            JSONObject params = new JSONObject();
            params.put("loginAccount", loginAccount);
            params.put("requestType", requestType);
            params.put("pageSize", pageSize);
            params.put("pageStart", pageStart);
            params.put("range", range);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("tileKey", tileKey);
            // A type of 0 counts as unset: null is stored, and fastjson's default output drops
            // null values, so no type key is sent.
            if (type == 0) {
                params.put("type", null);
            } else {
                params.put("type", type);
            }
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json.toJSONString();
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
    
    @Override
    public void onPlainResponse(int statusCode, Header[] headers,
            String responseString) {
        notifyFailure();
    }
    
    @Override
    public void onJsonResponse(int statusCode, Header[] headers,
            String responseString, JSONObject result) {
        // Every failure here uses onEmpty, the listener's single failure signal, which carries no
        // code.
        if (result == null) {
            notifyFailure();
            return;
        }
        
        String code = result.getString("code");
        if (! "200".equals(code)) {
            notifyFailure();
            return;
        }
        
        // The logs and the page are both taken from the same result object; "data" is
        // re-serialized so fastjson can bind it to a CarLog list.
        JSONArray logsJson = result.getJSONArray("data");
        JSONObject pageJson = result.getJSONObject("page");
        String jsonString = logsJson.toJSONString();
        
        List<CarLog> logs = JSON.parseArray(jsonString, CarLog.class);
        // toJavaObject maps the page fields onto Page without another round trip through text.
        Page page = JSON.toJavaObject(pageJson, Page.class);
        
        notifySuccess(page, logs);
    }
    
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }
    
    /**
     * Returns null when no result is stored, for example before any reply or after a body that
     * parsed to null. Once a result exists, it returns an empty list if "data" is absent or a
     * JSONException is thrown before parsing finishes, and the parsed list otherwise.
     */
    public List<CarLog> getCarLogs() {
        List<CarLog> logs = null;
        
        JSONObject result = getResult();
        if (result != null) {
            logs = new ArrayList<CarLog>();
            try {
                JSONArray logsJson = result.getJSONArray("data");
                if (logsJson != null) {
                    logs = JSON.parseArray(logsJson.toJSONString(), CarLog.class);
                }
                JSONObject pageJson = result.getJSONObject("page");
                if (pageJson != null) {
                    Page page = JSON.toJavaObject(pageJson, Page.class);
                    // This overwrites the requested page size with the server's, so a later
                    // buildJson asks for that size; a request for 20 answered with size 15 makes
                    // the next request ask for 15.
                    pageSize = page.getSize();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return logs;
    }
    
    public void setRange(int range) {
        this.range = range;
    }
    
    public void setType(int type) {
        this.type = type;
    }
}
