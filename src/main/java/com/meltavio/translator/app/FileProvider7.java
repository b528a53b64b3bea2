package com.meltavio.translator.app;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Description:处理文件权限问题，主要是Uri的转换  android 7.0以上Uri从file协议变成了content协议
 */
public class FileProvider7 {
    /**
     * True only when the returned Uri points at a cache copy rather than at the file that was
     * passed in.
     */
    public static boolean isHuaWeiError = false;
    private static final String HUAWEI_MANUFACTURER = "Huawei";

    public static ArrayList<String> ShareToWx = new ArrayList<>();

    /**
     * 分情况获取Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        isHuaWeiError = false;//每次get的时候先复归默认值
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = getUriForFile24(context, file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /*android 7.0及其以上拿出fileprovider对应的Uri*/
    public static Uri getUriForFile24_(Context context, File file) {

        // Goes straight to FileProvider without the manufacturer fallback, so an
        // IllegalArgumentException from a path outside the provider's roots reaches the caller.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
    }

    /*android看一下对华为做特殊处理*/
    public static Uri getUriForFile24(Context context, File file) {

        isHuaWeiError = false;
        String authority = context.getPackageName() + ".android7.fileprovider";

        if (HUAWEI_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                return FileProvider.getUriForFile(context, authority, file);

            } catch (IllegalArgumentException e) {
                // getUriForFile only calls this method on API 24 and above; this branch covers
                // direct callers on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return Uri.fromFile(file);
                }

                File cacheFolder = new File(context.getCacheDir(), HUAWEI_MANUFACTURER);
                if (!cacheFolder.exists()) {
                    cacheFolder.mkdirs();
                }
                File cacheLocation = new File(cacheFolder, file.getName());
                if (cacheLocation.exists()) {
                    cacheLocation.delete();
                }
                try {
                    FileHelps.copy(file.getAbsolutePath(), cacheLocation.getAbsolutePath());
                    isHuaWeiError = true;
                    return FileProvider.getUriForFile(context, authority, cacheLocation);
                } catch (Exception ex) {
                    // Copy or lookup failures come back as the same exception type as the first
                    // failure, so callers handle a single type.
                    throw new IllegalArgumentException("Huawei devices are unsupported for Android N", ex);
                }
            }
        } else {
            return FileProvider.getUriForFile(context, authority, file);
        }
    }
}
