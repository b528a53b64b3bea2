/*
 * Exercises Photo2Activity's photo translation end to end under Robolectric. Shadows replace the
 * Camera2 device, capture session and ImageReader, so pressing the take button hands the test's
 * own JPEG to the screen, which recognises and translates it. Each test opens the screen with a
 * preview surface, shoots a picture drawn by jpeg(), and waits in await() while starting any
 * services the screen asks for and running the main looper. Shadow state lives in static fields
 * shared by all tests, so tests set what they read (jpeg, taken, repeating) or compare against a
 * snapshot (closed).
 */
package com.meltavio.translator.ui.news.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.*;
import android.media.Image;
import android.media.ImageReader;
import android.os.*;
import android.util.Size;
import android.view.*;
import android.widget.TextView;
import com.meltavio.translator.R;
import com.meltavio.translator.app.NotVIP;
import com.meltavio.translator.app.User;
import com.meltavio.translator.bean.RegisteredBean;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.ui.login.LoginActivity;
import com.meltavio.translator.ui.news.text.SetText3Activity;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.widget.CropImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photo translation over Camera2 (Robolectric's camera), the picture handed over by the capture,
 * recognised and translated by the Youdao stand-in against stubs/server (tesseract + translator stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Photo2ActivityTest.Device.class, Photo2ActivityTest.Capture.class, Photo2ActivityTest.Reader.class})
public class Photo2ActivityTest {
    /** As on a device, a null handler means the calling thread's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class Device extends ShadowCameraDeviceImpl {
        /**
         * Counts close() calls over all tests and is never reset, so a test compares it with a
         * value read beforehand.
         */
        static int closed;

        @Override
        @Implementation
        protected void close() {
            closed++;
            super.close();
        }

        @Override
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback cb, Handler handler) throws CameraAccessException {
            // With no handler given, the session callbacks go to the calling thread's looper,
            // which here is the main looper the tests idle.
            super.createCaptureSession(outputs, cb, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** The camera: a still capture delivers the test's JPEG to the ImageReader of its target. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Capture extends ShadowCameraCaptureSessionImpl {
        static byte[] jpeg;
        static Integer flash;
        static boolean taken;
        static CaptureRequest repeating;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
            // Keeps the last repeating request, so a test can inspect the preview request or see
            // whether a new one was made after clearing it.
            repeating = request;
            return super.setRepeatingRequest(request, callback, handler);
        }

        /**
         * Does not call super, so no capture callback ever runs. Instead it keeps the request's
         * flash mode, sets taken, and posts the reader's listener to the main looper, where idling
         * delivers the image.
         */
        @Override
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            flash = request.get(CaptureRequest.FLASH_MODE);
            taken = true;
            new Handler(Looper.getMainLooper()).post(() -> Reader.listener.onImageAvailable(Reader.reader));
            return 1;
        }
    }

    // An ImageReader shadow with no native code. It keeps one surface per reader, hands its
    // listener to Capture, and builds each acquired image from Capture.jpeg.
    @Implements(ImageReader.class)
    public static class Reader extends ShadowNativeImageReader {
        /**
         * Hold the most recent reader to get a listener, and that listener. A later reader
         * replaces both.
         */
        static ImageReader reader;
        static ImageReader.OnImageAvailableListener listener;
        @RealObject
        private ImageReader real;
        private Surface surface;

        @Implementation
        protected Surface getSurface() {
            // Created on the first call and reused, so every caller gets the same surface for this
            // reader.
            if (surface == null) surface = new Surface(new SurfaceTexture(0));
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener l, Handler h) {
            // The handler is ignored, because Capture posts the callback to the main looper
            // itself.
            reader = real;
            listener = l;
        }

        @Implementation
        protected Image acquireNextImage() {
            // Wraps the current jpeg, so it must be set before the capture is triggered. Width and
            // height report 0, so the picture's real size is only in the JPEG bytes.
            final ByteBuffer data = ByteBuffer.wrap(Capture.jpeg);
            final Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return data; }
            };
            return new Image() {
                public int getFormat() { return ImageFormat.JPEG; }
                public int getWidth() { return 0; }
                public int getHeight() { return 0; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[]{plane}; }
                public void close() { }
            };
        }
    }

    private Application app;
    private Photo2Activity a;
    private ActivityController<Photo2Activity> controller;
    // Every Evenbus posted while this test is registered. played() reads and clears it.
    private final List<Evenbus> events = new ArrayList<>();
    // Start time truncated to whole seconds, e.g. 12345 ms becomes 12000. A file whose
    // modification time is kept to the second, saved in the same second, still counts as saved
    // during this test.
    private final long started = System.currentTimeMillis() / 1000 * 1000;
    // One controller per service class, keyed by class name, so repeated start requests reach the
    // same instance. All are destroyed in tearDown.
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Subscribe
    public void onEvent(Evenbus eb) {
        events.add(eb);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 1000 ms length and no preparation delay, so played() can
        // run playback to its end by advancing 2 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera 0 offers a single 1280x720 PRIVATE output size.
        org.robolectric.shadow.api.Shadow.<ShadowCameraCharacteristics>extract(cc).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", cc);
        // Languages of the picture and of its translation, as the screen reads them from
        // preferences.
        SP.setParam(app, "trans_image_name_from", "英语");
        SP.setParam(app, "trans_image_abbr_to_youdao", "en");
        SP.setParam(app, "trans_image_name_from2", "简体中文");
        SP.setParam(app, "trans_image_abbr_to2_youdao", "zh-CHS");
        RegisteredBean user = new RegisteredBean();
        user.setUser_phone("13800138000");
        User.setToken("tok", user);
        // These statics survive from one test to the next, so they are cleared here so a previous
        // test's text cannot satisfy this test's assertions.
        Photo2Activity.sumSrc = Photo2Activity.sumDst = null;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) controller.pause().stop().destroy();
        for (ServiceController<?> c : services.values()) c.destroy();
        File[] saved = new File("/sdcard/Translator/file").listFiles(); // the pictures the screen saved
        // Deletes only files modified since this test began; files that were there before are
        // kept.
        for (int i = 0; saved != null && i < saved.length; i++) if (saved[i].lastModified() >= started) saved[i].delete();
    }

    @Test
    public void wholePageNeedsLoginThenShowsTheTranslatedPictureAndItsActions() throws Exception {
        // While logged out, the take button toasts and opens the login screen instead of shooting.
        User.deleteData();
        open();
        click(R.id.iv_take);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        User.setToken("tok", new RegisteredBean());

        click(R.id.iv_flash); // auto -> off
        // One flash click turned the default auto into off, and the capture request carries that
        // mode.
        assertEquals((Integer) CaptureRequest.FLASH_MODE_OFF, shoot("HELLO WORLD"));
        await(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Photo2Activity.sumSrc, Photo2Activity.sumSrc.contains("HELLO"));
        assertTrue(Photo2Activity.sumDst, Photo2Activity.sumDst.contains("你好"));
        assertEquals(View.VISIBLE, view(R.id.ll_trans_bottom).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_trans).getVisibility());
        click(R.id.iv_trans); // the original picture
        assertEquals(View.VISIBLE, view(R.id.iv_preview).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_trans).getVisibility());
        click(R.id.iv_preview);
        assertEquals(View.VISIBLE, view(R.id.iv_trans).getVisibility());

        // The four actions are: read the translation aloud, copy it trimmed, share it through a
        // chooser, and edit it in SetText3Activity.
        click(R.id.rl_click_1);
        played(1);
        click(R.id.rl_click_2);
        assertEquals(Photo2Activity.sumDst.trim(), clip());
        click(R.id.rl_click_3);
        assertEquals(Photo2Activity.sumDst, ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.rl_click_4);
        Intent edit = shadowOf(a).getNextStartedActivity();
        // Language codes handed to the editor. The target arrives as zh-Hans, although setUp
        // stored zh-CHS.
        assertEquals("en", edit.getStringExtra("mTextLau"));
        assertEquals("zh-Hans", edit.getStringExtra("mTextToLau"));
        ActivityController<SetText3Activity> s3 = Robolectric.buildActivity(SetText3Activity.class, edit).setup();
        assertEquals(Photo2Activity.sumDst, ((TextView) s3.get().findViewById(R.id.ft_text_to)).getText().toString());
        s3.pause().stop().destroy();

        ShadowToast.reset();
        // Translates the same picture again without shooting. The toast was reset, so only the new
        // result counts.
        click(R.id.rl_again_trans);
        await(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.tv_back_camera);
        assertEquals(View.VISIBLE, view(R.id.ll_take_bottom).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_trans).getVisibility());

        click(R.id.iv_flash); // off -> on
        click(R.id.iv_take); // the whole-page quota of a free user is used up
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_flash); // on -> auto
        // After three flash clicks the icon is back to the auto resource.
        assertEquals(R.mipmap.new_flash_auto, shadowOf(((android.widget.ImageView) view(R.id.iv_flash)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void regionIsCroppedTranslatedAndItsPanelReadsCopiesEditsAndClears() throws Exception {
        NotVIP.setNotVipNumber_I2T_All(app); // the whole-page quota does not count for a region
        open();
        click(R.id.tv_local_ocr);
        // A region shot: the picture goes to the crop view instead of being translated at once.
        shoot("HELLO");
        CropImageView crop = (CropImageView) view(R.id.iv_crop);
        await(() -> crop.getVisibility() == View.VISIBLE && crop.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Coordinates are in picture pixels. For the 1000x300 shot the default box spans x
        // 375..625 (3/8..5/8) and y 150..187.5 (4/8..5/8), so these drags start on its corners and
        // end outside the picture.
        drag(crop, 375, 150, -50, -50); // left top corner of the default box, beyond the picture
        drag(crop, 625, 188, 1300, 400); // right bottom corner
        // Translates the cropped region, and the result shows in the local panel with both texts.
        click(R.id.rl_now_trans_2);
        await(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(R.id.ll_local_trans_content).getVisibility());
        assertTrue(text(R.id.tv_sumSrc), text(R.id.tv_sumSrc).contains("HELLO"));
        assertTrue(text(R.id.tv_sumDst), text(R.id.tv_sumDst).contains("你好"));

        // The source button plays side 0 and the target button side 1.
        click(R.id.tv_local_from);
        played(0);
        click(R.id.tv_local_to);
        played(1);
        click(R.id.tv_local_copy);
        assertEquals(Photo2Activity.sumDst.trim(), clip());
        click(R.id.tv_local_edit);
        assertEquals("ccc2", shadowOf(a).getNextStartedActivity().getStringExtra("mType"));
        // Clearing hides the panel, brings back the region buttons and empties the translated
        // text.
        click(R.id.tv_clear_local_trans);
        assertEquals(View.GONE, view(R.id.ll_local_trans_content).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_local_bottom).getVisibility());
        assertEquals("", text(R.id.tv_sumDst));

        click(R.id.rl_now_trans_2); // the region quota of a free user is used up
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRecognitionToastsItsCode() throws Exception {
        open();
        // A blank page: recognition finds no text, and the failure toast ends with its code.
        shoot("");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("翻译失败,请重试3001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatedPictureIsTurnedUprightAndTheCropBoxStaysInside() throws Exception {
        open();
        click(R.id.tv_local_ocr);
        // An 800x400 picture marked as turned a quarter, which the screen must show upright at
        // 400x800.
        Capture.jpeg = exifRotated90(jpeg("HI", 800, 400));
        click(R.id.iv_take);
        CropImageView crop = (CropImageView) view(R.id.iv_crop);
        await(() -> crop.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Bitmap shown = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(800, shown.getHeight());
        Bitmap box = crop.crop();
        // On the upright picture the default box runs x from 150 to 250 and y from 400 to 500, so
        // it is 100x100.
        assertEquals(2 * 400 / 8, box.getWidth()); // the default box: 3/8..5/8 of the width, 4/8..5/8 of the height
        assertEquals(800 / 8, box.getHeight());
        crop.setTransing(true); // fixed while translating
        // Dragging the top left corner at (150, 400) to the origin must not resize the box while
        // it is fixed.
        drag(crop, 150, 400, 0, 0);
        assertEquals(2 * 400 / 8, crop.crop().getWidth());
        crop.setTransing(false);
        drag(crop, 200, 450, 100000, 100000); // the middle of the box: the whole box moves, up to the edge
        assertEquals(2 * 400 / 8, crop.crop().getWidth());
        // Moving the box keeps its 100x100 size however far the drag overshoots.
        assertEquals(800 / 8, crop.crop().getHeight());
    }

    @Test
    public void previewRepeatsNoPrecaptureAndTheCameraIsClosedWhileAwayAndOpenedOnReturn() throws Exception {
        open();
        assertNotEquals((Integer) CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START, Capture.repeating.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER));
        int closed = Device.closed;
        controller.pause().stop(); // the login or VIP screen opens over it, or the app goes to the background
        assertEquals(closed + 1, Device.closed);
        // Cleared so the assertion below sees only a request made after coming back.
        Capture.repeating = null;
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Capture.repeating);
        // A full shot after coming back shows that the reopened session captures and translates.
        shoot("HELLO WORLD");
        await(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void takeBeforeThePreviewSessionIsReadyClosesTheWaitDialog() throws Exception {
        controller = Robolectric.buildActivity(Photo2Activity.class).setup();
        a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextureView tv = (TextureView) view(R.id.textureView);
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 720, 1280);
        // Runs main-looper tasks one at a time, at most 20, and stops as soon as the device is
        // open, so the session setup is still queued.
        for (int i = 0; i < 20 && ReflectionHelpers.getField(a, "mCameraDevice") == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the camera opens; its session is not configured yet
        }
        assertNotNull(ReflectionHelpers.getField(a, "mCameraDevice"));
        click(R.id.iv_take);
        // Taking at that moment cannot capture, and the wait dialog it opened must already be
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private void open() throws Exception {
        // Opens the screen and gives its TextureView a surface, reported available at 720x1280.
        // Idling then runs the camera callbacks that follow, so a preview request is in place when
        // this returns.
        controller = Robolectric.buildActivity(Photo2Activity.class).setup();
        a = controller.get();
        TextureView tv = (TextureView) view(R.id.textureView);
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a picture of black printed text on white ("" gives a blank page); returns the flash mode of the capture. */
    private Integer shoot(String text) throws Exception {
        // A 1000x300 page, the size the region test's coordinates assume.
        Capture.jpeg = jpeg(text, 1000, 300);
        // Reset so that await() waits for this capture and not an earlier one.
        Capture.taken = false;
        click(R.id.iv_take);
        await(() -> Capture.taken);
        return Capture.flash;
    }

    // Draws black text h/3 high, starting a fifth of the way across with its baseline at 0.6 of
    // the height, then encodes it as JPEG at quality 90. For 1000x300 that is 100 px text at x 200
    // with baseline 180.
    private static byte[] jpeg(String text, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(h / 3f);
        c.drawText(text, w / 5f, h * 0.6f, p);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        return o.toByteArray();
    }

    /** The JPEG with an EXIF block saying "rotate 90° clockwise" (orientation 6), as a sideways camera writes it. */
    private static byte[] exifRotated90(byte[] jpeg) {
        byte[] tiff = {'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Keeps the JPEG's first two bytes (its start marker), inserts an APP1 segment right after
        // them, then copies the rest unchanged.
        o.write(jpeg, 0, 2);
        // The segment length counts its own two length bytes, the six bytes of the Exif header and
        // the TIFF block. It is written high byte first.
        int len = 2 + 6 + tiff.length;
        o.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len, 'E', 'x', 'i', 'f', 0, 0}, 0, 10);
        o.write(tiff, 0, tiff.length);
        o.write(jpeg, 2, jpeg.length - 2);
        return o.toByteArray();
    }

    /** Drags on the crop view between two points of the picture. */
    private static void drag(CropImageView v, float fx, float fy, float tx, float ty) {
        float[] p = {fx, fy, tx, ty};
        // Maps the picture points through the image matrix into view pixels, the coordinates touch
        // events use.
        v.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Sends down, one move straight to the end point, and up, 10 ms apart, all dispatched
        // directly to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    private void played(int side) throws Exception {
        // Waits for an event with code 5 whose object is the given side, then advances 2 seconds,
        // past the 1000 ms media length set in setUp. It then requires an event with code 4 marked
        // ok, and clears the list so the next call sees only new events.
        await(() -> events.stream().anyMatch(e -> e.getCode() == 5 && Integer.valueOf(side).equals(e.getObject())));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(events.stream().anyMatch(e -> e.getCode() == 4 && e.isOk()));
        events.clear();
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // The assertion fails if the view has no click listener. Idling 100 ms then runs what the
        // click posted.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private void await(BooleanSupplier done) throws Exception {
        // Polls up to 600 times with 20 ms sleeps, about 12 seconds, for work done off the main
        // thread.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Intent it;
            // Robolectric only records startService calls, so each requested service is created
            // once per class, kept in services, and given the intent through startCommand.
            while ((it = shadowOf(app).getNextStartedService()) != null) {
                String name = it.getComponent().getClassName();
                ServiceController<?> c = services.get(name);
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), it).create();
                    services.put(name, c);
                }
                c.withIntent(it).startCommand(0, 1);
            }
            Thread.sleep(20);
            // Runs what background work posted to the main looper, including the capture's image
            // delivery.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
