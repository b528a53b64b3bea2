/*
 * Keeps two app id strings and an address in static fields shared across the whole process.
 * Setting the first id to a value that starts with "Error" also starts PutEmailService with a
 * timestamp and a message string before the value is stored.
 */
package com.meltavio.translator.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meltavio.translator.R;
import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.service.PutEmailService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetAppId {
    private static String AppId_01 = "";
    private static String AppId_02 = "";
    private static String Address = "";

    public static String getAppId_01() {
        return AppId_01;
    }

    /**
     * A null id throws NullPointerException, because startsWith runs first. An error value is
     * still stored after the service has been started.
     */
    public static void setAppId_01(Context mContext, String appId_01) {
        //取AppId失败
        if (appId_01.startsWith("Error")) {
            //执行发邮件操作
            Intent intent = new Intent(MyApplication.getInstance(), PutEmailService.class);
            // The pattern ends with the day-of-week name, which is formatted in the default
            // locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
            intent.putExtra("time", simpleDateFormat.format(new Date()));
            intent.putExtra("mes", mContext.getString(R.string.app_two_pack));
            intent.putExtra("json", "");
            // From Android 8.0 (API 26) on, startForegroundService is needed to start a service
            // while the app may be in the background; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }//end if
        }
        AppId_01 = appId_01;
    }

    public static String getAppId_02() {
        return AppId_02;
    }

    public static void setAppId_02(String appId_02) {
        AppId_02 = appId_02;
    }

    public static String getAddress() {
        return Address;
    }

    public static void setAddress(String address) {
        Address = address;
    }
}
