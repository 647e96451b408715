// Stand-in for xUtils' HTTP helper (com.lidroid.xutils.HttpUtils), handing on to
// android-async-http. download fetches the URL into the target file (its folder is created),
// resuming a partial file with a Range header when autoResume is set; send posts form fields.
// Callbacks arrive on the main thread, whichever thread called.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import java.io.File;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * Unlike xUtils, download and send return nothing, so a request cannot be cancelled. send hands
 * back the body as a String decoded with the platform charset and cast to T, with its character
 * count as the length. A download's contentLength is the totalSize of the last progress call, or 0
 * if none came. The int constructor sets both the connect and the response timeout of the
 * async-http client.
 */
public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AsyncHttpClient client = new AsyncHttpClient();

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        client.setTimeout(connTimeout);
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        client.setThreadPool(Executors.newFixedThreadPool(threadPoolSize));
        return this;
    }

    public HttpUtils configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        client.setSSLSocketFactory(sslSocketFactory);
        return this;
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, false, callBack);
    }

    /** autoRename would take a name from the server's reply; the target name is always kept here. */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        File file = new File(target);
        if (!autoResume) {
            file.delete();
        }
        RangeFileAsyncHttpResponseHandler handler = new RangeFileAsyncHttpResponseHandler(file) {
            private long total;

            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                total = totalSize;
                callBack.onLoading(totalSize, bytesWritten, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                callBack.onSuccess(new ResponseInfo<File>(file, total));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callBack.onFailure(new HttpException(throwable), throwable == null ? null : throwable.getMessage());
            }

            @Override
            protected void sendMessage(final Message msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(msg);
                    }
                });
            }
        };
        handler.setUsePoolThread(true); // no looper needed on the calling thread: sendMessage posts to main
        // The handler sets its resume point and the Range header on the request it is given.
        HttpGet request = new HttpGet(url);
        handler.updateRequestHeaders(request);
        client.get(null, url, request.getAllHeaders(), null, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                String text = body == null ? "" : new String(body);
                callBack.onSuccess(new ResponseInfo<T>((T) text, text.length()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                callBack.onFailure(new HttpException(throwable), throwable == null ? null : throwable.getMessage());
            }

            @Override
            protected void sendMessage(final Message msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(msg);
                    }
                });
            }
        };
        handler.setUsePoolThread(true);
        com.loopj.android.http.RequestParams form = params == null ? null : params.params;
        if (method == HttpRequest.HttpMethod.POST) {
            client.post(url, form, handler);
        } else {
            client.get(url, form, handler);
        }
    }
}
