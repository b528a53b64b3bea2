/*
 * Sends two asynchronous form posts through OkHttpUtils, a token request and a text-recognition
 * request, and reports each through an OnHtmlGetData callback. Each builds a HashMap of parameters
 * with null arguments turned into empty strings, so a request is always sent. Every reply goes
 * through toJsonObject and then a success test that differs per request. Every failure ends in
 * getError, which picks the most readable message. The two calls are independent: the caller must
 * take access_token out of the token reply and pass it to getBaiduImageToText.
 */
package com.meltavio.translator.http.Text2Voice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.text2text.OnHtmlGetData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Baidu AI requests used by BaiduOcrService: the OAuth token and the general OCR. Both are form
 * posts tagged with tag, so Text2VoiceService.cancelTag(tag) cancels them. onData gets the raw
 * JSON; a reply carrying Baidu's error fields goes to onError with Baidu's message instead.
 */
public class GetToken {
    private static final String BAIDU_TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";
    private static final String BAIDU_OCR_URL = "https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic";

    /**
     * Succeeds only when the reply parses as a JSON object with a non-null, non-empty
     * access_token. Anything else goes to onError, including a body that is not JSON.
     */
    public static void getBaiduToken(final String tag, String apiKey, String secretKey, final OnHtmlGetData onHtmlGetData) {
        HashMap<String, String> map = new HashMap<>();
        map.put("grant_type", "client_credentials");
        map.put("client_id", apiKey == null ? "" : apiKey);
        map.put("client_secret", secretKey == null ? "" : secretKey);
        OkHttpUtils.post()
                .params(map)
                .url(BAIDU_TOKEN_URL)
                .tag(tag)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed call arrives here rather than in onResponse. e.getMessage() can
                        // itself be null and is passed on unchanged.
                        onHtmlGetData.onError(e == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onResponse(String html, int id) {
                        // 成功时返回 access_token，失败时返回 error / error_description
                        JsonObject obj = toJsonObject(html);
                        if (obj != null && obj.has("access_token") && !obj.get("access_token").isJsonNull()
                                && obj.get("access_token").getAsString().length() > 0) {
                            onHtmlGetData.onData(html);
                        } else {
                            // Example: {"error":"invalid_client","error_description":"unknown
                            // client id"} reports "unknown client id". A body that is not JSON
                            // reports the body itself.
                            onHtmlGetData.onError(getError(obj, "error_description", "error", html));
                        }
                    }
                });
    }

    /**
     * image is the Base64 text of the picture. from is the app's language code ("zh-Hans", "en"
     * ...); GetLanguage.getLanguageBaiDu turns it into Baidu's language_type, which is left out
     * when there is none ("all" or unknown codes), so Baidu uses its default CHN_ENG.
     */
    public static void getBaiduImageToText(final String tag, String token, String image, String from, final OnHtmlGetData onHtmlGetData) {
        HashMap<String, String> map = new HashMap<>();
        map.put("image", image == null ? "" : image);
        String languageType = (from == null) ? "" : GetLanguage.getLanguageBaiDu(from);
        if (languageType.length() > 0) {
            map.put("language_type", languageType);
        }
        OkHttpUtils.post()
                .params(map)
                .url(BAIDU_OCR_URL + "?access_token=" + (token == null ? "" : token))
                .tag(tag)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        onHtmlGetData.onError(e == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onResponse(String html, int id) {
                        // 失败时返回 error_code / error_msg
                        JsonObject obj = toJsonObject(html);
                        // Unlike the token check, success here only means error_code is absent, so
                        // a JSON object without any recognised words still goes to onData.
                        if (obj != null && !obj.has("error_code")) {
                            onHtmlGetData.onData(html);
                        } else {
                            // error_msg is preferred, then error_code, then the raw body.
                            onHtmlGetData.onError(getError(obj, "error_msg", "error_code", html));
                        }
                    }
                });
    }

    /**
     * Returns null for a null or empty body, malformed JSON, or a top-level array or primitive.
     * For those getAsJsonObject or the parser throws, and the catch turns every failure into null.
     */
    private static JsonObject toJsonObject(String html) {
        try {
            return new JsonParser().parse(html == null ? "" : html).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first present, non-null value of key1, then of key2, else the raw body. A
     * numeric field such as error_code comes back as its digits, because getAsString converts
     * primitives.
     */
    private static String getError(JsonObject obj, String key1, String key2, String html) {
        if (obj != null) {
            if (obj.has(key1) && !obj.get(key1).isJsonNull()) {
                return obj.get(key1).getAsString();
            }
            if (obj.has(key2) && !obj.get(key2).isJsonNull()) {
                return obj.get(key2).getAsString();
            }
        }
        return html == null ? "" : html;
    }
}
