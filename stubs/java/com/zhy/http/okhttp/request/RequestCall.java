// Stand-in for okhttputils (com.zhy:okhttputils) request.RequestCall: a built request waiting for execute(Callback).
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

/**
 * Lacks okhttputils' blocking execute(), cancel() and per-call timeout setters.
 */
public class RequestCall {

    private final Request request;
    private final Exception error;
    private final int id;

    /** request is null and error set when the builder could not make a request. */
    public RequestCall(Request request, Exception error, int id) {
        this.request = request;
        this.error = error;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public Exception getError() {
        return error;
    }

    public int getId() {
        return id;
    }

    public <T> void execute(Callback<T> callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
