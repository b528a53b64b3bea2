// Stand-in for the Youdao SDK's YouDaoApplication (com.youdao.sdk.app): init keeps the app key that
// OcrTranslate sends with each request.
package com.youdao.sdk.app;

import android.content.Context;

public class YouDaoApplication {

    private static String appKey = "";

    public static void init(Context context, String key) {
        appKey = key == null ? "" : key;
    }

    public static String getApplicationId() {
        return appKey;
    }
}
