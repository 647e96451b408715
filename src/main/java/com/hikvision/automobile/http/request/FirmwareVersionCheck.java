/*
 * Asks the server whether a device on a given firmware version needs an upgrade. Device and
 * version go under "params" with the method "firmware/version/check", and no session id is sent.
 * On code "200" the "data" object supplies needUpgrade, newestVersion and firmwareAddr, which are
 * passed to onResult. Any other outcome calls onFailure without a reason.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.FirmwareCheckCallback;

import cz.msebera.android.httpclient.Header;

public class FirmwareVersionCheck extends BaseRequest {
    private String device;
    private String version;
    private FirmwareCheckCallback listener;

    public FirmwareVersionCheck(FirmwareCheckCallback listener){
        this.listener = listener;
    }

    /**
     * Takes the flag, then the address, then the version, which differs from the order they are
     * read in onJsonResponse, so keep the call and the parameters aligned when editing.
     */
    private void notifyResult(boolean needUpgrade,String firmwareAddr,String newestVersion){
        if (listener != null){
            listener.onResult(needUpgrade,firmwareAddr,newestVersion);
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
            root.put("method","firmware/version/check");
            JSONObject params = new JSONObject();
            params.put("device",device);
            params.put("version",version);
            root.put("params",params);
        } catch(JSONException e){
            e.printStackTrace();
        }
        return root.toJSONString();
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers,String plainText) {
        // Plain text is treated as failure whatever the status code.
        notifyFailure();
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers,String plainText, JSONObject json) {
        if (json == null){
            notifyFailure();
            return;
        }
        String code = json.getString("code");
        if ("200".equals(code)){
            JSONObject data = json.getJSONObject("data");
            // The value is unboxed into a primitive, so "needUpgrade" has to be present in data
            // for this line to complete.
            boolean needUpgrade = data.getBoolean("needUpgrade");
            String newestVersion = data.getString("newestVersion");
            String firmwareAddr = data.getString("firmwareAddr");
            notifyResult(needUpgrade,firmwareAddr,newestVersion);
        } else {
            notifyFailure();
        }
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
