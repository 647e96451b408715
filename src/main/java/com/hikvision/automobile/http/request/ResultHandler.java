/*
 * Handles replies whose resultcode, resultmsg and id sit at the top level, without BaseRequest's
 * nested result or session-code checks, and reports through a CodeMessageCallback. Both callbacks
 * do nothing when the listener is null. The code starts at -1 and stays there when the body cannot
 * be parsed, so -1 marks an unreadable reply.
 */
package com.hikvision.automobile.http.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.CodeMessageCallback;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Handler for the resultcode/resultmsg reply format, apart from BaseRequest; a non-empty reply
 * reaches the listener's onSuccess with the file's id, everything else onFailure.
 */
public class ResultHandler extends TextHttpResponseHandler {
    private CodeMessageCallback listener;
    
    public ResultHandler(CodeMessageCallback listener) {
        this.listener = listener;
    }
    
    @Override
    public void onFailure(int statusCode,
            Header[] headers,
            String responseString,
            Throwable error) {
        if (listener != null) {
            // An empty or null body gives (-1, null), so null msg marks "no body" and "" marks a
            // body that would not parse.
            if (TextUtils.isEmpty(responseString)) {
                listener.onFailure(-1, null);
            } else {
                int code = -1;
                String msg = "";
                try {
                    JSONObject json = JSON.parseObject(responseString);
                    // When a parsed body lacks resultcode, fastjson's getIntValue returns 0, so
                    // the listener sees 0 rather than -1.
                    code = json.getIntValue("resultcode");
                    msg = json.getString("resultmsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After a parse error the listener still gets the defaults, (-1, "").
                listener.onFailure(code, msg);
            }
        }
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (listener != null) {
            // A successful transport with an empty body is reported as a failure with code -1.
            if (TextUtils.isEmpty(responseString)) {
                listener.onFailure(-1, null);
            } else {
                int code = -1;
                String msg = "";
                int id = -1;
                // Exceptions are swallowed, and onSuccess still runs with whatever was read before
                // the failure; a non-JSON body gives (-1, "", -1). onSuccess is reached whatever
                // resultcode says, so the listener has to check the code itself.
                try {
                    JSONObject json = JSON.parseObject(responseString);
                    code = json.getIntValue("resultcode");
                    msg = json.getString("resultmsg");
                    id = json.getIntValue("id");
                } catch (Exception e) {
                }
                listener.onSuccess(code, msg, id);
            }
        }
    }
}
