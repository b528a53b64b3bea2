/*
 * Checks whether the app may post notifications. On Android 8.0 and up it first makes sure the
 * update-progress channel exists. The answer goes to an OnNextLitener callback rather than a
 * return value. gotoSet opens the settings screen where the user can turn notifications back on.
 */
package com.meltavio.translator.app;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.meltavio.translator.R;

/**
 * 通知权限和应用更新的通知渠道。
 */
public class NotificationUtil {
    /** 应用更新下载进度的通知渠道（updata/UpdateApp 使用） */
    public static final String UPDATE_APP_CHANNEL_ID = "wordcan_translator_update_app";

    public interface OnNextLitener {
        /** 通知已开启 */
        void onTrue();

        /** 通知已关闭 */
        void onFalse();
    }

    /**
     * 创建更新通知渠道（Android 8.0 及以上），然后判断通知是否开启：开启调 onTrue，否则 onFalse。
     * On Android 8.0 and up a blocked update channel counts as closed too.
     */
    public static void OpenNotificationSetting(Activity activity, OnNextLitener listener) {
        // The app-wide switch is read first; on 8.0 and up the update channel can only turn the
        // answer to false.
        boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel(UPDATE_APP_CHANNEL_ID);
                // Created only once. Later calls find the channel and leave it alone, since the
                // system keeps the importance and sound a channel was created with.
                if (channel == null) {
                    // Low importance: the progress notification is updated often and must not
                    // make a sound each time.
                    channel = new NotificationChannel(UPDATE_APP_CHANNEL_ID,
                            activity.getString(R.string.updata_update_progress),
                            NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(false);
                    channel.setSound(null, null);
                    manager.createNotificationChannel(channel);
                } else if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    enabled = false;
                }
            }
        }
        // The channel is still created when no listener is given.
        if (listener == null) {
            return;
        }
        if (enabled) {
            listener.onTrue();
        } else {
            listener.onFalse();
        }
    }

    /**
     * 打开本应用的通知设置页（Android 8.0 以下打开应用详情页）。
     */
    public static void gotoSet(Activity activity) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // This settings screen takes the package as an extra rather than as a data URI.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Starts the settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
