/*
 * Static helpers that start an asynchronous okhttputils request for a URL and parameter map,
 * handing the reply to a callback. For DataBack callbacks, each method first sets the callback's
 * whole-body flag, which decides how DataBack.parseNetworkResponse reads the reply. Results arrive
 * only through the callback.
 */
package com.meltavio.translator.http;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

/**
 * 网络请求。All requests go through okhttputils (client set up in MyApplication) and send the
 * params as a url-encoded form (post, post3) or as query parameters (get).
 */
public class MyHttpUtils {

    /**
     * POST to an endpoint that answers with the {status, msg, data} envelope.
     */
    public static void post(String url, Map<String, String> params, DataBack callback) {
        // Reset explicitly because the same DataBack may have been used before with post3 or get,
        // which set the flag to true.
        callback.setWholeBody(false);
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    /**
     * POST whose reply body is handed back as text.
     */
    public static void post(String url, Map<String, String> params, DataStringBack callback) {
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    /**
     * POST to a server that does not use the envelope: every 2xx reply goes to onSuccess and
     * response.getData() is the whole body text.
     */
    public static void post3(String url, Map<String, String> params, DataBack callback) {
        callback.setWholeBody(true);
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    /**
     * GET with params in the query string; like post3, response.getData() is the whole body text.
     */
    public static void get(String url, Map<String, String> params, DataBack callback) {
        callback.setWholeBody(true);
        // The flag is true here too, so a GET reply is never parsed as the envelope.
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }
}
