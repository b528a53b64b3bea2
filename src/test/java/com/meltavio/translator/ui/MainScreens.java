/*
 * Test helpers shared by several test classes. open starts a real MainActivity and remembers its
 * controller so closeAll can unregister it from Aria and destroy it. The static helpers tap tabs
 * and find the single visible fragment or the update dialog. serverVersion posts to the stub
 * server's admin endpoint. The main looper is paused under the test, so idle and waitFor drive it
 * by hand: idle runs what is due now, and waitFor polls while advancing real and looper time.
 */
package com.meltavio.translator.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import com.arialyy.aria.core.Aria;
import com.meltavio.translator.R;
import com.meltavio.translator.http.MyUrl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import java.util.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import okhttp3.*;

/** Shared by the main screen and tab tests: MainActivity as the launcher opens it, its tabs, the server's app version. */
public class MainScreens {
    /**
     * Public so a test can clear it after its own closeAll, which stops the same controllers from
     * being destroyed twice.
     */
    public final List<ActivityController<?>> opened = new ArrayList<>();

    public MainActivity open() {
        // INTERNET is granted before setup because setup runs onCreate through onResume, and that
        // is where network work can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        // Runs main-thread work posted during start-up, so tabs and dialogs exist once open
        // returns.
        idle();
        return c.get();
    }

    /** Aria's lifecycle hooks sit on the first test's Application: unregister here, as a destroy does on a device. */
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            // Unregistering comes before destroy so Aria's hooks are removed while the activity is
            // still alive.
            Aria.download(c.get()).unRegister();
            c.pause().stop().destroy();
        }
    }

    /** Taps tab i of the bottom bar (tl_1). */
    public static void tab(MainActivity a, int i) {
        ((ViewGroup) a.findViewById(R.id.tl_1)).getChildAt(i).performClick();
        // A tab click posts its fragment change, so the looper is drained before callers inspect
        // the screen.
        idle();
    }

    /** The fragment on screen in main_content (exactly one). */
    public static Fragment shown(MainActivity a) {
        // Returns null when no fragment is visible. The assertion fails if two are.
        Fragment v = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertTrue("two tabs shown", v == null);
                v = f;
            }
        }
        return v;
    }

    /** Sets the version stubs/server offers (POST /admin/version). */
    public static void serverVersion(int id, String name) throws Exception {
        // Keeps everything up to the last '/' and appends "/admin/version". For example, "a/b/13"
        // becomes "a/b/admin/version".
        String admin = MyUrl.PostGetAppInfo13.substring(0, MyUrl.PostGetAppInfo13.lastIndexOf('/')) + "/admin/version";
        // Runs synchronously, so the offer is set before the caller goes on. Closing the response
        // releases its body, and the HTTP status is not checked.
        new OkHttpClient().newCall(new Request.Builder().url(admin).post(new FormBody.Builder()
                .add("version_id", "" + id).add("version_string", name).build()).build()).execute().close();
    }

    public static void idle() {
        // Runs only tasks already due. Delayed tasks wait for waitFor's idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, sleeping 25 ms and advancing looper time 25 ms each round. That
        // is about 10 s of real time and 10 s of looper time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checks one last time, so a condition still false at the limit fails the calling test.
        assertTrue(done.getAsBoolean());
    }

    public static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The update dialog is the first showing dialog that contains btn_ok. Returns null
            // when no such dialog is showing.
            if (d.isShowing() && d.findViewById(R.id.btn_ok) != null) return d;
        }
        return null;
    }

    public static String text(Dialog d, int id) {
        // Throws if id is missing from the dialog or is not a TextView.
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
