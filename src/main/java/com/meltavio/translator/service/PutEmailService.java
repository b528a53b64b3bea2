/*
 * Started service that hands one report to SendMailUtil.sendHtmlAddJson and then stops itself; it
 * allows no binding. On Android 8.0 and later, onCreate promotes it to the foreground before
 * onStartCommand runs. stopSelf(startId) stops the service only when no later start request has
 * arrived, so overlapping reports each still get their own onStartCommand.
 */
package com.meltavio.translator.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.meltavio.translator.R;
import com.meltavio.translator.email.SendMailUtil;

/**
 * Mails one crash or tamper report (extras "time", "mes", "json") with
 * SendMailUtil.sendHtmlAddJson, then stops. The send runs on SendMailUtil's own thread, so the
 * service can stop at once.
 */
public class PutEmailService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService on Android 8.0+, so startForeground must follow at
        // once. This uses channel "7" and notification id 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "7";
            String name = "PutEmailService";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
            // An empty notification built on the channel is enough for startForeground. Without
            // this call, a service started by startForegroundService makes the system raise an
            // error.
            startForeground(7, new NotificationCompat.Builder(this, id).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without extras, sends nothing but still reaches stopSelf.
        if (intent != null && intent.getExtras() != null) {
            String time = intent.getExtras().getString("time", "");
            String mes = intent.getExtras().getString("mes", "");
            String json = intent.getExtras().getString("json", "");
            // 主题：应用名 + 时间；正文：错误信息；附件：JSON（为空时不带附件）
            SendMailUtil.sendHtmlAddJson(getString(R.string.app_name) + " " + time, mes, json);
        }
        stopSelf(startId);
        // If the process is killed, the system does not recreate the service, so an unsent report
        // is not retried here.
        return START_NOT_STICKY;
    }
}
