/*
 * Logs in with a phone number and password through "phone/login" and reports to a ValueCallback.
 * On code "200" the listener gets the session id and the nickname. The code and nickname come from
 * the nested result, while the session id is read from the top level of the same reply. Failures
 * pass the HTTP status as text, null for a missing result, or the server's code.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.ValueCallback;

import cz.msebera.android.httpclient.Header;

public class LoginRequest extends BaseRequest {
    private ValueCallback listener;
    
    private String phoneNum;
    private String password;
    
    public LoginRequest(ValueCallback listener) {
        this.listener = listener;
    }
    
    private void notifySuccess(String sessionId, String nickName) {
        if (listener != null) {
            listener.onSuccess(sessionId, nickName);
        }
    }
    
    private void notifyFailure(String code) {
        if (listener != null) {
            listener.onFailure(code);
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "phone/login");
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
            // The password is placed in the body exactly as set; nothing here transforms it.
            params.put("password", password);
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
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            this.notifyFailure(null);
            return;
        }
        
        // The body is parsed a second time because BaseRequest hands subclasses only the nested
        // result object.
        JSONObject json = JSON.parseObject(responseString);
        String sessionId = json.getString("sessionId"); // 有些接口的返回，sessionId不在result的下面
        String code = result.getString("code");
        // nickName and sessionId are null when absent and are still passed on when the code is
        // "200".
        String nickName = result.getString("nickName");
        if ("200".equals(code)) {
            this.notifySuccess(sessionId, nickName);
        } else {
            this.notifyFailure(code);
        }
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
}
