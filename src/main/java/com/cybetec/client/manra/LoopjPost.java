package com.cybetec.client.manra;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One HTTP client (loopj) with the headers that tell the server who asks. When the system property
 * cybetec.api is set (e.g. http://127.0.0.1:8080), every request goes to that address with the
 * path and query as written; unset, URLs stay as written.
 */
public class LoopjPost {
    private static final String TAG = "LoopjPost";
    public static final String API = "cybetec.api";

    private final AsyncHttpClient client = new AsyncHttpClient();
    private String subTag = "";

    public LoopjPost() {
    }

    /**
     * Adds a header sent with every request of this client; a null value is left out.
     */
    public LoopjPost header(String name, Object value) {
        if (value != null) client.addHeader(name, String.valueOf(value));
        return this;
    }

    public void setSubTag(String subTag) {
        this.subTag = subTag;
    }

    /**
     * The url with its scheme, host and port replaced by the cybetec.api setting, if set.
     */
    public static String url(String url) {
        String api = System.getProperty(API);
        if (api == null || api.isEmpty() || url == null) return url;
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        int path = url.indexOf('/', scheme + 3);
        int query = url.indexOf('?', scheme + 3);
        if (path < 0 || (query >= 0 && query < path)) path = query;
        if (api.endsWith("/")) api = api.substring(0, api.length() - 1);
        return api + (path < 0 ? "" : url.substring(path));
    }

    public void get(String url, ResponseHandlerInterface handler) {
        Log.i(TAG, subTag + " get " + url);
        client.get(url(url), handler);
    }

    public void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        Log.i(TAG, subTag + " get " + url);
        client.get(url(url), params, handler);
    }

    public void post(String url, ResponseHandlerInterface handler) {
        Log.i(TAG, subTag + " post " + url);
        client.post(url(url), handler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        Log.i(TAG, subTag + " post " + url);
        client.post(url(url), params, handler);
    }
}
