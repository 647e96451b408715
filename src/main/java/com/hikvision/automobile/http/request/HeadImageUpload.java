/*
 * Sends a phone number and a media id to "phone/headimage/upload", with the session id at the top
 * level. The reply's "code" and "msg" are read together. A "200" passes both to onSuccess, while
 * any other code is passed to onError alone, so the message is not delivered on failure. For a
 * plain-text reply or a missing JSON body, the HTTP status code, turned into a string, serves as
 * the error code.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.StringCallback;

import cz.msebera.android.httpclient.Header;

public class HeadImageUpload extends BaseRequest {
    private String phoneNum;
    /**
     * An int, so 0 is sent if setMediaId is never called.
     */
    private int mediaId;
    private String sessionId;
    private StringCallback listener;

    public HeadImageUpload(StringCallback listener){
        this.listener = listener;
    }

    private void notifySuccess(String code,String msg){
        if (listener != null){
            listener.onSuccess(code,msg);
        }
    }
    private void notifyFailure(String code){
        if (listener != null){
            listener.onError(code);
        }
    }

    @Override
    public String buildJson() {
        JSONObject root = createBaseJson();
        try{
            root.put("sessionId",sessionId);
            root.put("method","phone/headimage/upload");
            JSONObject params = new JSONObject();
            params.put("phoneNum",phoneNum);
            params.put("mediaId",mediaId);
            root.put("params",params);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return root.toJSONString();
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers,String plainText) {
        // For example, HTTP status 502 reaches onError as the string "502".
        notifyFailure(String.valueOf(statusCode));
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers,String plainText, JSONObject json) {
        if (json == null){
            notifyFailure(String.valueOf(statusCode));
            return;
        }
        String code = json.getString("code");
        // Read before the code check but passed on only when the code is "200".
        String msg = json.getString("msg");
        if ("200".equals(code)){
            notifySuccess(code,msg);
        } else {
            notifyFailure(code);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
