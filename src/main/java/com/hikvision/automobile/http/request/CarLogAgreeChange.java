/*
 * Sends a "carlog/agree/change" call carrying an account, a message id and an agree value, then
 * turns the server reply into a ThumbsUpResult for the callback. Callers fill the fields through
 * the setters before buildJson runs, because buildJson reads them at that moment. The session id
 * goes at the top level of the request, and the other three values sit under "params". A reply
 * whose "code" is "200" is mapped from its "data" object. A plain-text reply, a missing JSON body
 * or any other code reaches onFailure with no detail.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.ThumbsUpResult;
import com.hikvision.automobile.http.callback.ThumbsUpCallback;

import cz.msebera.android.httpclient.Header;

public class CarLogAgreeChange extends BaseRequest {
    private int msgId;
    private String loginAccount;
    /**
     * Sent exactly as set; like msgId, it goes out as 0 if its setter is never called.
     */
    private int loginUserAgree;
    private String sessionId;
    private ThumbsUpCallback listener;

    public CarLogAgreeChange(ThumbsUpCallback listener){
        this.listener = listener;
    }

    private void notifyResult(ThumbsUpResult result){
        if (listener != null){
            listener.onThumbsUp(result);
        }
    }
    private void notifyFailure(){
        if (listener != null){
            listener.onFailure();
        }
    }

    @Override
    public String buildJson() {
        JSONObject root = createBaseJson();
        try{
            root.put("method","carlog/agree/change");
            root.put("sessionId",sessionId);
            JSONObject params = new JSONObject();
            params.put("loginAccount",loginAccount);
            params.put("msgId",msgId);
            params.put("loginUserAgree",loginUserAgree);
            root.put("params",params);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return root.toJSONString();
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers,String plainText) {
        notifyFailure();
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers,String plainText, JSONObject json) {
        if (json == null){
            notifyFailure();
            return;
        }
        String code = json.getString("code");
        // The constant is compared against code, so a reply with no "code" gives null here, falls
        // to the else branch and is reported as failure.
        if ("200".equals(code)){
            JSONObject object = json.getJSONObject("data");
            // Fastjson binds the fields of "data" onto ThumbsUpResult, and the result is handed to
            // onThumbsUp unchanged.
            ThumbsUpResult result = JSON.toJavaObject(object,ThumbsUpResult.class);
            notifyResult(result);
        } else {
            notifyFailure();
        }
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginUserAgree(int loginUserAgree) {
        this.loginUserAgree = loginUserAgree;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
