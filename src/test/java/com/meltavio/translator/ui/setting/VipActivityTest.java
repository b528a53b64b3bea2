/*
 * Tests the VIP purchase screen: how it is reached from settings or from an exhausted quota, how
 * tariffs or their failure messages show, and how the two payment routes record an order and
 * finish. login() and serverUser() are public static helpers that register a user by SMS code and
 * read the user back from the server. Every activity goes through open(), so close() can destroy
 * it afterwards. clean() and close() reset the stored user, pending PayData rows and the PayTask
 * paid flag, so each test starts logged out and unpaid.
 */
package com.meltavio.translator.ui.setting;

import static com.meltavio.translator.ui.login.Srv.admin;
import static com.meltavio.translator.ui.login.Srv.code;
import static com.meltavio.translator.ui.login.Srv.post;
import static com.meltavio.translator.ui.login.Srv.postJson;
import static com.meltavio.translator.ui.login.Srv.settle;
import static com.meltavio.translator.ui.login.Srv.text;
import static com.meltavio.translator.ui.login.Srv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.bean.VipBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.greendao.data.PayData;
import com.meltavio.translator.greendao.table.PayDataTable;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.service.PayOrderDetectionService;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    /**
     * VipActivity.state() is called with the application context, so the intent it starts is read
     * from the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A new user logged in by SMS code through the server, stored with User as the app does. */
    public static void login() throws Exception {
        // "139" plus a number from 10000000 to 99999998 gives an 11-digit phone that is new on
        // almost every run.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // type_code 2 requests a login code, and code() is asked for the same type.
        post(MyUrl.PostCodeToSend01, "user_name", phone, "type_code", "2", "country_code", "+86");
        JsonObject data = post(MyUrl.PostLoginByCode03, "user_name", phone, "security_code", code(phone, "2"),
                "country_code", "+86").getAsJsonObject("data");
        // The token and the parsed RegisteredBean are stored together through User.
        User.setToken(data.get("token").getAsString(), new MyGson().fromJson(data.toString(), RegisteredBean.class));
    }

    public static RegisteredBean serverUser() throws Exception {
        // Reads the user fresh from the server, so VIP state can be checked apart from what the
        // app has stored.
        JsonObject r = post(MyUrl.PostGetUserInfo06, "token", User.getToken(), "appid", User.getAppId());
        return new MyGson().fromJson(r.get("data").toString(), RegisteredBean.class);
    }

    private <T extends Activity> T open(Class<T> type, Intent it) {
        ActivityController<T> c = Robolectric.buildActivity(type, it).setup();
        // Kept so close() can destroy it.
        opened.add(c);
        return c.get();
    }

    /** A logged-in user taps "open VIP" in Settings; returns the loaded VIP screen. */
    private VipActivity openFromSettings() throws Exception {
        login();
        SettingActivity settings = open(SettingActivity.class, null);
        // The non-VIP strip starts VipActivity for a result with request code 103. vip_lin1
        // becomes visible only once the tariffs have loaded.
        settings.findViewById(R.id.as_not_vip_btn_lin).performClick();
        ShadowActivity.IntentForResult it = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(103, it.requestCode);
        VipActivity a = open(VipActivity.class, it.intent);
        waitFor(() -> a.findViewById(R.id.vip_lin1).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * True only once a dialog has been shown and then dismissed. Before any dialog exists it stays
     * false, so waiters keep waiting.
     */
    private static boolean loadingGone() {
        return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    @Before
    public void clean() {
        User.deleteData();
        PayData.deleteAll();
        // With paid false, the PayTask route reports an unpaid result until a test sets it to
        // true.
        PayTask.setPaid(false);
    }

    @After
    public void close() {
        PayTask.setPaid(false);
        for (ActivityController<?> c : opened) c.destroy(); // unregisters from EventBus
    }

    @Test
    public void settingsAndQuotaOpenVipWithTariffsOrTheirMessages() throws Exception {
        VipActivity a = openFromSettings();
        // The first tariff shows its title, price and struck-through original price, and starts
        // selected, so its 18.0 is the total. Tapping ap_lin3 changes the total to 128.0.
        waitFor(() -> a.findViewById(R.id.vip_lin3).getVisibility() == View.VISIBLE);
        assertEquals("1个月", text(a, R.id.ap_lin1_title));
        assertEquals("18.0", text(a, R.id.ap_lin1_moneynum));
        assertEquals("原价：36.0", text(a, R.id.ap_lin1_yuanjia));
        assertTrue((((TextView) a.findViewById(R.id.ap_lin1_yuanjia)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("18.0", text(a, R.id.ap_show_money));
        a.findViewById(R.id.ap_lin3).performClick();
        assertEquals("128.0", text(a, R.id.ap_show_money));
        // This screen ignores the VIP_OK event, while code 8 makes it finish.
        EventBus.getDefault().post(new Evenbus(Evenbus.EXENBUS_TYPE_VIP_OK, "", true)); // for MainActivity
        assertFalse(a.isFinishing());
        EventBus.getDefault().post(new Evenbus(8, "", true));
        assertTrue(a.isFinishing());

        // state(app) starts VipActivity from the application, and its intent is reused for each
        // failure case.
        VipActivity.state(app); // what an exhausted quota calls
        Intent it = shadowOf(app).getNextStartedActivity();
        String fee = MyUrl.PostGetInfoFee08;
        // The tariffs are saved before clearing; finally re-adds each one with its pid, days,
        // money and both titles.
        JsonArray tariffs = postJson(admin("tariffs")).getAsJsonArray();
        postJson(admin("tariffs"), "action", "clear");
        try {
            // Each case points the fee URL somewhere else. An empty tariff list gives the
            // no-tariff message, the user-info endpoint gives the tariff-set-on message, and an
            // unknown /99 path gives the network-error message. In every case the tariff area
            // stays INVISIBLE.
            String[][] cases = {{fee, app.getString(R.string.vip_money_no_tariff_set)},
                    {MyUrl.PostGetUserInfo06, app.getString(R.string.vip_money_tariff_set_on)},
                    {fee.replace("/08", "/99"), app.getString(R.string.base_notword)}};
            for (String[] c : cases) {
                // PostGetInfoFee08 is a mutable static that the screen reads when it loads, so it
                // is restored in finally.
                MyUrl.PostGetInfoFee08 = c[0];
                ShadowToast.reset();
                VipActivity b = open(VipActivity.class, it);
                waitFor(() -> ShadowToast.showedToast(c[1]));
                assertEquals(View.INVISIBLE, b.findViewById(R.id.vip_lin1).getVisibility());
            }
        } finally {
            MyUrl.PostGetInfoFee08 = fee;
            for (JsonElement t : tariffs) {
                JsonObject o = t.getAsJsonObject();
                postJson(admin("tariffs"), "action", "add", "pid", o.get("pid").getAsString(), "days", o.get("days").getAsString(),
                        "money", o.get("money").getAsString(), "title", o.get("title").getAsString(), "title_en", o.get("title_en").getAsString());
            }
        }
    }

    @Test
    public void emptyTariffDataGivesNoTariffs() {
        // Both an empty string and null yield an empty list rather than an exception.
        assertTrue(new MyGson().fromJsons("", VipBean.class).isEmpty());
        assertEquals(0, new MyGson().fromJsons(null).size());
    }

    @Test
    public void alipayLogsInFirstStaysUnpaidThenPaidMakesVip() throws Exception {
        VipActivity.state(app);
        VipActivity a = open(VipActivity.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> a.findViewById(R.id.vip_lin1).getVisibility() == View.VISIBLE);
        // When not logged in, the pay button starts login for request code 101 instead of paying.
        a.findViewById(R.id.ap_ok_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        login();
        // RESULT_OK with null data is enough to go on to payment.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null); // pays once logged in
        waitFor(VipActivityTest::loadingGone);
        settle();
        assertFalse(a.isFinishing()); // the stand-in answered "cancelled"
        // An unpaid answer leaves the screen open and stores no order row.
        assertEquals(0, PayData.getNumber());

        PayTask.setPaid(true);
        // Clearing started services means the next service read is the one this payment starts.
        shadowOf(app).clearStartedServices();
        ShadowToast.reset();
        a.findViewById(R.id.ap_ok_btn).performClick();
        waitFor(a::isFinishing);
        settle();
        // Opened from a quota, the screen shows a single toast, the success message, and then sets
        // its result.
        assertEquals(1, ShadowToast.shownToastCount()); // opened from a quota: one message, then its result
        assertEquals(app.getString(R.string.vip_money_payment_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<PayDataTable> rows = PayData.get();
        // The order is stored with type "zfb", and PayOrderDetectionService is started to confirm
        // it.
        assertEquals("zfb", rows.get(0).getType());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PayOrderDetectionService.class.getName(), service.getComponent().getClassName());
        // The server does not make the user VIP until the order is marked paid.
        assertFalse(serverUser().isVip());

        // Once the admin endpoint marks the order paid, one run of the service confirms it,
        // removes the pending row and leaves the user VIP.
        post(admin("pay"), "order", rows.get(0).getOrderId());
        Robolectric.buildService(PayOrderDetectionService.class, service).create().startCommand(0, 1);
        waitFor(() -> PayData.getNumber() == 0);
        assertTrue(serverUser().isVip());
    }

    @Test
    public void wechatPaysOnlyOnASuccessfulResponse() throws Exception {
        VipActivity a = openFromSettings();
        // ap_wx_lin selects the second route. Its order is created and the loading dialog closes,
        // but the screen stays open until a response arrives.
        a.findViewById(R.id.ap_wx_lin).performClick();
        a.findViewById(R.id.ap_ok_btn).performClick();
        waitFor(VipActivityTest::loadingGone); // order made; without WeChat nothing is sent
        assertFalse(a.isFinishing());

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancel response does not finish the screen and stores no order row.
        entry.onResp(cancel);
        settle();
        assertFalse(a.isFinishing());
        assertEquals(0, PayData.getNumber());

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // A new WXPayEntryActivity delivering ERR_OK makes the screen finish with RESULT_OK and
        // store a "wx" row with a non-empty order id.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(ok);
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.vip_money_payment_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("wx", PayData.get().get(0).getType());
        assertFalse(PayData.get().get(0).getOrderId().isEmpty());
    }
}
