/*
 * Single entry point for the app's server calls. Each request object builds its own JSON, which is
 * posted as the form field request to one app server URL, and the same object receives the
 * response as its handler. Most calls use an asynchronous client. Car log queries sent as near use
 * a blocking client, so fetchCarLogs can read results right after each call. File uploads use a
 * third blocking client with a long response timeout. The system properties appserv.url and
 * media.url, when set, replace the server URLs.
 */
package com.hikvision.automobile.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.request.AdCheckRequest;
import com.hikvision.automobile.http.request.BaseRequest;
import com.hikvision.automobile.http.request.CarLogAgreeChange;
import com.hikvision.automobile.http.request.CarLogDeleteRequest;
import com.hikvision.automobile.http.request.CarLogQueryRequest;
import com.hikvision.automobile.http.request.CarLogReport;
import com.hikvision.automobile.http.request.FeedbackRequest;
import com.hikvision.automobile.http.request.FirmwareVersionCheck;
import com.hikvision.automobile.http.request.LoginRequest;
import com.hikvision.automobile.http.request.LogoutRequest;
import com.hikvision.automobile.http.request.PasswordModifyRequest;
import com.hikvision.automobile.http.request.PasswordResetRequest;
import com.hikvision.automobile.http.request.RegisterRequest;
import com.hikvision.automobile.http.request.ResultHandler;
import com.hikvision.automobile.http.request.VerifyCodeRequest;
import com.hikvision.automobile.http.request.WxAccessTokenQuery;
import com.hikvision.automobile.utils.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

public class RequestManager {
	
	private final static String TAG = RequestManager.class.getSimpleName();
	private static RequestManager instance = new RequestManager();
	/**
	 * Used by the submit overloads and get; responses reach handlers asynchronously.
	 */
	private AsyncHttpClient asyncClient;
	/**
	 * Blocking client: post returns only after the handler has run, which fetchCarLogs relies on.
	 */
	private SyncHttpClient nearClient;
	/**
	 * Upload client with no retries, one connection and a long response timeout.
	 */
	private SyncHttpClient mediaClient;
	private String baseUrl = "https://203.0.113.10:8090/appserv/method";
	
	private RequestManager(){
		asyncClient = new AsyncHttpClient();
		asyncClient.setLoggingEnabled(false);
		// 15000 ms timeout, then one retry after a 1000 ms pause.
		asyncClient.setTimeout(15000);
		asyncClient.addHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
		asyncClient.setMaxRetriesAndTimeout(1, 1000);
		// Each client gets its own factory from createSslFactory.
		asyncClient.setSSLSocketFactory(createSslFactory());
		
		nearClient = new SyncHttpClient();
		nearClient.setLoggingEnabled(false);
		nearClient.setTimeout(15000);
		nearClient.setMaxRetriesAndTimeout(1, 1000);
		nearClient.setSSLSocketFactory(createSslFactory());
		
		
		mediaClient = new SyncHttpClient();
		mediaClient.setLoggingEnabled(false);
		mediaClient.setMaxRetriesAndTimeout(0, 1000);
		mediaClient.setTimeout(15000);
		// A slow upload response may take up to 300000 ms, five minutes.
		mediaClient.setResponseTimeout(300000);
		mediaClient.setSSLSocketFactory(createSslFactory());
		mediaClient.addHeader("Accept-Encoding", "gzip,deflate");
		mediaClient.setSSLSocketFactory(createSslFactory());
		// One connection, so uploads go out one at a time.
		mediaClient.setMaxConnections(1);
	}
	
	public static RequestManager getInstance() {
		return instance;
	}

	/**
	 * When json is null, nothing is sent: the handler gets a failure with status zero and nulls,
	 * and the method returns a null handle.
	 */
	private RequestHandle sendRequest(String url, String json,
			ResponseHandlerInterface responseHandler) {
		RequestHandle handle = null;

		if (json == null) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(0, null, null, null);
			}
		} else {
			// Only the method is logged: the body can hold passwords and session ids.
			String method = JSON.parseObject(json).getString("method");
			System.out.println("request=" + method);
			Logger.log("http", "request=" + method);
			// The whole JSON is sent as one form parameter named request, matching the
			// form-urlencoded header set on asyncClient.
			RequestParams params = new RequestParams("request", json);
			handle = asyncClient.post(System.getProperty("appserv.url", url), params, responseHandler);
		} 
		return handle;
	}
	
	/**
	 * When isWifi is true, the blocking nearClient is used; otherwise the asynchronous client is.
	 * Returns false without sending only when baseUrl is empty.
	 */
	private boolean dispatchRequest(AdCheckRequest request, boolean isWifi){
		if(TextUtils.isEmpty(baseUrl))
			return false;
		if(isWifi){
			sendNearRequest(baseUrl, request.buildJson(), request);
		}else{
			sendRequest(baseUrl, request.buildJson(), request);
		}
		return true;
	}
	
	
	/**
	 * Same routing as the ad overload, for car log queries.
	 */
	private boolean dispatchRequest(CarLogQueryRequest request, boolean isWifi){
		if(TextUtils.isEmpty(baseUrl))
			return false;
		if(isWifi){
			sendNearRequest(baseUrl, request.buildJson(), request);
		}else{
			sendRequest(baseUrl, request.buildJson(), request);
		}
		return true;
	}
	
	/**
	 * Mirrors sendRequest over nearClient, so it blocks until the handler has run.
	 */
	private RequestHandle sendNearRequest(String url, String json,
			ResponseHandlerInterface responseHandler) {
		RequestHandle handle = null;

		if (json == null) {
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(0, null, null, null);
			}
		} else {
			String method = JSON.parseObject(json).getString("method");
			System.out.println("near request=" + method);
			Logger.log("http", "request=" + method);
			RequestParams params = new RequestParams("request", json);
			handle = nearClient.post(System.getProperty("appserv.url", url), params, responseHandler);
		}
		return handle;
	}
	
	/**
	 * Returns null if any keystore or context step throws. No truststore is given, so the
	 * platform's trusted certificates are used.
	 */
	private SSLSocketFactory createSslFactory(){
		SSLSocketFactory sslFactory = null;
		try {
			sslFactory = new VerifyingSslSocketFactory(null);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		return sslFactory;
	}
	
	/**同步查找附近车记，耗时操作*/
	public List<CarLog> fetchCarLogs(String loginAccount, String sessionId,double lat, double lon, int type){
		// Blocks the caller. Pages of 20 are fetched one by one and collected until a page comes
		// back short or empty. With 45 matching logs, pages return 20, 20 and 5, and the loop
		// stops after three calls; with exactly 40, an empty third page ends it. One request
		// object with no callback is reused, and getCarLogs is read after each blocking call
		// returns.
		CarLogQueryRequest request = new CarLogQueryRequest(null);
		List<CarLog> items = new ArrayList<CarLog>();
		int pageSize = 20;
		int pageStart = 1;
		
		while(true){
			request.setPageStart(pageStart++);
			request.setRange(10000);
			request.setLoginAccount(TextUtils.isEmpty(loginAccount) ? "" : loginAccount);
			request.setSessionId(TextUtils.isEmpty(sessionId) ? "" : sessionId);
			request.setLatitude(lat);
			request.setLongitude(lon);
			request.setType(type);
			request.setPageSize(pageSize);
			submitNear(request);
			
			List<CarLog> carLogs = request.getCarLogs();
			if(carLogs != null && !carLogs.isEmpty()){
				items.addAll(carLogs);
				// A short page is the last one.
				if(carLogs.size() != pageSize){
					break;
				}
			}else{
				break;
			}
		}
		
		return items;
	}
	
	public void get(String url, WxAccessTokenQuery wxAccessTokenQuery){
		// Plain asynchronous GET to the given URL, with the query object as the response handler.
		asyncClient.get(url, wxAccessTokenQuery);
	}
	
	/**
	 * Ad checks take the asynchronous path, as isWifi is false.
	 */
	public boolean submit(AdCheckRequest request){
		return dispatchRequest(request, false);
	}
	
	/**
	 * Each overload checks baseUrl, hands the request to the asynchronous client and returns true.
	 * The result says nothing about the server's answer.
	 */
	public boolean submit(BaseRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(CarLogDeleteRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(FeedbackRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(VerifyCodeRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(LoginRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(LogoutRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(PasswordModifyRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean submit(RegisterRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}

	/**
	 * Car log queries from the list take the asynchronous path; submitNear is the blocking one.
	 */
	public boolean submit(CarLogQueryRequest request) {
		return dispatchRequest(request, false);
	}
	
	public boolean submit(PasswordResetRequest request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}

	public boolean submit(CarLogReport carLogReport) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, carLogReport.buildJson(), carLogReport);
		return true;
	}

	public boolean submit(CarLogAgreeChange carLogAgreeChange) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, carLogAgreeChange.buildJson(), carLogAgreeChange);
		return true;
	}
	
	public boolean submit(FirmwareVersionCheck request) {
		if(TextUtils.isEmpty(baseUrl))
			return false;
		sendRequest(baseUrl, request.buildJson(), request);
		return true;
	}
	
	public boolean uploadFile(String filePath, ResultHandler handler, String type) {
		RequestParams params = new RequestParams();
		// Multipart form: the type field plus the file, with the content type forced into the
		// multipart header.
		params.setUseJsonStreamer(false);
		params.setForceMultipartEntityContentType(true);
		
		try {
			params.put("type", type);
			// Only type picture is sent as image/jpeg; any other type goes as video/mpeg4.
			params.put("file", new File(filePath), 
					type.equals("picture") ? "image/jpeg" : "video/mpeg4");

			// The media.url property, when set, replaces the default upload URL.
			mediaClient.post(System.getProperty("media.url", "https://203.0.113.10:7008/service/media/upload"), params, handler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true whether or not the file was found; a missing file stops the post and is
		// only printed.
		return true;
	}
	public boolean submitNear(CarLogQueryRequest request) {
		// Uses nearClient and so blocks until the response has been handled.
		return dispatchRequest(request, true);
	}
}
