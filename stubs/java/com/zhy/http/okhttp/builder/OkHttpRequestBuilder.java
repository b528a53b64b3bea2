// Stand-in for okhttputils (com.zhy:okhttputils) builder.OkHttpRequestBuilder: url, tag, headers and id shared by all builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Requests with this tag can be cancelled with OkHttpUtils.cancelTag(tag). */
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        // Merges with earlier headers; okhttputils' headers(Map) replaces the whole map.
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return (T) this;
    }

    public T addHeader(String key, String val) {
        headers.put(key, val);
        return (T) this;
    }

    /** Passed back to every callback method. */
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    /** Builds url, tag and headers; a null header value is sent as "". */
    protected Request.Builder requestBuilder(String fullUrl) {
        Request.Builder builder = new Request.Builder().url(fullUrl).tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return builder;
    }

    protected abstract Request buildRequest();

    /** A url OkHttp cannot use does not throw here; it reaches the callback's onError. */
    public RequestCall build() {
        // A null or unusable url ends in onError here, where okhttputils throws
        // IllegalArgumentException.
        try {
            if (url == null) {
                throw new IllegalArgumentException("url can not be null");
            }
            return new RequestCall(buildRequest(), null, id);
        } catch (RuntimeException e) {
            return new RequestCall(null, e, id);
        }
    }
}
