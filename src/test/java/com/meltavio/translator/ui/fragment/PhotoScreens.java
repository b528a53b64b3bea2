/*
 * Drives one photo-translation flow end to end. Each case draws a JPEG, and the shadowed camera
 * returns it on the shutter tap. await() then acts as the system: it starts every service the
 * screen asked for and idles the main looper until a condition holds. Subclasses supply the screen
 * to build and what leaving it means. Events posted on the default EventBus between setUp and
 * tearDown are collected in order. The static jpeg is shared by all cases and must be set before
 * each shutter tap.
 */
package com.meltavio.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.other.SP;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo translation cases, run on both camera screens (PhotoFragmentTest, PhotoActivityTest):
 * the camera hands over a JPEG of printed text (drawn with java.awt, so Robolectric's legacy graphics
 * carry its pixels on any CPU); the started services run against the local server (Baidu OCR
 * stand-in with tesseract, translator stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = PhotoScreens.PictureCamera.class)
public abstract class PhotoScreens {
    /** The device camera: takePicture delivers the JPEG the test drew. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * This is static because Robolectric creates the shadow instance itself. It is set by
         * shoot, or directly by a case, before the shutter click, and later clicks reuse it
         * unchanged.
         */
        static byte[] jpeg;
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback pic) {
            // The shutter and raw callbacks are skipped, and the JPEG callback runs synchronously,
            // so the picture arrives during the click itself. An empty array is handed over as it
            // is, which the error case uses.
            pic.onPictureTaken(jpeg, real);
        }
    }

    protected Application app;
    protected Activity activity;
    /**
     * onEvent fills this in posting order, so the last element is the most recent event.
     */
    protected final List<Evenbus> events = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    /**
     * The map is keyed by service class name, so a second start of the same service reuses the
     * instance already created instead of building another.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * This counts up across all starts so each startCommand gets a distinct id.
     */
    private int startId;

    protected abstract ActivityController<? extends Activity> screen();

    /** After the back button: the screen was left. */
    protected abstract void assertLeft();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This allows one free photo translation. The first successful shot spends it, and the
        // next shutter tap must open the VIP screen instead.
        NotVIP.NOT_VIP_FREQUENCY_IMAGE_TO_TEXT_NUMBER = 1;
        // Registering here lets onEvent record every Evenbus post made during the case. tearDown
        // unregisters it so later cases do not collect into this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            // This runs only when a case called start(). Walking through pause, stop and destroy
            // lets the screen's own teardown run.
            controller.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(Evenbus eb) {
        events.add(eb);
    }

    @Test
    public void takePictureShowsTheTranslationOfItsText() throws Exception {
        SP.setParam(app, "PHOTO_TO_TEXT_TO_YUYAN", "zh-Hans");
        start();
        shoot("HELLO WORLD");
        // The assertion message carries the actual text. With zh-Hans stored as the target before
        // start, the result must contain 你好.
        assertTrue(result(), result().contains("你好"));
        // The single free use allowed in setUp is now spent.
        assertFalse(NotVIP.isNotVipOk_I2T(app));
    }

    @Test
    public void cancelWhileLoadingDropsTheResultAndFailuresToast() throws Exception {
        start();
        shoot("HELLO WORLD");
        // No service has run yet (only await starts them), so the loading panel is still showing
        // right after the click.
        assertEquals(View.VISIBLE, view(R.id.camera_loading).getVisibility());
        click(R.id.camera_loading_cancel);
        assertEquals(View.VISIBLE, view(R.id.camera_shutter).getVisibility());
        // An array is used so the lambda can change the count. await asks the condition twice per
        // round, so exceeding 60 lets about 30 rounds of services and looper pass; in that time a
        // dropped result would have had the chance to appear.
        int[] rounds = {0};
        await(() -> ++rounds[0] > 60);
        assertEquals(View.GONE, view(R.id.camera_result).getVisibility());

        // An empty byte array is not an image. The next tap must end in both error toasts, with
        // the shutter showing again.
        PictureCamera.jpeg = new byte[0];
        click(R.id.camera_shutter);
        await(() -> ShadowToast.showedToast(app.getString(R.string.base_photo_error)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.get_img_set_img_error)));
        assertEquals(View.VISIBLE, view(R.id.camera_shutter).getVisibility());

        // With no active network, the next shot must end in the no-network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.camera_shutter);
        await(() -> ShadowToast.showedToast(app.getString(R.string.setting_updata_notwork)));
    }

    @Test
    public void pickOcrSourceAndTargetThenTranslateAgain() throws Exception {
        start();
        shoot("HELLO WORLD");
        // With no target language stored, the panel shows the recognised text unchanged.
        assertEquals("HELLO WORLD", result());
        click(R.id.to_img);
        // Either name is accepted, so the row matches whichever display language the list uses.
        pick(pickerList("1", true), "简体中文", "Chinese Simplified");
        assertEquals("zh-Hans", SP.getParam(app, "PHOTO_TO_TEXT_TO_YUYAN", ""));
        // Tapping the target label sends the shown text again to the newly picked language, and
        // the loading panel appears first.
        click(R.id.camera_result_to);
        assertEquals(View.VISIBLE, view(R.id.camera_loading).getVisibility());
        assertTrue(result(), result().contains("你好"));
        click(R.id.from_img);
        // Tag "0" is the source picker. Passing false takes the list with at most 11 rows, which
        // is the OCR page.
        RecyclerView ocr = pickerList("0", false);
        assertEquals(11, ocr.getAdapter().getItemCount());
        pick(ocr, "繁体中文", "Chinese Traditional");
        assertEquals("zh-Hant", SP.getParam(app, "PHOTO_TO_TEXT_FROM_YUYAN", ""));
    }

    @Test
    public void listenShareOpenAndLeave() throws Exception {
        start();
        shoot("HELLO WORLD");
        String text = result();
        click(R.id.camera_result_play);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(text, play.getStringExtra("text2voice_text"));
        assertEquals(5, play.getIntExtra("text2voice_tag", 0));
        // A second tap must send a request of the over type instead of more text.
        click(R.id.camera_result_play);
        assertEquals("text2voice_type_over", shadowOf(app).getNextStartedService().getStringExtra("text2voice_type"));
        click(R.id.camera_result_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(text, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.camera_result_open);
        assertEquals("com.meltavio.translator.ui.text.ShowTextActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.camera_back);
        // Each screen is left differently, so this check is delegated to the subclass.
        assertLeft();
    }

    @Test
    public void quotaEmptyTextAndSameLanguage() throws Exception {
        start();
        // A blank page yields no text. The null toast shows, the shutter returns, and the quota
        // stays unspent.
        shoot("");
        await(() -> ShadowToast.showedToast(app.getString(R.string.base_photo_null)));
        assertEquals(View.VISIBLE, view(R.id.camera_shutter).getVisibility());
        assertTrue(NotVIP.isNotVipOk_I2T(app));

        // No target language is stored, so the result must still contain the source text.
        shoot("HELLO WORLD");
        assertTrue(result(), result().contains("HELLO WORLD"));
        click(R.id.camera_result_close);
        // The quota is now spent, so the tap must start VipActivity, and the shutter must stay
        // visible.
        click(R.id.camera_shutter);
        assertEquals("com.meltavio.translator.ui.setting.VipActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, view(R.id.camera_shutter).getVisibility());
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so the screen's views exist
        // before a case looks them up.
        controller = screen().setup();
        activity = controller.get();
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        // This fails the case if the view has no click listener. Idling afterwards runs whatever
        // the click posted to the main thread.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo of black printed text on white; "" gives a blank page. */
    private void shoot(String text) throws Exception {
        // The image is 1000 by 300 on a white background, with 100-point bold black text drawn at
        // baseline 190. Given "", only the white page is encoded.
        BufferedImage b = new BufferedImage(1000, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1000, 300);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 100));
        g.drawString(text, 40, 190);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The bytes are encoded as JPEG because that is what the camera callback delivers.
        ImageIO.write(b, "jpg", o);
        PictureCamera.jpeg = o.toByteArray();
        click(R.id.camera_shutter);
    }

    /** The text the result panel shows, once it shows. */
    private String result() throws Exception {
        // Because await runs the started services, this call both drives and waits for the
        // recognition and translation.
        await(() -> view(R.id.camera_result).getVisibility() == View.VISIBLE);
        return ((TextView) view(R.id.camera_result_text)).getText().toString();
    }

    /** Runs the started services (one instance per class, as Android does) and the main looper. */
    protected void await(BooleanSupplier done) throws Exception {
        // The loop runs at most 600 rounds, sleeping 50 ms whenever the condition is not yet met.
        // That gives background work about 30 seconds before the final assert fails with "timed
        // out".
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Intent it;
            // This drains every queued start, including starts that a service made while handling
            // another one.
            while ((it = shadowOf(app).getNextStartedService()) != null) {
                String name = it.getComponent().getClassName();
                ServiceController<?> s = services.get(name);
                if (s == null) {
                    // On the first start of a class, the service is built with its intent and
                    // created once, since Android creates a service only once.
                    s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), it).create();
                    services.put(name, s);
                } else {
                    // Later starts reuse the instance and only swap the intent, so state the
                    // service keeps across starts survives.
                    s.withIntent(it);
                }
                s.startCommand(0, ++startId);
            }
            // Idling delivers the services' results to the views. The sleep happens only when the
            // condition is still unmet, which gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                Thread.sleep(50);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The language list of the picker opened under tag: the OCR page or the full list. */
    private RecyclerView pickerList(String tag, boolean full) {
        // The picker may belong to a fragment rather than to the activity, so find searches the
        // whole fragment tree.
        DialogFragment d = find(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        List<View> lists = new ArrayList<>();
        collect(d.getDialog().getWindow().getDecorView(), lists);
        for (View v : lists) {
            RecyclerView rv = (RecyclerView) v;
            // The OCR page holds 11 rows, as the pick case asserts, so more than 11 marks the full
            // list. The flag chooses one or the other.
            if ((rv.getAdapter().getItemCount() > 11) == full) {
                return rv;
            }
        }
        throw new AssertionError("no list in picker " + tag);
    }

    private void pick(RecyclerView rv, String... names) {
        // A 20000-pixel-tall exact layout makes the RecyclerView attach every row as a child. The
        // loop can then reach rows far down the list without scrolling.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.igfr_name);
            // The first row whose shown name matches any candidate is clicked through its button,
            // and the search ends.
            if (name != null && Arrays.asList(names).contains(name.getText().toString())) {
                rv.getChildAt(i).findViewById(R.id.igfr_lin_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Only the first name goes into the failure message.
        fail("no row " + names[0]);
    }

    private static DialogFragment find(FragmentManager fm, String tag) {
        // This manager is checked first. The search then recurses depth first into the child
        // manager of each added fragment, and returns null when no fragment carries the tag.
        if (fm.findFragmentByTag(tag) instanceof DialogFragment) {
            return (DialogFragment) fm.findFragmentByTag(tag);
        }
        for (Fragment f : fm.getFragments()) {
            DialogFragment d = f != null && f.isAdded() ? find(f.getChildFragmentManager(), tag) : null;
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> out) {
        // Every view with the language-list id is collected, since each picker page has its own
        // list.
        if (v.getId() == R.id.fsl_languages_rv) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
