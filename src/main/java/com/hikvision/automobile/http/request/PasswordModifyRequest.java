/*
 * Changes a password through "phone/password/modify", sending the phone number, old password, new
 * password and verify code with the session id. Callers set these before buildJson. Code "200"
 * calls onSuccess with code and msg; any other outcome calls onFailure with a single string,
 * either the server code or the HTTP status.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.MessageCallback;

import cz.msebera.android.httpclient.Header;

public class PasswordModifyRequest extends BaseRequest {
    private MessageCallback listener;
    
    private String phoneNum;
    private String newPassword;
    private String oldPassword;
    private String verifyCode;
    private String sessionId;
    
    public PasswordModifyRequest(MessageCallback listener) {
        this.listener = listener;
    }
    
    private void notifySuccess(String code, String msg) {
        if (listener != null) {
            listener.onSuccess(code, msg);
        }
    }
    
    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onFailure(msg);
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "phone/password/modify");
            // A null sessionId is left out of the body by fastjson's default output.
            json.put("sessionId", sessionId);
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
            params.put("oldPassword", oldPassword);
            // The new password is sent under the key "password", next to "oldPassword".
            params.put("password", newPassword);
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
        // The parameter of notifyFailure is named msg, but on this path it carries the HTTP status
        // as text, e.g. "401".
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            // A missing result reports the status of the successful transport, such as "200".
            this.notifyFailure(String.valueOf(statusCode));
            return;
        }
        
        String code = result.getString("code");
        String msg = result.getString("msg");
        if ("200".equals(code)) {
            this.notifySuccess(code, msg);
        } else {
            // On failure only the code is passed; the server msg is dropped.
            this.notifyFailure(code);
        }
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
    
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
    
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
