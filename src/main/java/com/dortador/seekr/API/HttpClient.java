/*
 * Routes every request through one shared static async client and logs each one under the
 * "Kestrel" tag at error level. Relative paths are joined to the session's base URL, except in
 * getByURL, which sends the URL unchanged, and postdev, which uses the dev base. initialize sets
 * the timeout, default headers and persistent cookie store, so requests sent before it go without
 * them.
 */
package com.dortador.seekr.API;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dortador.seekr.managers.SessionManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpClient {

	/**
	 * Timeout in milliseconds, i.e. 20 seconds.
	 */
	public static final int DEFAULT_TIMEOUT = 20 * 1000;
	public static AsyncHttpClient client = new AsyncHttpClient();
	public static PersistentCookieStore myCookieStore;
	public static void initialize(Context thisContext) {
		client.setTimeout(DEFAULT_TIMEOUT);		
		client.addHeader("platform", "android");
		client.addHeader("app_version", SessionManager.Session.version);
		client.addHeader("language", "en");

        // The cookie store is created and attached only on the first call, so later calls keep the
        // same stored cookies.
        if (myCookieStore == null) {
            myCookieStore = new PersistentCookieStore(thisContext);
            client.setCookieStore(myCookieStore);
        }
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
		// Logged after enqueueing; a null params prints "none".
		Log.e("Kestrel", "WebClient: " + getAbsoluteUrl(url) +  " Params: " + (params == null? "none": params.toString()));
	}
	/**
	 * For callers that already hold a full URL; no base URL is prepended.
	 */
	public static void getByURL(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
		Log.e("Kestrel", "WebClient: " + url +  " Params: " + (params == null ? "none" : params.toString()));
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
		Log.e("Kestrel", "WebClient: " + getAbsoluteUrl(url) +  " Params: " + (params != null ? params.toString(): "none"));
	}
	
	public static void postdev(Context context, String url, 
            Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		// Always goes to the dev base (the DEV_URL setting) plus "v1/", ignoring the session base URL.
		client.post(context, getDevAbsoluteUrl(url), headers, entity, contentType, responseHandler);
		Log.e("Kestrel", "WebClient: " + getDevAbsoluteUrl(url));
	}
	
	public static void put(Context context, String url, 
							Header[] headers, HttpEntity entity, String contentType,
							AsyncHttpResponseHandler responseHandler) {
		client.put(context, getAbsoluteUrl(url), headers, entity, contentType, responseHandler);
		Log.e("Kestrel", "WebClient: " + getAbsoluteUrl(url));	
	}
	

	/**
	 * Cancels the requests the library tracks under this context, interrupting any already
	 * running.
	 */
	public static void cancelAll(Context thisContext) {
		client.cancelRequests(thisContext, true);
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation with no separator added, so base "B/" plus "users" gives "B/users",
		// while "B" plus "users" gives "Busers".
		return SessionManager.Session.systemUrl + relativeUrl;
	}
	
	private static String getDevAbsoluteUrl(String relativeUrl) {
		String kSeekerPostEndPointURL = SessionManager.Session.devUrl;
		String kAPIVersion = "v1/";
		// With a dev base of "D/" and path "posts", this gives "D/v1/posts".
		return kSeekerPostEndPointURL + kAPIVersion + relativeUrl;
	}
}
