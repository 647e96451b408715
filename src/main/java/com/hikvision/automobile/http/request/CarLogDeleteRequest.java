/*
 * Deletes car log messages for an account through "carlog/del" and reports to a StringCallback.
 * Callers set the session id, account and message ids before buildJson. A reply with code "200"
 * goes to onSuccess with code and msg. Anything else goes to onError with either the server code
 * or the HTTP status as text.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.StringCallback;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CarLogDeleteRequest extends BaseRequest {
    private StringCallback listener;
    
    private String loginAccount;
    private String sessionId;
    private List<Integer> msgIds;
    
    public CarLogDeleteRequest(StringCallback listener) {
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
            // If sessionId is null, fastjson's default output leaves the key out of the body.
            json.put("sessionId", sessionId);
            json.put("method", "carlog/del");
            
            JSONObject params = new JSONObject();
            params.put("loginAccount", loginAccount);
            
            // The msgIds key is left out when the list is null or empty. Each id is wrapped in its
            // own object, so [4, 9] is sent as [{"msgId":4},{"msgId":9}].
            if (msgIds != null && ! msgIds.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Integer msgId : msgIds) {
                    JSONObject object = new JSONObject();
                    object.put("msgId", msgId);
                    array.add(object);
                }
                params.put("msgIds", array);
            }
            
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
        // The status becomes the error code as text; a failed call with status 500 gives
        // onError("500").
        notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject json) {
        if (json == null) {
            // A missing result object is reported with the HTTP status of a successful transport,
            // so the listener receives a code such as "200" on this path.
            this.notifyFailure(String.valueOf(statusCode));
            return;
        }
        
        String code = json.getString("code");
        // msg is null when the server sends none; it is passed on unchanged in the success case.
        String msg = json.getString("msg");
        
        if ("200".equals(code)) {
            this.notifySuccess(code, msg);
        } else {
            this.notifyFailure(code);
        }
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setMsgIds(List<Integer> msgIds) {
        this.msgIds = msgIds;
    }
    
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
}
