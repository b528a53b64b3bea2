// Stand-in for okhttputils (com.zhy:okhttputils), OkHttpUtils entry point: only the members this app calls.
// It hands every request to OkHttp 3 and calls the Callback back on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * Every later request uses this client (its proxy and timeouts). It replaces a default
     * client made by an earlier getInstance().
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // Always replaces the instance, even one made earlier; okhttputils' own initClient keeps
        // an existing instance and builds one only when none exists yet.
        mInstance = new OkHttpUtils(okHttpClient);
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * Sends the request asynchronously. A failure, a cancel or a non-2xx answer goes to onError,
     * a 2xx answer to parseNetworkResponse (on OkHttp's thread) and then onResponse; onAfter
     * follows either one. All of onError/onResponse/onAfter run on the main thread.
     */
    public <T> void execute(final RequestCall requestCall, final Callback<T> callback) {
        final int id = requestCall.getId();
        // getError exists only in this stub: a request the builder could not make goes to onError
        // and onAfter, and onBefore is never called.
        if (requestCall.getError() != null) {
            deliverError(null, requestCall.getError(), callback, id);
            return;
        }
        if (callback != null) {
            callback.onBefore(requestCall.getRequest(), id);
        }
        mOkHttpClient.newCall(requestCall.getRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        deliverError(call, new IOException("Canceled"), callback, id);
                    } else if (!response.isSuccessful()) {
                        deliverError(call, new IOException("HTTP " + response.code() + " " + response.message()), callback, id);
                    } else if (callback != null) {
                        deliverSuccess(callback.parseNetworkResponse(response, id), callback, id);
                    }
                } catch (Exception e) {
                    deliverError(call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void deliverSuccess(final T data, final Callback<T> callback, final int id) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data, id);
                callback.onAfter(id);
            }
        });
    }

    private void deliverError(final Call call, final Exception e, final Callback<?> callback, final int id) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    /** Cancels the queued and running calls whose request tag equals tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
