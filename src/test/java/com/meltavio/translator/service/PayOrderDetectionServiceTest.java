/*
 * Runs against the test server. It logs in, creates a real payment order, and stores it next to a
 * non-payment entry. It then checks that app start queues the order-polling service. The service
 * polls the status path three times for the unpaid order and stops, keeping both entries. After
 * the server marks the order paid, a new start command removes that order on its first poll.
 */
package com.meltavio.translator.service;

import static com.meltavio.translator.ui.login.Srv.admin;
import static com.meltavio.translator.ui.login.Srv.post;
import static com.meltavio.translator.ui.login.Srv.settle;
import static com.meltavio.translator.ui.login.Srv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.app.User;
import com.meltavio.translator.greendao.data.PayData;
import com.meltavio.translator.greendao.table.PayDataTable;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.ui.setting.VipActivityTest;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PayOrderDetectionServiceTest {

    @Test
    public void pendingOrdersArePolledAtStartForThreeRoundsUntilPaid() throws Exception {
        User.deleteData();
        PayData.deleteAll();
        VipActivityTest.login();
        String order = post(MyUrl.PostMakeAliPay09, "appid", User.getAppId(), "token", User.getToken(),
                "language", "2", "pid", "vip_month").getAsJsonObject("data").get("orderId").getAsString();
        PayData.set(new PayDataTable(order, "zfb"));
        PayData.set(new PayDataTable("not-a-pay-order", "doc")); // never posted, must not stall a round

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.onCreate(); // app start with orders pending
        Intent it = shadowOf(app).getNextStartedService();
        assertEquals(PayOrderDetectionService.class.getName(), it.getComponent().getClassName());

        AtomicInteger polls = new AtomicInteger();
        // Rebuilds the shared HTTP client with an interceptor that counts requests to /11, used
        // here as the number of polling rounds.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/11")) polls.incrementAndGet();
            return chain.proceed(chain.request());
        }).build());
        ServiceController<PayOrderDetectionService> service = Robolectric.buildService(PayOrderDetectionService.class, it).create();
        service.startCommand(0, 1);
        // Waits for the third poll; a fourth poll would show that the round limit is not kept.
        waitFor(() -> polls.get() == 3);
        settle(); // the last round's answer arrives and finishes
        assertEquals(3, polls.get()); // unpaid: three rounds, then it stops
        // Both entries remain, including the "doc" one, because neither was reported paid.
        assertEquals(2, PayData.getNumber());

        // Marks the order paid through the server's admin endpoint; the following start command
        // begins a new polling run.
        post(admin("pay"), "order", order);
        service.startCommand(0, 2);
        waitFor(() -> PayData.getNumber() == 1); // the paid order is removed
        assertEquals("doc", PayData.get().get(0).getType());
        // Exactly one more poll is counted: the first poll of the new run finds the order paid, so
        // no further rounds follow.
        assertEquals(4, polls.get());
    }
}
