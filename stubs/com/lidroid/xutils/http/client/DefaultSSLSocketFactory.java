// Stand-in for xUtils' SSL socket factory (com.lidroid.xutils.http.client.DefaultSSLSocketFactory):
// it hands out android-async-http's factory that accepts any server certificate, as xUtils' does.
package com.lidroid.xutils.http.client;

import com.loopj.android.http.MySSLSocketFactory;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class DefaultSSLSocketFactory {

    public static SSLSocketFactory getSocketFactory() {
        return MySSLSocketFactory.getFixedSocketFactory();
    }
}
