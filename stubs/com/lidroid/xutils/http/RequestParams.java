// Stand-in for xUtils' request parameters (com.lidroid.xutils.http.RequestParams): form fields,
// held as android-async-http parameters.
package com.lidroid.xutils.http;

public class RequestParams {

    public final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

    public void addBodyParameter(String name, String value) {
        params.add(name, value);
    }
}
