/*
 * Covers MainActivity's own behaviour. It switches bottom-bar tabs, waits for the camera
 * permission before showing the photo tab, and toggles the bottom bar through an event. It also
 * needs two back presses within a time window to exit, asks about notifications before the update
 * check, and gives an update offer to the screen that exists when it arrives. It relies on
 * MainScreens for opening and closing screens, finding the visible fragment and the update dialog,
 * and setting the version the stub server offers.
 */
package com.meltavio.translator.ui;

import static com.meltavio.translator.ui.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.*;
import android.content.*;
import android.provider.Settings;
import android.view.*;
import com.meltavio.translator.R;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.ui.fragment.*;
import com.meltavio.translator.updata.AriaDownload;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.File;

/** The main screen's tabs, leaving the app, the notification prompt, the app update. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainScreens screens = new MainScreens();

    @Before
    public void setUp() throws Exception {
        serverVersion(7, "1.0.6");
        AriaDownload.downloadOver();
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        serverVersion(7, "1.0.6");
    }

    @Test
    public void tabsCentreButtonPhotoPermissionAndBottomBar() {
        MainActivity a = screens.open();
        assertTrue(shown(a) instanceof TextFragment);
        // Tab 3 shows CollectFragment and tab 4 shows RecordFragment. The centre button
        // main_bom_3_btn shows the voice fragment.
        tab(a, 3);
        assertTrue(shown(a) instanceof CollectFragment);
        tab(a, 4);
        assertTrue(shown(a) instanceof RecordFragment);
        a.findViewById(R.id.main_bom_3_btn).performClick();
        idle();
        assertTrue(shown(a) instanceof BaiDuSpeechFragment);

        // Tab 1 needs write/read/camera permission. It starts the permission activity with request
        // code 101 and keeps the voice fragment on screen until the result comes back.
        tab(a, 1);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, ask.requestCode);
        assertEquals("PERMS_WRITE_READ_CAMERA", ask.intent.getStringExtra("type"));
        assertTrue(shown(a) instanceof BaiDuSpeechFragment);
        shadowOf(app).grantPermissions(GetPermissionActivity.PERMS_WRITE_READ_CAMERA);
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(shown(a) instanceof PhotoFragment);

        tab(a, 0);
        // An Evenbus with code 7 carries a visibility that MainActivity applies to the bottom bar
        // am_bom_lin, hidden first and then shown again.
        EventBus.getDefault().post(new Evenbus(7, "", View.GONE));
        assertEquals(View.GONE, a.findViewById(R.id.am_bom_lin).getVisibility());
        EventBus.getDefault().post(new Evenbus(7, "", View.VISIBLE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.am_bom_lin).getVisibility());
    }

    @Test
    public void backLeavesVoiceTabThenExitsOnSecondPressWithinTwoSeconds() throws Exception {
        MainActivity a = screens.open();
        tab(a, 3);
        a.findViewById(R.id.main_bom_3_btn).performClick();
        a.findViewById(R.id.main_bom_3_btn).performClick(); // a second tap keeps the tab to go back to
        idle();
        // From the voice tab, back returns to the tab remembered by the second centre tap (tab 3)
        // instead of leaving the app.
        back(a);
        assertTrue(shown(a) instanceof CollectFragment);
        assertFalse(a.isFinishing());

        // The first back on an ordinary tab only shows the "press again to leave" toast.
        back(a);
        assertEquals(app.getString(R.string.main_output_app_mes), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window lapse. The next press then counts as a first
        // press again and shows a second toast instead of finishing.
        Thread.sleep(2100);
        back(a);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // This press comes within two seconds of the last one, so the activity finishes.
        back(a);
        assertTrue(a.isFinishing());
        assertNull("version 7 = the installed versionCode: no offer", updateDialog());
    }

    @Test
    public void notificationsOffAskFirstThenCheckForUpdate() throws Exception {
        serverVersion(8, "1.0.7");
        // With notifications off, opening the screen first shows the prompt dialog. Confirming it
        // opens the app's notification settings, and the update offer for version 8 still follows.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity a = screens.open();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.show_main_get_permissions_mes_1), text(ask, R.id.sac_edit));
        ask.findViewById(R.id.sac_btn_ok).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        waitFor(() -> updateDialog() != null);
    }

    @Test
    public void updateOfferAfterAScreenWasDestroyedBelongsToTheNewScreen() throws Exception {
        serverVersion(8, "1.0.7");
        screens.open();
        waitFor(() -> updateDialog() != null);
        // closeAll destroys the first screen. Clearing the list stops tearDown from destroying it
        // a second time.
        screens.closeAll(); // destroyed with the offer still on screen
        screens.opened.clear();
        MainActivity b = screens.open();
        // An offer counts as the new screen's only if a showing dialog's base context is activity
        // b. A dialog still attached to the destroyed screen would not match.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == b));
    }

    @Test
    public void failedDownloadToastsError() throws Exception {
        shadowOf(app).grantPermissions(GetPermissionActivity.PERMS_WRITE_READ);
        MainActivity a = screens.open();
        // The URL is built from the app-info URL by replacing "/13" with "/apk/none.apk", for
        // example ".../13" becomes ".../apk/none.apk". The test expects this download to fail.
        String url = com.meltavio.translator.http.MyUrl.PostGetAppInfo13.replace("/13", "/apk/none.apk");
        AriaDownload.download(a, url, 9, "1.0.9");
        // A failed download must show the updata_error toast and clear the download flag.
        waitFor(() -> app.getString(R.string.updata_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AriaDownload.isDownload());
    }

    /**
     * The key goes straight to onKeyDown. idle then runs whatever the handler posted to the main
     * looper, such as fragment transactions and toasts.
     */
    private static void back(MainActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
