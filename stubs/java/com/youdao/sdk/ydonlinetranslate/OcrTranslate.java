// Stand-in for the Youdao SDK's OcrTranslate (com.youdao.sdk.ydonlinetranslate): lookup posts the
// Base64 picture to https://openapi.youdao.com/ocrtransapi (served by stubs/server) and answers the
// listener on a worker thread with the regions (source and translation) and the rendered picture,
// or with the server's error code.
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OcrTranslate {

    private static final String URL = "https://openapi.youdao.com/ocrtransapi";
    private final OcrTranslateParameters params;

    private OcrTranslate(OcrTranslateParameters params) {
        this.params = params;
    }

    public static OcrTranslate getInstance(OcrTranslateParameters params) {
        return new OcrTranslate(params);
    }

    public void lookup(final String input, final String requestId, final OcrTranslateListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(params.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(Math.max(params.timeout, 30000), TimeUnit.MILLISECONDS).build();
        FormBody body = new FormBody.Builder()
                .add("q", input == null ? "" : input)
                .add("from", params.from == null ? "auto" : params.from.getCode())
                .add("to", params.to == null ? "auto" : params.to.getCode())
                .add("render", params.serverRender ? "1" : "0")
                .add("appKey", YouDaoApplication.getApplicationId()).build();
        client.newCall(new Request.Builder().url(URL).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new TranslateErrorCode(0), requestId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int code = Integer.parseInt(json.optString("errorCode", "0"));
                    if (code != 0) {
                        listener.onError(new TranslateErrorCode(code), requestId);
                        return;
                    }
                    List<Region> regions = new ArrayList<>();
                    JSONArray arr = json.optJSONArray("resRegions");
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject r = arr.getJSONObject(i);
                        regions.add(new Region(r.optString("context"), r.optString("tranContent")));
                    }
                    listener.onResult(new OCRTranslateResult(regions, json.optString("render_image")), input, requestId);
                } catch (Exception e) {
                    listener.onError(new TranslateErrorCode(response.code()), requestId);
                }
            }
        });
    }
}
