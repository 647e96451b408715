/*
 * Fetches the list of log types with a bare "carlog/type/query" request that adds only the method
 * name to the base JSON. It hands back the parsed SubjectLog list together with its size. Failures
 * come back as strings: the HTTP status when the reply is plain text or has no JSON body, and the
 * server's own code when it is not "200". The string "fastJson error" is used when the data array
 * cannot be turned into SubjectLog objects.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.SubjectLog;
import com.hikvision.automobile.http.callback.SubjectLogCallback;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CarLogTypeQuery extends BaseRequest {
    private SubjectLogCallback listener;

    public CarLogTypeQuery(SubjectLogCallback listener){
        this.listener = listener;
    }

    private void notifyTypes(int size,List<SubjectLog> list){
        if (listener != null){
            listener.onSubjectLogs(size,list);
        }
    }

    private void notifyError(String code){
        if (listener != null){
            listener.onError(code);
        }
    }

    @Override
    public String buildJson() {
        JSONObject root = createBaseJson();
        try{
            root.put("method","carlog/type/query");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return root.toJSONString();
    }

    @Override
    public void onPlainResponse(int statusCode, Header[] headers,String plainText) {
        notifyError(String.valueOf(statusCode));
    }

    @Override
    public void onJsonResponse(int statusCode, Header[] headers,String plainText, JSONObject json) {
        if (json == null){
            notifyError(String.valueOf(statusCode));
            return;
        }
        String code = json.getString("code");
        if ("200".equals(code)){
            // The array is serialised again and parsed so fastjson can bind each element to
            // SubjectLog. A missing "data" leaves array null, and the exception that follows is
            // caught below and reported as "fastJson error".
            JSONArray array = json.getJSONArray("data");
            try{
                List<SubjectLog> list = JSON.parseArray(array.toJSONString(),SubjectLog.class);
                // An empty array still counts as success and arrives as size 0 with an empty list.
                notifyTypes(list.size(),list);
            } catch (Exception e){
                e.printStackTrace();
                notifyError("fastJson error");
            }
        } else {
            notifyError(code);
        }
    }
}
