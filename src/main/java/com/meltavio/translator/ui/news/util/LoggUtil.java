/*
 * Logs at error level: Error under a fixed tag with ">>>" appended, and debugLarge, in debug
 * builds only, in chunks of 1024 characters.
 */
package com.meltavio.translator.ui.news.util;

import android.util.Log;

import com.meltavio.translator.BuildConfig;

public class LoggUtil {
    public static void Error(String s) {
        Log.e("cccc", s + ">>>");
    }

    public static void debugLarge(String tag, String content) {
        if (!BuildConfig.DEBUG) {
            return;
        }
        // For example, 2500 characters log 1024, then recurse on 1476, which logs 1024 and then
        // 452.
        if (content.length() > 1024) {
            String tmp = content.substring(0, 1024);
            Log.e(tag, tmp);
            tmp = content.substring(1024, content.length());
            if (content.length() - 1024 > 1024) {
                debugLarge(tag, tmp);
            } else {
                Log.e(tag, tmp);
            }
        } else {
            Log.e(tag, content);
        }
    }
}
