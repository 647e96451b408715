/*
 * Sends a phone number and a feedback message through "feedback/report" without a session id and
 * reports to a TaskCallback. On code "200" inside the result object the listener gets onComplete.
 * Otherwise onFailed receives the server code, the HTTP status as text, or null when the result is
 * missing.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.TaskCallback;

import cz.msebera.android.httpclient.Header;

public class FeedbackRequest extends BaseRequest {
    private TaskCallback listener;
    
    private String phoneNum;
    private String feedbackMsg;
    
    public FeedbackRequest(TaskCallback listener) {
        this.listener = listener;
    }
    
    private void notifyFailure(String code) {
        if (listener != null) {
            listener.onFailed(code);
        }
    }
    
    private void notifySuccess() {
        if (listener != null) {
            listener.onComplete();
        }
    }
    
    @Override
    public String buildJson() {
        JSONObject json = createBaseJson();
        
        try {
            json.put("method", "feedback/report");
            
            JSONObject params = new JSONObject();
            params.put("phoneNum", phoneNum);
            params.put("feedbackMsg", feedbackMsg);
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
        // Covers both transport failures and bodies that are not JSON, with the status as text,
        // e.g. "503".
        this.notifyFailure(String.valueOf(statusCode));
    }
    
    @Override
    public void onJsonResponse(int statusCode,
            Header[] headers,
            String responseString,
            JSONObject result) {
        if (result == null) {
            // The listener must accept a null code, which arrives only when the reply parsed but
            // had no result object.
            this.notifyFailure(null);
            return;
        }
        
        JSONObject json = JSON.parseObject(responseString);
        String code = result.getString("code");
        // Any code other than "200", including a missing one, is passed to onFailed as it stands,
        // possibly null.
        if ("200".equals(code)) {
            this.notifySuccess();
        } else {
            this.notifyFailure(code);
        }
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    
    public void setFeedbackMsg(String feedbackMsg) {
        this.feedbackMsg = feedbackMsg;
    }
}
