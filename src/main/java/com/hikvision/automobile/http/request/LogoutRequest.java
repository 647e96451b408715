/*
 * Logs out a phone number through "phone/logout" and reports to an EmptyCallback. Every reply
 * path, failed or not, calls onDone, so the caller learns only that the exchange finished, not how
 * it went.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.EmptyCallback;

import cz.msebera.android.httpclient.Header;

public class LogoutRequest extends BaseRequest {
    private EmptyCallback listener;
    
    private String phoneNum;
    
    public LogoutRequest(EmptyCallback listener) {
        this.listener = listener;
    }
    
    private void notifyComplete() {
        if (listener != null) {
            listener.onDone();
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "phone/logout");
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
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
        // Transport errors and unparseable bodies are not reported as failures; they end the
        // logout the same way as a normal reply.
        this.notifyComplete();
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        // The result and its code are ignored; even a missing result or an error code leads to
        // onDone.
        this.notifyComplete();
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
