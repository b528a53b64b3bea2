/*
 * Runs as a started service, foreground from API 26, that polls the pay server for orders saved
 * through PayData and deletes each one the server reports as paid. state(activity, orderId, type)
 * stores an order and starts the service; onStartCommand begins a pass only when orders remain.
 * putData builds an Observable that posts one query per stored order on a new thread. When the
 * count of finished requests reaches the stored count, completion on the main thread re-reads the
 * store and starts another pass if orders are left, for at most three passes per start.
 */
package com.meltavio.translator.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.meltavio.translator.greendao.data.PayData;
import com.meltavio.translator.greendao.table.PayDataTable;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单号 查询服务<br/>
 * 对保存的订单进行循环检测
 */
public class DocPayOrderDetectionService extends Service {

    /**
     * Saves the order with its pay type before starting the service, so the first pass already
     * includes it.
     */
    public static void state(Activity activity, String orderId, String type) {
        PayData.set(new PayDataTable(orderId, type));
        state(activity);
    }

    /**
     * 启动服务
     */
    public static void state(Context activity) {
        Intent it = new Intent(activity, DocPayOrderDetectionService.class);
        // From API 26 a background app must use startForegroundService, and the service must then
        // call startForeground, which onCreate does.
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(it);
        } else {
            activity.startService(it);
        }
    }

    /**
     * Counts completed passes; reset to 0 on each start command and used to stop after the third
     * pass.
     */
    private int oldNumber;
    /**
     * Number of stored orders at the start of a pass, read from PayData; the pass completes when
     * minNumber reaches it.
     */
    private long maxNumber;
    private long minNumber;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        maxNumber = PayData.getNumber();
        // With no stored orders nothing is sent.
        if (maxNumber > 0) {
            oldNumber = 0;
            putData();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void putData() {
        // Reset per pass because onBase increments it once for each order whose request reaches
        // that callback.
        minNumber = 0;
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onCompleted() {
                maxNumber = PayData.getNumber();
                // Example: the first pass runs with oldNumber 0; if orders remain it becomes 1 and
                // pass two runs, then 2 and pass three, then 3, and polling stops.
                if (maxNumber > 0) {
                    oldNumber++;
                    if (oldNumber < 3) {//循环3次仍然无法处理，则不处理了
                        putData();
                    }
                }
            }

            // Errors and emitted items are ignored; only completion drives the next pass.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
            }
        };
        Observable<String> observable = Observable.create(subscriber -> {
            List<PayDataTable> list = PayData.get();
            for (int i = 0; i < list.size(); i++) {
                String url = "";
                // The stored type picks the query endpoint; any other type sends no request for
                // that order.
                if ("wx".equals(list.get(i).getType())) {
                    url = "https://pay.example:5000/alifanyi/pay/QueryWeChatPayAliPay";
                } else if ("zfb".equals(list.get(i).getType())) {
                    url = "https://pay.example:5000/alifanyi/pay/QueryAliPay";
                }
                if (url.length() != 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("out_trade_no", list.get(i).getOrderId());
                    MyHttpUtils.post(url, map, new DataBack(1, list.get(i).getOrderId()) {
                        @Override
                        public boolean onBefore() {
                            return true;
                        }

                        @Override
                        public void onSuccess(DataBase response) {
                            // The tag is the order id passed to the DataBack constructor, so a
                            // paid order is removed from the store.
                            PayData.delete(getTag());
                        }

                        @Override
                        public void onFile(DataBase response) {
                        }

                        @Override
                        public void onErrors(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onBase() {
                            minNumber++;
                            if (minNumber == maxNumber) {
                                subscriber.onCompleted();
                            }
                        }
                    });
                }
            }
        });
        // Requests are issued from a new thread, while onCompleted, and so the next putData call,
        // runs on the main thread.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before the notification built with its id is posted by
            // startForeground.
            nm.createNotificationChannel(new NotificationChannel("5", "OrderDetectionService",
                    NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new NotificationCompat.Builder(this, "5").build();
            startForeground(5, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
