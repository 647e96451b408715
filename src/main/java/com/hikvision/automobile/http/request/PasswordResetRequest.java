/*
 * Resets a password without a session id through "phone/password/reset", sending the phone number,
 * new password and verify code. On code "200" the TextCallback gets onSuccess with no data.
 * Otherwise onFailure gets the HTTP status as text, an empty string when the result is missing, or
 * the server's code.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.TextCallback;

import cz.msebera.android.httpclient.Header;

public class PasswordResetRequest extends BaseRequest {
    private TextCallback listener;
    
    private String phoneNum;
    private String password;
    private String verifyCode;
    
    public PasswordResetRequest(TextCallback listener) {
        this.listener = listener;
    }
    
    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onFailure(msg);
        }
    }
    
    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "phone/password/reset");
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
            params.put("password", password);
            params.put("verifyCode", verifyCode);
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
        // Transport errors and non-JSON bodies both map to the status text, e.g. "500".
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            // The missing-result case passes an empty string, not null, so listeners can tell it
            // apart from a null server code.
            this.notifyFailure("");
            return;
        }
        
        String code = result.getString("code");
        if ("200".equals(code)) {
            this.notifySuccess();
        } else {
            // A missing code inside an otherwise present result is passed on as null.
            this.notifyFailure(code);
        }
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
