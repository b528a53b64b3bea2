/*
 * Checks pending payment orders kept in PayData against the server. Each "wx" or "zfb" order is
 * posted with its out_trade_no and appid, and an order whose check succeeds is deleted. state
 * records an order (or just starts the service). onStartCommand begins a round when PayData holds
 * orders. When a round completes with orders still stored, it starts another, up to three rounds
 * per start command. On API 26+ it runs in the foreground.
 */
package com.meltavio.translator.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.meltavio.translator.app.User;
import com.meltavio.translator.greendao.data.PayData;
import com.meltavio.translator.greendao.table.PayDataTable;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.http.MyUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayOrderDetectionService extends Service {

    public PayOrderDetectionService() {
    }

    /**
     * The order is saved before the service starts, so the round it triggers already includes it.
     */
    public static void state(Activity activity, String orderId, String type) {
        PayData.set(new PayDataTable(orderId, type));
        state(activity);
    }

    /**
     * Passes no extras; the service reads all pending orders from PayData itself.
     */
    public static void state(Context activity) {
        Intent it = new Intent(activity, PayOrderDetectionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(it);
        } else {
            activity.startService(it);
        }
    }

    /**
     * maxNumber holds the stored-order count in onStartCommand and onCompleted, but the count of
     * posted orders inside a round; minNumber counts onBase callbacks in the current round.
     */
    private long maxNumber, minNumber;
    /**
     * Counts finished rounds since the last start command, capping retries.
     */
    private int oldNumber;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no stored orders nothing is sent, and oldNumber keeps its old value.
        maxNumber = PayData.getNumber();
        if (maxNumber > 0) {
            oldNumber = 0;
            putData();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void putData() {
        // Reset per round so the onBase count starts at zero.
        minNumber = 0;
        Observer<String> myObservable = new Observer<String>() {
            @Override
            public void onCompleted() {
                // Rechecks after each round: the start command runs round one with oldNumber 0,
                // completions move it to 1 and 2 for rounds two and three, and the third
                // completion makes it 3, which stops.
                maxNumber = PayData.getNumber();
                if (maxNumber > 0) {
                    oldNumber++;
                    if (oldNumber < 3) {
                        putData();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String string) {
            }
        };
        // Only "wx" and "zfb" orders are posted; the round completes after one onBase per posted order.
        Observable<String> m = Observable.create(subscriber -> {
            List<PayDataTable> list = PayData.get();
            maxNumber = 0;
            for (PayDataTable t : list) {
                if ("wx".equals(t.getType()) || "zfb".equals(t.getType())) maxNumber++;
            }
            // If no order is of a posted type, the round completes at once; stored orders of other
            // types still count in onCompleted, so the rounds repeat up to the cap.
            if (maxNumber == 0) subscriber.onCompleted();
            for (int i = 0; i < list.size(); i++) {
                String url = "";
                if ("wx".equals(list.get(i).getType())) {
                    url = MyUrl.PostGetInfoWxPay12;
                } else if ("zfb".equals(list.get(i).getType())) {
                    url = MyUrl.PostGetInfoAliPay11;
                }
                // Types other than "wx" and "zfb" leave url empty and are skipped.
                if (url.length() != 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("out_trade_no", list.get(i).getOrderId());
                    map.put("appid", User.getAppId());
                    // The order id is passed to DataBack, and onSuccess deletes by getTag().
                    MyHttpUtils.post(url, map, new DataBack(1, list.get(i).getOrderId()) {
                        @Override
                        public boolean onBefore() {
                            return true;
                        }

                        @Override
                        public void onBase() {
                            minNumber++;
                            if (minNumber == maxNumber) {
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onSuccess(DataBase response) {
                            // Removing the order keeps it out of the next PayData.getNumber check
                            // and later rounds.
                            PayData.delete(getTag());
                        }

                        @Override
                        public void onFile(DataBase response) {

                        }

                        @Override
                        public void onErrors(Call call, Exception e, int id) {

                        }
                    });
                }
            }
        });
        // The round is built on a new thread, while onCompleted, and with it the next putData
        // call, runs on the main thread.
        m.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(myObservable);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Satisfies the startForeground requirement of startForegroundService on API 26+ using
        // channel "5" and notification id 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "5";
            String name = "OrderDetectionService";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(mChannel);
            startForeground(5, new NotificationCompat.Builder(this, id).build());
        }
    }
}
