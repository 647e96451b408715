// Stand-in for xUtils' response (com.lidroid.xutils.http.ResponseInfo): the result and, for a
// download, the whole file's length.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;
    public final long contentLength;

    public ResponseInfo(T result, long contentLength) {
        this.result = result;
        this.contentLength = contentLength;
    }
}
