package com.meltavio.translator.app;

import android.content.Context;

/**
 * Every method is native. The static block loads translator-meltavio when the class loads, and
 * throws UnsatisfiedLinkError if the library is absent.
 */
public class JniTool {
    static {
        System.loadLibrary("translator-meltavio");
    }
    public native String getKey1(Context context);

    public native String getKey2(Context context);

    public native String getKey3(Context context);

    /**
     * i selects which URL the native code returns.
     */
    public native String getUrl(Context context, int i);

    public native String getBaiDuOcrAppKey(Context context);

    public native String getBaiDuOcrAppSecret(Context context);

    public native String getEmailAddress(Context context);

    public native String getEmailPassword(Context context);

    public native String getEmailToAddress(Context context);
}
