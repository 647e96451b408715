/*
 * Registers a phone account through "phone/register", sending the phone number, password, verify
 * code and nickname without a session id. An ActionCallback gets onSuccess with no data when the
 * result code is "200". Otherwise onFailure gets the HTTP status as text, null when the result
 * object is missing, or the server's code.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.ActionCallback;

import cz.msebera.android.httpclient.Header;

public class RegisterRequest extends BaseRequest {
    private ActionCallback listener;
    
    private String phoneNum;
    private String verifyCode;
    private String password;
    private String nickName;
    
    public RegisterRequest(ActionCallback listener) {
        this.listener = listener;
    }
    
    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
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
            json.put("method", "phone/register");
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
            params.put("password", password);
            params.put("verifyCode", verifyCode);
            // A null nickName is dropped by fastjson's default output, so the key is then absent
            // from params.
            params.put("nickName", nickName);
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
        // Covers both transport failures and bodies that are not JSON; the status string, e.g.
        // "400", goes to onFailure.
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            // Null marks a reply that parsed but carried no result object; listeners must accept
            // it.
            this.notifyFailure(null);
            return;
        }
        
        String code = result.getString("code");
        // Only the exact string "200" succeeds; the server's msg is not read on either branch.
        if ("200".equals(code)) {
            this.notifySuccess();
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
    
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
