/*
 * Shared helpers for the account tests. They make HTTP calls to the backend behind MyUrl and to
 * admin routes derived from it, and build test data such as random phone numbers and registered
 * accounts. UI helpers type into fields, click, and poll the main looper until a condition or
 * toast appears. postJson is the single POST path the other server helpers build on, and waitFor
 * is the wait the UI helpers share.
 */
package com.meltavio.translator.ui.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.os.*;
import android.widget.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavio.translator.app.User;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.MyGson;
import com.meltavio.translator.http.MyUrl;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.*;
import java.util.*;
import java.util.function.*;
import okhttp3.*;

/** Test kit for the account screens: the stand-in server's app backend and its admin routes. */
public class Srv {
    /**
     * A single static client is reused by every call in every test.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    public final List<Evenbus> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Evenbus e) {
        events.add(e);
    }

    /** POSTs a form to the stand-in server and returns the reply's JSON. */
    public static JsonElement postJson(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds names and values in turn, so its length must be even.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        try (Response r = HTTP.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return new JsonParser().parse(r.body().string());
        }
    }

    public static JsonObject post(String url, String... kv) throws Exception {
        return postJson(url, kv).getAsJsonObject();
    }

    public static String get(String url) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    public static String s(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    public static String admin(String path) {
        // Derives an admin route from the send-code URL by replacing every /01 with /admin/ plus
        // the path, e.g. admin("sms") ends in /admin/sms.
        return MyUrl.PostCodeToSend01.replace("/01", "/admin/" + path);
    }

    public static String phone() {
        // nextInt(899999999) gives 0 to 899999998, so the suffix runs from 100000000 to 999999998.
        // It is always nine digits, making an eleven-digit number that starts with 13.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    public static String code(String phone, String type) throws Exception {
        // Asks the admin sms route for the code issued for this phone and type; the tests use type
        // 0 for registration, 1 for reset and 2 for login.
        return post(admin("sms"), "phone", phone, "type_code", type).get("code").getAsString();
    }

    public static JsonObject register(String phone, String pwd) throws Exception {
        // A code must be requested before registering, so one is sent with type 0 and then read
        // back for security_code.
        post(MyUrl.PostCodeToSend01, "user_name", phone, "type_code", "0", "country_code", "+86");
        return post(MyUrl.PostMobileRegist02, "user_name", phone, "user_passwd", pwd, "country_code", "+86",
                "security_code", code(phone, "0")).getAsJsonObject("data");
    }

    public static String loggedIn() throws Exception {
        String phone = phone();
        JsonObject d = register(phone, "abc123");
        // Stores the returned token together with the data object parsed as RegisteredBean, so the
        // app sees a logged-in user.
        User.setToken(d.get("token").getAsString(), new MyGson().fromJson(d.toString(), RegisteredBean.class));
        return phone;
    }

    public static void makeVip() throws Exception {
        // Creates a vip_month order with the current token and passes its orderId to the admin pay
        // route.
        String order = post(MyUrl.PostMakeAliPay09, "token", User.getToken(), "pid", "vip_month", "appid", User.getAppId())
                .getAsJsonObject("data").get("orderId").getAsString();
        post(admin("pay"), "order", order);
    }

    public static boolean passwordWorks(String phone, String pwd) throws Exception {
        return post(MyUrl.PostLoginByPassword04, "user_name", phone, "user_passwd", pwd).get("status").getAsInt() == 1;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about ten seconds), running queued main-thread work
        // each round so that replies posted there get handled. It fails if the condition is still
        // false.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets answers already on their way arrive and be handled on the main thread. */
    public static void settle() throws InterruptedException {
        // A fixed wait of eight 25 ms rounds, about 200 ms, with no condition.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void clickToast(Activity a, int id, String expected) throws InterruptedException {
        // Reset first so that a toast left from an earlier click cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Text of the igfr_name row label, or of a TextView itself. */
    public static String labelText(android.view.View v) {
        TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(com.meltavio.translator.R.id.igfr_name);
        return t == null ? "" : t.getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
