/*
 * Provides the shared base for the JSON requests: subclasses build a body with buildJson, starting
 * from createBaseJson, and receive replies through two hooks. As a TextHttpResponseHandler it gets
 * the HTTP library's onSuccess and onFailure. onFailure, and any success body that parses to null
 * or throws a JSONException, go to onPlainResponse. A parsed body has its nested "result" object
 * stored, checked for session codes, and passed to onJsonResponse. The stored result stays
 * readable through getResult after the callbacks return.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.ListenerRegistry;
import com.hikvision.automobile.utils.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class BaseRequest extends TextHttpResponseHandler {
    private int statusCode;
    private String responseBody;
    private JSONObject result;
    
    public abstract String buildJson();
    
    public abstract void onPlainResponse(int statusCode, Header[] headers,
            String responseString);
    
    public abstract void onJsonResponse(int statusCode, Header[] headers,
            String responseString, JSONObject result);
    
    
    /**
     * Codes "501" and "502" inside result make the ListenerRegistry notify its listeners before
     * the subclass sees the reply; any other code, or a null result, does nothing here.
     */
    private void handleSessionCode(JSONObject result) {
        if (result != null) {
            String code = result.getString("code");
            if ("501".equals(code) || "502".equals(code)) {
                ListenerRegistry.getInstance().notifyListeners();
            }
        }
    }
    
    @Override
    public void onFailure(int statusCode,
            Header[] headers,
            String responseString,
            Throwable error) {
        Logger.log("http", "error responseString : " + responseString);
        this.statusCode = statusCode;
        this.responseBody = responseString;
        // Transport failures reach subclasses through the same hook as unparseable bodies, so each
        // subclass handles both with one failure branch.
        this.onPlainResponse(statusCode, headers, responseString);
    }
    
    public JSONObject getResult() {
        return result;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        this.statusCode = statusCode;
        this.responseBody = responseString;
        
        // Only the status is logged: a reply can hold a session id.
        System.out.println("response status : " + statusCode);
        Logger.log("http", "response status : " + statusCode);
        
        try {
            JSONObject json = JSON.parseObject(responseString);
            // When parsing yields null, the stored result is cleared so getResult does not return
            // an earlier reply's data.
            if (json == null) {
                this.result = null;
                this.onPlainResponse(statusCode, headers, responseString);
            } else {
                // result is null when the body has no "result" object; subclasses receive that
                // null and treat it as failure.
                this.result = json.getJSONObject("result");
                // The session check runs before onJsonResponse, so registry listeners hear about
                // codes 501 and 502 before the subclass's own callback fires.
                this.handleSessionCode(result);
                this.onJsonResponse(statusCode,
                        headers,
                        responseString,
                        json.getJSONObject("result"));
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body is replaced by this fixed text, so subclasses never see the raw
            // reply on this path.
            this.onPlainResponse(statusCode, headers,
                    "Unexpected response type ");
        }
    }
    
    public JSONObject createBaseJson() {
        JSONObject json = new JSONObject();
        
        // The id is the current time in milliseconds, so two requests built within the same
        // millisecond carry the same id.
        json.put("id", System.currentTimeMillis());
        
        return json;
    }
}
