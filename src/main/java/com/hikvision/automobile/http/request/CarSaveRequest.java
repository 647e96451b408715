/*
 * Saves a car record for an account through "car/save", sending loginAccount, carBrand, yearMonth,
 * carNum and carId with the session id. Callers fill these through the setters before buildJson.
 * The reply follows the same pattern as the other StringCallback requests: code "200" gives
 * onSuccess with code and msg. Any other code, a missing result or a transport failure gives
 * onError with a code string.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.StringCallback;

import cz.msebera.android.httpclient.Header;

public class CarSaveRequest extends BaseRequest {
    private StringCallback listener;
    
    private String loginAccount;
    private String carBrand;
    private String yearMonth;
    private String carNum;
    private String sessionId;
    private String carId;
    
    public CarSaveRequest(StringCallback listener) {
        this.listener = listener;
    }
    
    private void notifySuccess(String code, String msg) {
        if (listener != null) {
            listener.onSuccess(code, msg);
        }
    }
    
    private void notifyFailure(String code) {
        if (listener != null) {
            listener.onError(code);
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            // A null sessionId is dropped by fastjson's default output, so the body then has no
            // sessionId key.
            json.put("sessionId", sessionId);
            json.put("method", "car/save");
            
            JSONObject params = new JSONObject();
            params.put("loginAccount", loginAccount);
            params.put("carBrand", carBrand);
            params.put("yearMonth", yearMonth);
            params.put("carNum", carNum);
            // carId goes under params as "id". This is separate from the top-level "id" that
            // createBaseJson sets to the current time; when carId is null the key is omitted.
            params.put("id", carId);
            
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json.toJSONString();
    }
    
    @Override
    public void onPlainResponse(int statusCode,
            Header[] headers,
            String responseString) {
        // Transport errors and unparseable bodies both report the HTTP status as text, e.g. "404".
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            // With no result object, the listener gets the status of the successful transport,
            // such as "200", as its error code.
            this.notifyFailure(String.valueOf(statusCode));
            return;
        }
        
        String code = result.getString("code");
        String msg = result.getString("msg");
        // Only "200" succeeds; msg is passed only on success and is dropped on error.
        if ("200".equals(code)) {
            this.notifySuccess(code, msg);
        } else {
            this.notifyFailure(code);
        }
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
    
    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }
    
    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }
    
    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }
    
    public void setCarId(String carId) {
        this.carId = carId;
    }
    
}
