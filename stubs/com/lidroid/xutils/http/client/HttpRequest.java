// Stand-in for xUtils' request (com.lidroid.xutils.http.client.HttpRequest): its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET,
        POST
    }
}
