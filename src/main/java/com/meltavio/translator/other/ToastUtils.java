/*
 * Shows short toasts guarded against null or empty input. Toast.makeText needs a thread with a
 * Looper, so callers must use the main thread or another Looper thread.
 */
package com.meltavio.translator.other;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类。
 */
public class ToastUtils {

    /**
     * Shows text as a short toast through the application context, so it outlives the screen that
     * asked for it. Null or empty text shows nothing.
     */
    public static void showToast(Context context, String text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
