package com.fentelor.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * One shared client for every request. It keeps the session cookie that LOGIN starts, because the
 * server knows the logged-in user only by that session.
 */
public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Application.onCreate calls this, so cookies are kept across runs.
     */
    public static void init(Context context) {
        client.setCookieStore(new PersistentCookieStore(context));
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }
}
