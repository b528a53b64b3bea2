// Stand-in for okhttputils (com.zhy:okhttputils) builder.PostStringBuilder: POST of one string body with a media type.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** Without mediaType the body is sent as text/plain; charset=utf-8. */
    @Override
    protected Request buildRequest() {
        MediaType type = mediaType != null ? mediaType : MediaType.parse("text/plain;charset=utf-8");
        // A null content becomes an empty body; okhttputils rejects null content with
        // IllegalArgumentException.
        return requestBuilder(url).post(RequestBody.create(type, content == null ? "" : content)).build();
    }
}
