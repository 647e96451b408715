/*
 * Requests a verification code for a phone number through "verify/code/get", sending the integer
 * action and type without a session id. On code "200" it reads expireTime from the result's "data"
 * object and passes it to StatusCallback.onSuccess. Other outcomes call onFailure with the HTTP
 * status as text, null for a missing result, or the server's code.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.StatusCallback;

import cz.msebera.android.httpclient.Header;

public class VerifyCodeRequest extends BaseRequest {
    private StatusCallback listener;
    
    private String phoneNum;
    private int type;
    private int action;
    
    public VerifyCodeRequest(StatusCallback listener) {
        this.listener = listener;
    }
    
    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onFailure(msg);
        }
    }
    
    private void notifySuccess(int expireTime) {
        if (listener != null) {
            listener.onSuccess(expireTime);
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "verify/code/get");
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
            // action and type go out as numbers, and 0 when never set, since neither has a null
            // form here.
            params.put("action", action);
            params.put("type", type);
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // For a fastjson JSONObject, toString yields the same JSON text as toJSONString, used in
        // the other requests.
        return json.toString();
    }
    
    public void setAction(int action) {
        this.action = action;
    }
    
    @Override
    public void onPlainResponse(int statusCode,
            Header[] headers,
            String responseString) {
        // Transport errors and unparseable bodies pass the status as text, e.g. "502".
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            // A reply without a result object passes null to onFailure.
            this.notifyFailure(null);
            return;
        }
        
        String code = result.getString("code");
        if ("200".equals(code)) {
            JSONObject dataJson = result.getJSONObject("data");
            // getIntValue returns 0 when expireTime is absent, so 0 reaches onSuccess in that
            // case.
            int expireTime = dataJson.getIntValue("expireTime");
            this.notifySuccess(expireTime);
        } else {
            this.notifyFailure(code);
        }
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    
    public void setType(int type) {
        this.type = type;
    }
}
