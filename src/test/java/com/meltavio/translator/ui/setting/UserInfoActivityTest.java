/*
 * Exercises the account screens reached from settings: account info, change password and account
 * cancellation, all against the server that the Srv helpers call. Each test starts from cleared
 * User data, logs in a fresh user with loggedIn(), then builds the activity directly. It checks
 * both what the screen shows and effects on the server, such as whether a password still logs in.
 */
package com.meltavio.translator.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.ui.login.Srv;
import static com.meltavio.translator.ui.login.Srv.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.text.*;
import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() {
        // Clearing stored user data first means loggedIn() always sets up a new, non-VIP account.
        User.deleteData();
    }

    @Test
    public void accountInfoShowsVipStateAndExpiryFromServerAndLogOutClears() throws Exception {
        String phone = loggedIn();
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(phone, text(a, R.id.user_info_phone));
        // A non-VIP user sees the no-VIP text and the open-VIP button, and no expiry row.
        assertEquals(s(R.string.userinfo_vip_type_no), text(a, R.id.user_info_vip));
        assertEquals(View.GONE, a.findViewById(R.id.au_time_lin).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.au_open_vip).getVisibility());

        // makeVip changes only the server. The screen reloads after VipActivity returns RESULT_OK,
        // and the refresh is asynchronous, hence the wait.
        makeVip();
        a.findViewById(R.id.au_open_vip).performClick();
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VipActivity.class.getName(), it.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(it.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> s(R.string.userinfo_vip_type_ok).equals(text(a, R.id.user_info_vip)));
        // The server gives the expiry in seconds. It is multiplied by 1000 for Date and formatted
        // as yyyy-MM-dd in the default zone, matching the screen's text.
        long expire = post(MyUrl.PostGetUserInfo06, "token", User.getToken()).getAsJsonObject("data").get("expire").getAsLong();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(expire * 1000)), text(a, R.id.user_info_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.au_time_lin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.au_open_vip).getVisibility());

        // Logging out finishes with RESULT_OK, so the caller can refresh. It also sets the token
        // to "" and the user data to null.
        a.findViewById(R.id.user_info_out).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("", User.getToken());
        assertNull(User.getUserData());
    }

    @Test
    public void changePasswordWhileLoggedInNeedsTwoMatchingPasswords() throws Exception {
        String phone = loggedIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_pwd).performClick();
        // Tapping the password row starts SetPwdActivity, which is built from that intent and
        // shows the logged-in phone with +86.
        SetPwdActivity a = Robolectric.buildActivity(SetPwdActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(phone, text(a, R.id.login_phone));
        assertEquals("+86", text(a, R.id.ar_getPhone_typetext));
        // A code must be requested first; code(phone, "1") reads the type-1 code, whereas code
        // login uses type 2.
        clickToast(a, R.id.login_gei_code, s(R.string.base_codeput_ok));
        type(a, R.id.login_code, code(phone, "1"));
        type(a, R.id.login_pwd, "new789");
        // The checks run in order: second password missing, passwords differ, then success. Each
        // toast comes from the first rule the form breaks.
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_new_pwd_tow));
        type(a, R.id.login_pwd2, "new780");
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_setpwdnot));
        type(a, R.id.login_pwd2, "new789");
        clickToast(a, R.id.login_ok_btn, s(R.string.setpwd_setting_ok));
        assertTrue(a.isFinishing());
        // Afterwards the new password logs in and the old one, "abc123", no longer does.
        assertTrue(passwordWorks(phone, "new789"));
        assertFalse(passwordWorks(phone, "abc123"));
    }

    @Test
    public void cancelAccountAfterCountdownAndConfirmation() throws Exception {
        String phone = loggedIn();
        CancellationUserActivity a = Robolectric.buildActivity(CancellationUserActivity.class).setup().get();
        // The cancel button stays hidden behind a countdown. Six idled seconds run it out, which
        // shows the button and hides the countdown text.
        assertEquals(View.GONE, a.findViewById(R.id.cancellation_btn_bg).getVisibility());
        assertTrue(text(a, R.id.cancellation_time_btn).startsWith("请仔细阅读以上说明"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancellation_btn_bg).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cancellation_time_btn).getVisibility());

        a.findViewById(R.id.cancellation_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.cancellation_dialog_info), ((TextView) d.findViewById(R.id.item_cunrrency_Messages)).getText().toString());
        // The toast is reset so the wait can only match the toast from this confirmation.
        ShadowToast.reset();
        d.findViewById(R.id.item_cunrrency_bt2).performClick();
        // The server call is asynchronous. Once it succeeds, the screen finishes and clears the
        // token, and the old password stops working because the account is gone.
        waitFor(() -> s(R.string.cancellation_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        assertEquals("", User.getToken());
        assertFalse(passwordWorks(phone, "abc123"));
    }
}
