/*
 * Shows download progress as one ongoing, silent notification, posted again under a fixed id for
 * each progress value, and removes it when the update ends. Only CreateInform fetches the
 * NotificationManager, so over has nothing to cancel until CreateInform has run at least once.
 */
package com.meltavio.translator.updata;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.meltavio.translator.R;
import com.meltavio.translator.app.MyApplication;

public class UpdateApp {
    Context context;
    NotificationManager notificationManager;
    Notification notification;

    /**
     * Fixed id, so each CreateInform call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1314520;

    public UpdateApp(Context context) {
        this.context = context;
    }

    private void Notify(Notification notification) {
        notificationManager.notify(NOTIFICATION_ID,notification);
    }

    public void over() {
        try {
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CreateInform(int progress) {
        // Fetched from the application on every call, not from the stored context.
        notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notify(getNotification(progress));
    }

    private Notification getNotification(int progress) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "wordcan_translator_update_app");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher_round);//设置图标
        builder.setTicker("");//手机状态栏的提示
        builder.setContentTitle(context.getString(R.string.app_name) + " - " + context.getResources().getString(R.string.updata_update_progress));
        builder.setAutoCancel(false);//点击后不清除通知
        // Ongoing and not auto-cancelled, so the user cannot swipe it away while the download
        // runs; only over removes it.
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentText(context.getResources().getString(R.string.updata_downloading) + progress + "%");
        builder.setWhen(System.currentTimeMillis());//设置通知时间
        // Repeated posts for the same id make no new alert. Vibration, sound and lights are all
        // turned off, so frequent progress updates stay quiet.
        builder.setOnlyAlertOnce(true);
        builder.setVibrate(null);
        builder.setVibrate(new long[]{0});
        builder.setSound(null);
        builder.setLights(0, 0, 0);
        notification = builder.build();
        return notification;
    }
}
