/*
 * Sends translation requests through OkHttpUtils and reports the outcome to an OnHtmlGetData
 * callback. One route posts PutTranslateBean items as a JSON array to the Microsoft Translator v3
 * translate endpoint; the other posts form parameters to the app's own server. Both hand the raw
 * response string to onData and only the exception message to onError, with no parsing here, and
 * each request carries the caller's tag.
 */
package com.meltavio.translator.text2text;

import com.google.gson.GsonBuilder;
import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.bean.PutTranslateBean;
import com.meltavio.translator.data.GetAppId;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class PutTranslates {
    /**
     * Wraps the single bean in a one-element list, so the body is still the JSON array the list
     * overload sends.
     */
    public static void putTranslates(final String tag, String to,String from, PutTranslateBean bean, final OnHtmlGetData onHtmlGetData) {
        List<PutTranslateBean> list=new ArrayList<>();
        list.add(bean);
        putTranslates(tag,to,from,list,onHtmlGetData);
    }

    /**
     * Only the target language goes into the URL; the from argument does not reach the request.
     */
    public static void putTranslates(final String tag, String to, String from, List<PutTranslateBean> mLsit, final OnHtmlGetData onHtmlGetData) {
        String url = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0&to=" + to;
        // The key comes from GetAppId.getAppId_01, and Gson is built with serializeNulls, so null
        // bean fields are written as JSON null instead of being left out.
        OkHttpUtils
                .postString()
                .url(url)
                .tag(tag)
                .addHeader("Ocp-Apim-Subscription-Key", GetAppId.getAppId_01())
                .addHeader("Content-type", "application/json")
                .content(new GsonBuilder().serializeNulls().create().toJson(mLsit))
                .mediaType(MediaType.parse("application/json"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onHtmlGetData.onError(e.getMessage());
            }

            @Override
            public void onResponse(String html, int id) {
                onHtmlGetData.onData(html);
            }
        });
    }
    /**
     * Posts map as form fields with fixed app headers plus the signature held in
     * MyApplication.l_sign.
     */
    public static void T2T(final String tag, HashMap<String, String> map, final OnHtmlGetData onHtmlGetData) {
        String url = "https://translator.example/api/bd_t2t";
        OkHttpUtils.post()
                .params(map)
                .url(url)
                .tag(tag)
                .addHeader("l-ws-version", "0")
                .addHeader("l-ws-os", "1")
                .addHeader("l-ws-appid", "com.meltavio.translator")
                .addHeader("l-ws-sign", MyApplication.l_sign)
                .addHeader("l-ws-app-version", "6")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onHtmlGetData.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String html, int id) {
                        onHtmlGetData.onData(html);
                    }
                });
    }
}
