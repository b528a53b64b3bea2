// Stand-in for okhttputils (com.zhy:okhttputils) callback.Callback: the callback OkHttpUtils requests report to.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lacks okhttputils' overridable validateReponse and inProgress; success is always a 2xx status.
 */
public abstract class Callback<T> {

    /** Called on the calling thread just before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Called on the main thread after onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Turns a 2xx response into T; runs on OkHttp's thread. An exception goes to onError. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** call is null when the request could not be built (for example a bad url). */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
