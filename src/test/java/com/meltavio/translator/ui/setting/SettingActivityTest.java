/*
 * Drives the settings screen under Robolectric against the server the Srv helpers call, checking
 * each menu row end to end: the login and VIP header, the default-language sheet, feedback,
 * rating, the web pages, about and the update check. setUp clears User, so every test begins
 * logged out. open() must run before item(), because item() reads the activity that open() stores.
 * Tests that change shared state, such as the stored language pair or the server's version record,
 * put it back in finally blocks so later tests see the defaults.
 */
package com.meltavio.translator.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v4.view.*;
import android.support.v7.widget.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.show.AppUpdataDialog;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.ui.login.Srv;
import static com.meltavio.translator.ui.login.Srv.*;
import com.meltavio.translator.widget.StarView;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The controller is kept so a test can pause and resume the same activity instance, which
     * makes the screen reload the user state.
     */
    private ActivityController<SettingActivity> c;
    private SettingActivity a;

    @Before
    public void setUp() {
        // Wiping stored user data gives every test the not-logged-in header that the first
        // assertions expect.
        User.deleteData();
    }

    private void open() {
        // setup() runs create, start and resume, so views and the menu adapter exist before any
        // lookup.
        c = Robolectric.buildActivity(SettingActivity.class).setup();
        a = c.get();
    }

    /** Taps menu row i and returns the screen it started (null if none). */
    private Intent item(int i) {
        // A Robolectric activity has no real window size, so the list is measured and laid out by
        // hand first; otherwise findViewHolderForAdapterPosition returns null and the click
        // throws.
        RecyclerView rv = a.findViewById(R.id.as_rv);
        // The 4000-pixel height leaves room for every row the tests tap, up to index 6.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Idling runs posted main-thread work, such as fragment transactions or dialog shows,
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the row opens a dialog or sheet instead of a screen, as rows 0 and 2 do.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Creates and binds a detached view holder, so any position can be read and clicked without
     * scrolling or laying out the list.
     */
    private static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(position));
        ad.bindViewHolder(vh, position);
        return vh.itemView;
    }

    @Test
    public void headerFollowsLoginVipAndExpiredToken() throws Exception {
        open();
        assertEquals(s(R.string.setting_not_longin), text(a, R.id.as_user_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.as_not_view_lin).getVisibility());
        // While logged out, tapping the name starts LoginActivity for a result with request code
        // 101, the same code the expiry dialog uses further down.
        a.findViewById(R.id.as_user_name).performClick();
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), it.intent.getComponent().getClassName());
        assertEquals(101, it.requestCode);

        String phone = loggedIn();
        // Returning RESULT_OK to that request stands for a finished login, so the header reloads
        // and shows the phone.
        shadowOf(a).receiveResult(it.intent, Activity.RESULT_OK, new Intent());
        assertEquals(phone, text(a, R.id.as_user_name));
        // A logged-in user who is not VIP still sees the open-VIP strip.
        assertEquals(View.VISIBLE, a.findViewById(R.id.as_not_view_lin).getVisibility());
        makeVip();
        // Resuming makes the screen refresh the user from the server. The strip hides only after
        // that answer arrives, so the test waits instead of asserting at once.
        c.pause().resume();
        waitFor(() -> a.findViewById(R.id.as_not_view_lin).getVisibility() == View.GONE);
        assertTrue(User.isVip());

        // The server does not know this token, so on the next resume the refresh fails. The screen
        // then clears the token and user data, resets the header and shows the re-login dialog.
        User.setToken("no-longer-known", User.getUserData());
        c.pause().resume();
        waitFor(() -> s(R.string.setting_not_longin).equals(text(a, R.id.as_user_name)));
        assertEquals("", User.getToken());
        assertNull(User.getUserData());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已过期，是否重新登录？", ((TextView) d.findViewById(R.id.item_cunrrency_Messages)).getText().toString());
        // Confirming with the second button starts login again with request code 101.
        d.findViewById(R.id.item_cunrrency_bt2).performClick();
        assertEquals(101, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void defaultLanguagesThroughTheSheetAnnouncedByEvent14() throws Exception {
        // Registered before the screen opens, the Srv subscriber records every Evenbus posted
        // while the sheet is used.
        Srv bus = new Srv();
        EventBus.getDefault().register(bus);
        open();
        item(0);
        // Row 0 adds ShowLanguageFragment under the tag "0".
        ShowLanguageFragment sheet = (ShowLanguageFragment) a.getSupportFragmentManager().findFragmentByTag("0");
        pick(sheet, 0, "zh-Hant");
        EventBus.getDefault().unregister(bus);
        Evenbus e = bus.events.get(0);
        // A pick on the source page posts code 14 with "from", and the sheet then removes itself.
        assertEquals(14, e.getCode());
        assertEquals("from", e.getMes());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void storedPairWithACodeNotInTheListStillTakesAPick() throws Exception {
        // The stored target code does not appear in the sheet's list, yet a pick on page 1 must
        // still post "to" and close the sheet.
        FromToData.set("en", "zh-CHS"); // Youdao's code, as the photo screens store it
        Srv bus = new Srv();
        EventBus.getDefault().register(bus);
        try {
            open();
            item(0);
            ShowLanguageFragment sheet = (ShowLanguageFragment) a.getSupportFragmentManager().findFragmentByTag("0");
            pick(sheet, 1, "zh-Hans");
            // The test searches for code 14 because other events may be recorded before it.
            assertEquals("to", bus.events.stream().filter(e -> e.getCode() == 14).findFirst().get().getMes());
            assertFalse(sheet.isAdded());
        } finally {
            EventBus.getDefault().unregister(bus);
            // Puts back the pair that the other tests treat as the default.
            FromToData.set("zh-Hans", "en");
        }
    }

    /** Taps the row of language code on page 0 (source) or 1 (target) of the sheet. */
    private static void pick(ShowLanguageFragment sheet, int page, String code) {
        // Page 0 or 1 is taken as the ViewPager's child index, so both pages must already be
        // created as children.
        ViewPager vp = sheet.getView().findViewById(R.id.sl_vp);
        RecyclerView rv = vp.getChildAt(page).findViewById(R.id.fsl_languages_rv);
        // Rows show display names, not codes, so the row is matched by the name GetLanguage gives
        // for the code.
        String name = GetLanguage.getLanguage(code).getShowName();
        // The loop stops at the first match. If no row matches, nothing is clicked and the
        // caller's later assertions fail.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            if (name.equals(labelText(r))) {
                r.findViewById(R.id.igfr_lin_btn).performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackChecksThenTheServerStoresIt() throws Exception {
        open();
        // Row 1 returns the feedback intent, and FeedbackActivity is built from it.
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, item(1)).setup().get();
        // A random suffix makes the message unique, so it can be found among everything the server
        // has stored.
        String mes = "Works well " + new Random().nextInt(1000000);
        // The checks fire in order: message, email present, email format. Each tap is rejected by
        // the first failing check, so fields are filled one at a time.
        type(f, R.id.af_edit_mes, " abcd ");
        clickToast(f, R.id.af_btn_ok, s(R.string.feedback_not_mes));
        type(f, R.id.af_edit_mes, mes);
        clickToast(f, R.id.af_btn_ok, s(R.string.feedback_email_hint));
        type(f, R.id.af_edit_email, "me@mail");
        // An address with no dot after the @ fails the format check.
        clickToast(f, R.id.af_btn_ok, "请输入正确的邮箱地址");
        type(f, R.id.af_edit_email, "me@mail.example.com");
        clickToast(f, R.id.af_btn_ok, s(R.string.feedback_updata_ok));
        assertTrue(f.isFinishing());
        // The feedback list from the admin endpoint must contain this run's message.
        assertTrue(get(admin("feedback")).contains(mes));
    }

    @Test
    public void ratingBelowFourThanksFourOrMoreOpensStoreNoNetworkSaysSo() {
        open();
        item(2);
        Dialog d = ShadowDialog.getLatestDialog();
        StarView star = d.findViewById(R.id.sg_star);
        // The rating dialog opens with the StarView mark at 5.
        assertEquals(5f, star.getMark(), 0);
        // An UNSPECIFIED width lets the StarView pick its natural width. The ACTION_UP at half
        // that width then falls on the middle star of five, giving a mark of 3.
        star.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        star.layout(0, 0, star.getMeasuredWidth(), 100);
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, star.getWidth() / 2f, 50, 0));
        assertEquals(3f, star.getMark(), 0);
        d.findViewById(R.id.sg_btn).performClick();
        // Idling 600 ms lets the delayed thank-you toast run. A mark below 4 starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(s(R.string.setting_updata_grade), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        item(2);
        // The same star object is read again, so the dialog instance is reused, and reopening
        // resets its mark to 5.
        assertEquals(5f, star.getMark(), 0);
        d.findViewById(R.id.sg_btn).performClick();
        // A mark of 5 sends ACTION_VIEW to the store page for the app's package.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.meltavio.translator", store.getDataString());

        // With no active network, the rate button reports no network instead of opening the store.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        item(2);
        d.findViewById(R.id.sg_btn).performClick();
        assertEquals(s(R.string.setting_updata_notwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesFollowSystemLanguageAndAboutShowsVersion() {
        open();
        // Row 3 opens the privacy page, which loads GetPrivacyPolicy14 under the default locale.
        Activity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, item(3)).setup().get();
        assertEquals(MyUrl.GetPrivacyPolicy14, shadowOf((WebView) p.findViewById(R.id.app_webview)).getLastLoadedUrl());
        // The agreement and about intents are taken before the locale changes, so their activities
        // are created under zh-rCN.
        Intent agreement = item(4);
        Intent about = item(5);
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Activity u = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        // Under zh-rCN, the agreement page loads GetUserAgreement17, so the URL follows the system
        // language.
        assertEquals(MyUrl.GetUserAgreement17, shadowOf((WebView) u.findViewById(R.id.app_webview)).getLastLoadedUrl());
        Activity ab = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The version text is the label resource followed by "1.0.6".
        assertEquals(ab.getString(R.string.setting_aboutus_version) + "1.0.6", text(ab, R.id.aau_version_text));
    }

    @Test
    public void updateCheckShowsDialogForNewerVersionElseLatest() throws Exception {
        open();
        try {
            // Setting the server record to id 7 and "1.0.6", the same as the app, makes the check
            // report the latest version.
            post(admin("version"), "version_id", "7", "version_string", "1.0.6");
            // Resetting toasts keeps the wait from matching an older toast.
            ShadowToast.reset();
            item(6);
            waitFor(() -> s(R.string.updata_currently_the_latest_version).equals(ShadowToast.getTextOfLatestToast()));
            // Raising the record to id 8 and "1.0.7" makes the check show the update dialog, whose
            // title holds the new version.
            post(admin("version"), "version_id", "8", "version_string", "1.0.7");
            item(6);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
            assertTrue(labelText(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).contains("1.0.7"));
        } finally {
            // Hiding the dialog and restoring id 7 keeps later tests from seeing an update.
            AppUpdataDialog.hideRemindDialog();
            shadowOf(Looper.getMainLooper()).idle();
            post(admin("version"), "version_id", "7", "version_string", "1.0.6");
        }
    }
}
