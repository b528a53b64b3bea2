/*
 * Reads the installed version name of the running app from PackageManager. It falls back to an
 * empty string when the package lookup fails or the manifest sets no version name.
 */
package com.meltavio.translator.other;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息。
 */
public class APKVersionCodeUtils {

    /**
     * 获取版本名称，例如 "1.0.6"；读取失败时返回 ""。
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName == null ? "" : verName;
    }
}
