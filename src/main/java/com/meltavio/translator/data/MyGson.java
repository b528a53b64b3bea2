/*
 * Wraps one Gson per instance, created lazily by getGson with initGson("") unless initGson was
 * called first; it serializes nulls and registers NullStringToEmptyAdapterFactory with the given
 * string. All JSON helpers go through getGson, while isFastDoubleClick is an unrelated timer.
 */
package com.meltavio.translator.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson相关
 */

public class MyGson {
    /**
     * Static, so the 300 ms window is shared by all instances; starting at 0 makes the first call
     * return false.
     */
    private static long lastClickTime;
    private Gson mGson;

    public void initGson(String NullStr) {
        if (NullStr == null) {
            NullStr = "";
        }
        mGson = new GsonBuilder().serializeNulls()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>(NullStr)).create();

    }

    private Gson getGson() {
        if (mGson == null) {
            initGson("");
        }
        return mGson;
    }

    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD <= 300;
    }

    public String toJson(Object object) {
        if (object == null) {
            return "";
        }
        return getGson().toJson(object);
    }

    /**
     * Null becomes an empty string, which Gson turns into a null result rather than an exception.
     */
    public <T> T fromJson(String json, Class<T> bean) {
        if (json == null) {
            json = "";
        }
        return getGson().fromJson(json, bean);
    }

    public <T> List<T> fromJsons(String json, Class<T> bean) {
        if (json == null) {
            json = "";
        }
        List<T> list = new ArrayList<>();
        // Null or empty input parses to JSON null and gives an empty list. JSON that is not an
        // array throws IllegalStateException.
        JsonElement element = new JsonParser().parse(json);
        JsonArray jArray = element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
        for (int i = 0; i < jArray.size(); i++)
            list.add(getGson().fromJson(jArray.get(i), bean));
        return list;
    }
    /**
     * Same parse as fromJsons above, but returns the raw array; non-array JSON throws.
     */
    public JsonArray fromJsons(String json) {
        if (json == null) {
            json = "";
        }
        JsonElement element = new JsonParser().parse(json);
        return element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }
}
