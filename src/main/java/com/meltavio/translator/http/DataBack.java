/*
 * Adapts okhttputils' generic Callback to the app's DataBase result. parseNetworkResponse turns
 * the raw reply into a DataBase on the network thread. onResponse and onError then pass it to the
 * subclass's abstract hooks. The wholeBody flag is set by MyHttpUtils just before a request, kept
 * on the instance and read when the reply arrives; it decides whether the body is kept as text or
 * parsed as the JSON envelope.
 */
package com.meltavio.translator.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 自定义，回调 DataBase 的数据类型。
 * <p>
 * Order of the calls for one request, all on the main thread:
 * <ul>
 * <li>reply received: onBefore() decides whether the result is delivered; if it returns true,
 * onSuccess(DataBase) when status is 1, otherwise onFile(DataBase); then onBase().</li>
 * <li>transport failure, a non-2xx answer or a reply that is not the JSON envelope:
 * onErrors(Call, Exception, int), then onBase().</li>
 * </ul>
 * onBase() therefore runs exactly once per request, whatever the outcome (callers count it or
 * close their loading dialog there).
 */
public abstract class DataBack extends Callback<DataBase> {
    /** 请求类型：1 普通接口；-1010 下单接口和 ui/news 的接口。 */
    private final int baseType;
    /** 调用方自己带的标记，例如订单号。 */
    private final String tag;
    /** Set by MyHttpUtils.post3/get: the whole body goes into getData() instead of the envelope. */
    private boolean wholeBody = false;

    /**
     * The tag defaults to the empty string, so getTag does not return null for callbacks built
     * this way.
     */
    public DataBack(int baseType) {
        this(baseType, "");
    }

    public DataBack(int baseType, String tag) {
        this.baseType = baseType;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The default answer for onBefore(): true (deliver the result) for every base type the app
     * uses (1 and -1010); only 0 would drop it.
     */
    public boolean getBaseType() {
        return baseType != 0;
    }

    /**
     * Package-private, so it can be changed only from this package, as MyHttpUtils does before
     * each execute.
     */
    void setWholeBody(boolean wholeBody) {
        this.wholeBody = wholeBody;
    }

    /**
     * Reads the body on OkHttp's thread. For the envelope, a body that is not a JSON object throws,
     * so the request ends in onErrors.
     */
    @Override
    public DataBase parseNetworkResponse(Response response, int id) throws Exception {
        // Starts empty when there is no response or body; in envelope mode an empty text is not a
        // JSON object, so the request ends in onErrors.
        String body = "";
        if (response != null && response.body() != null) {
            ResponseBody responseBody = response.body();
            // string() reads the whole body and closes it, so the body can be read only once here.
            body = Objects.requireNonNull(responseBody).string();
        }
        if (wholeBody) {
            // Status 1 makes onResponse pick onSuccess for every reply that reaches parsing, with
            // the raw text as data and empty r and m.
            return new DataBase(1, new DataBase.Msg("", ""), body);
        }
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        DataBase base = new DataBase();
        JsonElement status = json.get("status");
        // A missing or JSON-null status counts as 0, which means failure; a status that is not a
        // number throws, and the request goes to onErrors.
        base.setStatus(status == null || status.isJsonNull() ? 0 : status.getAsInt());
        JsonElement msg = json.get("msg");
        // msg may be an object or a plain value, e.g. {"msg":"bad code"} gives r "" and m "bad
        // code".
        if (msg != null && msg.isJsonObject()) {
            JsonObject m = msg.getAsJsonObject();
            base.setMsg(new DataBase.Msg(asText(m.get("r")), asText(m.get("m"))));
        } else {
            base.setMsg(new DataBase.Msg("", asText(msg)));
        }
        // data is kept as text: {"data":{"a":1}} gives {"a":1}, {"data":"x"} gives x, and a
        // missing data gives null.
        base.setData(asText(json.get("data")));
        return base;
    }

    /** JSON text of an element; a JSON string gives its plain value, a missing or null element null. */
    private static String asText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Numbers and booleans also come out as text here, e.g. the number 5009 becomes "5009".
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    @Override
    public void onResponse(DataBase response, int id) {
        try {
            // When onBefore returns false, neither onSuccess nor onFile runs.
            if (onBefore()) {
                if (response != null && response.getStatus() == 1) {
                    onSuccess(response);
                } else {
                    // A null result is replaced by an empty DataBase with status 0, so onFile
                    // always gets an object it can call getMsg() on.
                    onFile(response == null ? new DataBase() : response);
                }
            }
        } catch (Exception e) {
            // An exception thrown by the caller's handler must not skip onBase.
            e.printStackTrace();
        }
        onBase();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        try {
            // As in onResponse, an exception from the handler is printed and swallowed so that
            // onBase still runs.
            onErrors(call, e, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onBase();
    }

    /**
     * 是否处理返回结果；返回 false 时丢弃结果（onBase 仍会调用）。
     */
    public abstract boolean onBefore();

    /** 每次请求结束都会调用一次，在 onSuccess/onFile/onErrors 之后。 */
    public abstract void onBase();

    /** 服务器返回成功（status 为 1）。 */
    public abstract void onSuccess(DataBase response);

    /** 服务器返回失败（status 不为 1），看 getMsg().getR()/getM()。 */
    public abstract void onFile(DataBase response);

    /** 网络错误。 */
    public abstract void onErrors(Call call, Exception e, int id);
}
