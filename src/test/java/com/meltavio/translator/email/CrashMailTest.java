/*
 * Tests the crash handler and the mail path end to end. An uncaught exception passed to the
 * handler must store its message and a JSON report in preferences and relaunch the app. The next
 * onCreate must start PutEmailService with that report once and clear it. A native key value
 * starting with "Error:" must start the alarm mail. received() runs the service and polls a local
 * mail directory, parsing each file as a MIME message until one contains the expected text.
 */
package com.meltavio.translator.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltavio.translator.R;
import com.meltavio.translator.app.MyApplication;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.service.PutEmailService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash reports and the tamper alarm reach the local SMTP stand-in (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class CrashMailTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void freshHandler() throws Exception {
        // KqwException keeps the context of its first caller; each test has a new application.
        java.lang.reflect.Field f = KqwException.class.getDeclaredField("myCrashHandler");
        f.setAccessible(true);
        // Nulls the static singleton so getInstance creates a new handler bound to this test's
        // application.
        f.set(null, null);
    }

    @After
    public void tearDown() {
        // Removing the property keeps it from triggering the alarm in later onCreate calls.
        System.clearProperty("MELTAVIO_KEY1");
    }

    @Test
    public void crashIsStoredAndTheAppRestarts() {
        // The handler is called directly instead of by throwing, so the test thread survives and
        // the stored results and restart intent can be inspected.
        KqwException.getInstance(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));

        assertTrue((boolean) SP.getParam(app, "isPutEmail", false));
        assertEquals("boom in test", SP.getParam(app, "Email_message", ""));
        assertTrue(((String) SP.getParam(app, "Email_json", "")).contains("boom in test"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart.getComponent());
    }

    @Test
    public void nextStartMailsTheStoredReportOnce() throws Exception {
        // The nanoTime suffix makes this report's text unique, so a mail file left from an earlier
        // run cannot satisfy the search.
        KqwException.getInstance(app).uncaughtException(Thread.currentThread(), new IllegalStateException("report " + System.nanoTime()));
        String message = (String) SP.getParam(app, "Email_message", "");
        // Drains the services queued so far, so the next getNextStartedService returns the one
        // started by onCreate.
        while (shadowOf(app).getNextStartedService() != null) { }

        app.onCreate();
        Intent mail = shadowOf(app).getNextStartedService();
        assertEquals(PutEmailService.class.getName(), mail.getComponent().getClassName());
        // The stored message is cleared as soon as the mail service is queued.
        assertEquals("", SP.getParam(app, "Email_message", ""));
        assertTrue(received(mail, message).contains("error.json"));

        app.onCreate();
        // The second start finds nothing stored and queues no mail, which shows the report is sent
        // only once.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void nativeKeyErrorSendsTheTamperAlarm() throws Exception {
        System.setProperty("MELTAVIO_KEY1", "Error: signature " + System.nanoTime());
        while (shadowOf(app).getNextStartedService() != null) { }
        app.onCreate();
        Intent mail = shadowOf(app).getNextStartedService();
        // The alarm text reaches the mail service as the "mes" extra.
        assertEquals(app.getString(R.string.app_two_pack), mail.getStringExtra("mes"));
        received(mail, app.getString(R.string.app_two_pack));
    }

    /** Runs the mail service for the intent and waits for a kept message whose body holds the text. */
    private static String received(Intent intent, String text) throws Exception {
        // The directory where the mail receiver keeps each accepted message as a file.
        File dir = new File("stubs/server/target/mail");
        Robolectric.buildService(PutEmailService.class, intent).create().startCommand(0, 1);
        // Polls up to 100 times at 100 ms, about ten seconds, because the mail is delivered
        // asynchronously. A missing directory counts as empty.
        for (int i = 0; i < 100; i++) {
            File[] files = dir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                String mail = body(new MimeMessage(Session.getInstance(new Properties()), new FileInputStream(f)));
                if (mail.contains(text)) {
                    return mail;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail with " + text + " in " + dir.getAbsolutePath());
    }

    private static String body(Part part) throws Exception {
        if (part.getContent() instanceof Multipart) {
            StringBuilder all = new StringBuilder();
            Multipart parts = (Multipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                // Each part's file name is placed before its text, so an attachment name such as
                // error.json appears in the searched string. A part without a file name adds the
                // text "null".
                all.append(parts.getBodyPart(i).getFileName()).append(body(parts.getBodyPart(i)));
            }
            return all.toString();
        }
        return String.valueOf(part.getContent());
    }
}
