/*
 * Drives the registration, login and password-reset screens against the backend reached through
 * MyUrl, using the helpers in Srv: type fills a field, clickToast clicks and waits for a given
 * toast, and code reads the SMS code the server issued so the test can enter it. Each test starts
 * with no stored user and a fresh random phone number. A Srv instance on the default EventBus
 * records the events the screens post after a login. The tests cover the order of input checks,
 * the countdown and the country code, and check that a login stores the phone and token in User.
 */
package com.meltavio.translator.ui.login;

import static org.junit.Assert.*;
import static com.meltavio.translator.ui.login.Srv.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Collects Evenbus events; after a login the tests read events.get(0) and expect code 13.
     */
    private final Srv bus = new Srv();

    @Before
    public void setUp() {
        // Clears any stored user so every test starts logged out.
        User.deleteData();
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so unregistering keeps this test's collector
        // from receiving events posted by later tests.
        EventBus.getDefault().unregister(bus);
    }

    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Gives a six-digit code that surely differs from the real one: 111111 when the code is
     * 000000, otherwise 000000.
     */
    private static String wrong(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    @Test
    public void smsCodeOnRegisterLoginAndResetScreensWithCountdown() throws Exception {
        String phone = phone();
        RegisteredActivity reg = open(RegisteredActivity.class);
        type(reg, R.id.registered_phone, phone);
        clickToast(reg, R.id.registerd_get_code, s(R.string.base_codeput_ok));
        assertEquals(6, code(phone, "0").length());
        // Once a code is sent, the button counts down from 60s and performClick returns false,
        // meaning no click listener ran. After 61 seconds of main-looper time the label is back.
        assertEquals("60s", text(reg, R.id.registerd_get_code));
        assertFalse(reg.findViewById(R.id.registerd_get_code).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(reg, R.id.registerd_get_code));

        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.ar_getPhone_typebtn).performClick(); // country code picker
        android.support.v7.widget.RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.sgsc_rv);
        // The dialog's list is never laid out in the test, so it is measured and laid out by hand.
        // Only then do view holders exist for findViewHolderForAdapterPosition. Row 1 carries
        // +852.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("+852", text(login, R.id.ar_getPhone_typetext));
        type(login, R.id.login_phone, phone);
        clickToast(login, R.id.login_gei_code, s(R.string.base_codeput_ok));
        assertEquals(6, code(phone, "2").length());
        // A new LoginActivity still shows +852, so the chosen country code is kept across screens.
        // A second request for the same phone this soon gets the not-sent toast.
        LoginActivity again = open(LoginActivity.class);
        assertEquals("+852", text(again, R.id.ar_getPhone_typetext));
        type(again, R.id.login_phone, phone);
        clickToast(again, R.id.login_gei_code, s(R.string.base_codeput_notput)); // 5006: too soon

        // A reset code needs an existing account, so this phone is registered first. The reset
        // screen asks with type 1, login with 2 and registration with 0.
        String known = phone();
        register(known, "abc123");
        SetPwdActivity reset = open(SetPwdActivity.class);
        type(reset, R.id.login_phone, known);
        clickToast(reset, R.id.login_gei_code, s(R.string.base_codeput_ok));
        assertEquals(6, code(known, "1").length());
    }

    @Test
    public void registerChecksInOrderLogsInAndReturnsToLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_title_registered).performClick();
        ShadowActivity.IntentForResult it = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(101, it.requestCode);
        // Built from the intent LoginActivity started for request 101, so the result it sets on
        // finishing can be handed back by receiveResult below.
        RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class, it.intent).setup().get();
        String phone = phone();
        // Each click fixes one more field, which shows the order of checks: phone, empty password,
        // password format, code length, code sent, code match.
        clickToast(reg, R.id.registered_ok_btn, "请输入手机号码");
        type(reg, R.id.registered_phone, phone);
        clickToast(reg, R.id.registered_ok_btn, "请输入密码");
        type(reg, R.id.registered_pwd, "abc");
        clickToast(reg, R.id.registered_ok_btn, isPhone.isPwd("abc").getMes());
        type(reg, R.id.registered_pwd, "abc123");
        clickToast(reg, R.id.registered_ok_btn, s(R.string.setpwd_setting_setallcode));
        type(reg, R.id.registered_code, "123456");
        clickToast(reg, R.id.registered_ok_btn, s(R.string.setpwd_setting_codenull)); // 5007: none sent
        clickToast(reg, R.id.registerd_get_code, s(R.string.base_codeput_ok));
        String code = code(phone, "0");
        type(reg, R.id.registered_code, wrong(code));
        clickToast(reg, R.id.registered_ok_btn, s(R.string.setpwd_setting_codenot)); // 5008
        type(reg, R.id.registered_code, code);
        clickToast(reg, R.id.registered_ok_btn, s(R.string.registered_ok));
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(phone, User.getUserPhone());
        assertFalse(User.getToken().isEmpty());
        assertEquals(13, bus.events.get(0).getCode());
        // Handing RESULT_OK back to LoginActivity makes it finish with RESULT_OK too.
        shadowOf(login).receiveResult(it.intent, Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        RegisteredActivity twice = open(RegisteredActivity.class);
        type(twice, R.id.registered_phone, phone);
        type(twice, R.id.registered_pwd, "abc123");
        type(twice, R.id.registered_code, "123456");
        clickToast(twice, R.id.registered_ok_btn, s(R.string.registered_user_has_already_registered)); // 5005
    }

    @Test
    public void logInByCodeAndByPasswordWithTheirMessages() throws Exception {
        String phone = phone();
        register(phone, "abc123");
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.login_phone, "12");
        clickToast(a, R.id.login_ok_btn, "请输入正确的手机号码");
        type(a, R.id.login_phone, phone);
        // A three-character code gets the same message as a missing one, so the length is checked
        // before the server is asked whether a code was sent.
        type(a, R.id.login_code, "123");
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_setallcode));
        type(a, R.id.login_code, "123456");
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_codenull));
        clickToast(a, R.id.login_gei_code, s(R.string.base_codeput_ok));
        String code = code(phone, "2");
        type(a, R.id.login_code, wrong(code));
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_codenot));

        // Switching to password login hides the get-code button, shows login_getv and clears
        // login_code, which from now on holds the password.
        a.findViewById(R.id.login_pwd_or_code).performClick();
        assertEquals(s(R.string.login_pwd_login), text(a, R.id.login_title_name));
        assertEquals(View.GONE, a.findViewById(R.id.login_gei_code).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_getv).getVisibility());
        assertEquals("", text(a, R.id.login_code));
        clickToast(a, R.id.login_ok_btn, s(R.string.login_not_pwd));
        type(a, R.id.login_code, "abc999");
        clickToast(a, R.id.login_ok_btn, s(R.string.login_name_or_pwd_error)); // 5010
        type(a, R.id.login_code, "abc123");
        a.findViewById(R.id.login_ok_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(phone, User.getUserPhone());
        assertEquals(13, bus.events.get(0).getCode());

        // After logging out, the code fetched above still logs in by code, and the stored country
        // code is the default +86.
        User.deleteData();
        LoginActivity b = open(LoginActivity.class);
        type(b, R.id.login_phone, phone);
        type(b, R.id.login_code, code);
        b.findViewById(R.id.login_ok_btn).performClick();
        waitFor(b::isFinishing);
        assertEquals(phone, User.getUserPhone());
        assertEquals("+86", User.getUserData().getUser_phone_code());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String phone = phone();
        register(phone, "abc123");
        LoginActivity login = open(LoginActivity.class);
        // Password mode is entered first because login_getv, which opens SetPwdActivity, is only
        // visible there.
        login.findViewById(R.id.login_pwd_or_code).performClick();
        login.findViewById(R.id.login_getv).performClick();
        Intent it = shadowOf(login).getNextStartedActivity();
        SetPwdActivity a = Robolectric.buildActivity(SetPwdActivity.class, it).setup().get();
        type(a, R.id.login_phone, phone);
        clickToast(a, R.id.login_gei_code, s(R.string.base_codeput_ok));
        String code = code(phone, "1");
        type(a, R.id.login_code, wrong(code));
        type(a, R.id.login_pwd, "new456");
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_codenot));
        type(a, R.id.login_code, code);
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_ok));
        assertTrue(a.isFinishing());

        // The login screen is still in password mode, so login_code takes the new password.
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_code, "new456");
        login.findViewById(R.id.login_ok_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(phone, User.getUserPhone());
    }

    @Test
    public void isPhoneChecksPhonePasswordAndEmail() {
        // A five- or twelve-digit number and one with a letter fail, while eleven digits pass.
        // Passwords of five or seventeen characters, or with a space, fail while abc123 passes.
        // a@b fails with the message shown, and so does an address with a space before the @.
        assertEquals("请输入手机号码", isPhone.isPhone("").getMes());
        assertFalse(isPhone.isPhone("12345").isok());
        assertFalse(isPhone.isPhone("138001380001").isok());
        assertFalse(isPhone.isPhone("1380013800a").isok());
        assertTrue(isPhone.isPhone("13800138000").isok());
        assertEquals("请输入密码", isPhone.isPwd("").getMes());
        assertFalse(isPhone.isPwd("abc12").isok());
        assertFalse(isPhone.isPwd("abcdefghijklmnopq").isok());
        assertFalse(isPhone.isPwd("abc 123").isok());
        assertTrue(isPhone.isPwd("abc123").isok());
        assertEquals("请输入正确的邮箱地址", isPhone.isEmail("a@b").getMes());
        assertFalse(isPhone.isEmail("a b@mail.com").isok());
        assertTrue(isPhone.isEmail("x.y@mail.example.com").isok());
    }
}
