/*
 * Runs one whole app update against the stub server. The server is set to offer version 9 /
 * "1.0.9" and the emulated storage is pointed at the app's download folder. The test then waits
 * for the update dialog and taps OK, grants write/read through the permission activity, and waits
 * for the ACTION_VIEW install intent. setUp and tearDown put the download state and the server
 * offer back, so each test starts from the same state.
 */
package com.meltavio.translator.ui;

import static com.meltavio.translator.ui.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.*;
import android.content.Intent;
import com.meltavio.translator.R;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.updata.AriaDownload;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.File;
import java.util.zip.ZipFile;

/** The app update from the dialog to the install intent, in a JVM of its own (Aria keeps static state between tests). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainScreens screens = new MainScreens();

    @Before
    public void setUp() throws Exception {
        // Ends any download left over from an earlier test before this one starts. The closing
        // assertion expects isDownload to be false once this test's download has finished.
        AriaDownload.downloadOver();
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        // Puts the server offer back to 7 / "1.0.6". MainActivityTest treats this as the installed
        // versionCode, so later tests on this JVM get no update dialog.
        serverVersion(7, "1.0.6");
    }

    @Test
    public void newerVersionIsDownloadedWithPermissionAndInstalled() throws Exception {
        serverVersion(9, "1.0.9");
        // the app's storage paths are fixed when first loaded (as on a device): this test's storage is that one
        ShadowEnvironment.setExternalStorageDirectory(new File(AriaDownload.BASE_APP_PATH).getParentFile().getParentFile().toPath());
        ShadowStatFs.registerStats(new File(AriaDownload.BASE_APP_PATH), 100, 100, 100); // Aria checks free space
        MainActivity a = screens.open();
        // The version check runs asynchronously over the network, so the dialog is polled for
        // instead of expected straight after open.
        waitFor(() -> updateDialog() != null);
        Dialog d = updateDialog();
        assertTrue(text(d, R.id.tv_title).contains("1.0.9"));
        // OK does not start the download. It starts the permission activity for a result, which is
        // caught on the next line.
        d.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(104, ask.requestCode);
        assertEquals("PERMS_WRITE_READ", ask.intent.getStringExtra("type"));
        shadowOf(app).grantPermissions(GetPermissionActivity.PERMS_WRITE_READ);
        // The result only continues the update after the permission has really been granted, which
        // is why the grant comes first. The offer dialog must be gone afterwards.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(d.isShowing());
        a.updateApp();
        assertEquals(app.getString(R.string.updata_updating_now_please_wait), ShadowToast.getTextOfLatestToast());
        Intent[] install = new Intent[1];
        // Every started activity is drained on each poll and only an ACTION_VIEW one is kept,
        // because other intents can be queued before the installer.
        waitFor(() -> {
            for (Intent it; (it = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(it.getAction())) install[0] = it;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.meltavio.translator.fileprovider", install[0].getData().getAuthority());
        File[] apk = new File(AriaDownload.BASE_APP_PATH).listFiles();
        // The file name carries the version name and code the server offered. The zip entry check
        // proves a real archive was written, not an empty file.
        assertTrue(apk[0].getName().startsWith("app_v1.0.9_c9_") && new ZipFile(apk[0]).getEntry("version.properties") != null);
        assertFalse(AriaDownload.isDownload());
    }
}
