package com.meltavio.translator.http;

import com.zhy.http.okhttp.callback.Callback;

import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 自定义，回调String的数据类型
 */
public abstract class DataStringBack extends Callback<String> {
    /**
     * The body is read here so that onResponse receives a string. A missing body leaves it empty
     * rather than null; a failed read is thrown on, so the request ends in onErrors.
     */
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        String data = "";
        try {
            if (response != null && response.body() != null) {
                ResponseBody body = response.body();
                data = Objects.requireNonNull(body).string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }

    @Override
    public void onResponse(String bean, int id) {
        try {
            // An exception thrown by the subclass's success handler goes to onErrors instead of
            // escaping.
            onSucces(bean == null ? "" : bean);
        } catch (Exception e) {
            e.printStackTrace();
            onErrors(e);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onErrors(e);
    }

    public abstract void onSucces(String data);

    public abstract void onErrors(Exception e);
}
