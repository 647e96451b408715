/*
 * Reads a token reply and passes it to the listener as a WxAccessToken. The raw text is parsed in
 * preference to the JSON handed in. Parse and mapping failures are only logged, so onToken can
 * receive a null token. Only a plain-text reply, or having no object at all, produces onError with
 * the HTTP status. buildJson returns null and adds no body of its own.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.WxAccessToken;
import com.hikvision.automobile.http.callback.WxTokenCallback;

import cz.msebera.android.httpclient.Header;

/**
 * Access_token查询
 */

public class WxAccessTokenQuery extends BaseRequest {
    private WxTokenCallback listener;

    public WxAccessTokenQuery(WxTokenCallback listener){
        this.listener = listener;
    }

    @Override
    public String buildJson() {
        return null;
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers, String plainText) {
        if (listener != null){
            listener.onError(statusCode);
        }
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers, String plainText, JSONObject json) {
        // The raw body is parsed first; the supplied JSON is kept if parsing fails
        JSONObject object = json;
        if (plainText != null){
            try{
                object = JSON.parseObject(plainText);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if (object != null){
            WxAccessToken token = null;
            try{
                // If mapping throws, token stays null and is still delivered to onToken below, so
                // listeners must handle a null token.
                token = JSON.toJavaObject(object,WxAccessToken.class);
            } catch (JSONException e){
                e.printStackTrace();
            }
            if (listener != null){
                listener.onToken(token);
            }
        } else {
            if (listener != null){
                listener.onError(statusCode);
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
