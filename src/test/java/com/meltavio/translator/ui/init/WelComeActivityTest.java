/*
 * Checks the first-run flow with Robolectric. WelComeActivity shows an agreement dialog until the
 * user agrees. Its two links start web pages, and agreeing or cancelling decides the
 * show_privacy_policy flag read through SP. With that flag set, StartActivity forwards to
 * WelComeActivity's two-page pager, whose last button sets init_show_page and starts MainActivity.
 * From then on StartActivity forwards straight to MainActivity. launch and page build the activity
 * a click started, then report where it went or what its WebView loaded.
 */
package com.meltavio.translator.ui.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import com.meltavio.translator.R;
import com.meltavio.translator.adapter.FragAdapter;
import com.meltavio.translator.http.MyUrl;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionToMActivity;
import com.meltavio.translator.ui.MainActivity;
import com.meltavio.translator.ui.setting.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.util.*;

/** The privacy agreement on first run, the welcome pages, the launcher switch. */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void agreementLinksOpenTheServedPagesAndAgreeIsRemembered() {
        WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView mes = d.findViewById(R.id.sa_mes);
        Spanned text = (Spanned) mes.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The order of spans in the array is not guaranteed, so they are sorted by start offset.
        // links[0] is then the first link in the text, which the next line checks, and links[1]
        // the second.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(mes);
        page(a, UserAgreementActivity.class, MyUrl.GetUserAgreement15, MyUrl.GetUserAgreement17);
        links[1].onClick(mes);
        page(a, PrivacyPolicyActivity.class, MyUrl.GetPrivacyPolicy14, MyUrl.GetPrivacyPolicy16);

        // sa_btn2 agrees: the dialog closes, the activity stays open and the flag is stored as
        // true.
        d.findViewById(R.id.sa_btn2).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertTrue((boolean) SP.getParam(app, "show_privacy_policy", false));
        // A second WelComeActivity built with the flag set shows no new dialog, so the latest
        // dialog is still the one from the first build.
        Robolectric.buildActivity(WelComeActivity.class).setup();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelClosesTheApp() {
        WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.sa_btn1).performClick();
        assertTrue(a.isFinishing());
        // Robolectric gives each test fresh preferences, so the flag still reads its default
        // false: cancelling never wrote it.
        assertFalse((boolean) SP.getParam(app, "show_privacy_policy", false));
    }

    @Test
    public void welcomePagesLeadToMainScreenOnceAndForAll() {
        SP.setParam(app, "show_privacy_policy", true);
        assertEquals(WelComeActivity.class.getName(), launch());
        WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.aw_vp);
        assertEquals(2, vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        // Idling runs the pager's queued work so that page 1's fragment has a view for the lookup
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        ((FragAdapter) vp.getAdapter()).getItem(1).getView().findViewById(R.id.fwc_btn).performClick();
        assertTrue((boolean) SP.getParam(app, "init_show_page", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void belowAndroid6NoticeListsPermissionsAndOkOpensMainScreen() {
        GetPermissionToMActivity a = Robolectric.buildActivity(GetPermissionToMActivity.class).setup().get();
        // At Robolectric's SDK level isBelowM() is false, yet the notice screen still builds and
        // lists three rows.
        assertFalse(GetPermissionToMActivity.isBelowM());
        RecyclerView rv = a.findViewById(R.id.agp_rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        a.findViewById(R.id.agp_btn_ok).performClick();
        assertTrue((boolean) SP.getParam(app, GetPermissionToMActivity.M_NELOW_M_TEXT_SP_MES, false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Builds StartActivity, which must finish at once, and returns the class it forwarded to. It
     * is called before and after the welcome pages to show that the target changes.
     */
    private String launch() {
        StartActivity s = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(s.isFinishing());
        return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Takes the activity the last link click started and checks its class. It builds that activity
     * with the same intent so the link's extras reach it, then accepts either of two URLs in its
     * WebView, e.g. GetUserAgreement15 or GetUserAgreement17.
     */
    private static void page(Activity from, Class<? extends Activity> cls, String url1, String url2) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(cls, it).setup().get();
        String url = shadowOf((WebView) p.findViewById(R.id.app_webview)).getLastLoadedUrl();
        assertTrue(url, url.equals(url1) || url.equals(url2));
    }
}
