package com.meltavio.translator.ui.news.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpUtil {

    /**
     * 在主线程弹出提示 (可在任意线程调用)
     */
    public static void MainToast(final Context context, final String text) {
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * 路径中的文件名: /a/b/c.docx -> c.docx
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
