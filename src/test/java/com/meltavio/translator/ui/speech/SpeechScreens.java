/*
 * Shared fixture for the speech screen tests. Constructing one wipes stored records, favourites
 * and user data, and grants RECORD_AUDIO. It also gives every media source a 2000 ms length,
 * subscribes to the EventBus and sets the heard text to "hello". Every Evenbus event is kept in
 * bus so that posted can look for it. waitFor plays the system's part for started services by
 * driving Robolectric ServiceControllers and idling the main looper. close must run after each
 * test, or the bus registration and the baidu.asr.text property carry into the next one.
 */
package com.meltavio.translator.ui.speech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.greendao.data.RecordData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the voice screen tests: what the recogniser hears, the services, the bus and the rows. */
public class SpeechScreens {
    /**
     * SP key the tests pass to SP.setParam to set the stored voice-to-text count.
     */
    public static final String V2T = "NOT_VIP_FREQUENCY_VOICE_TO_TEXT";
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Evenbus> bus = new ArrayList<>();
    /**
     * One controller per service class name, so a later start of the same service reuses the
     * created instance and only runs onStartCommand again.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public SpeechScreens() {
        RecordData.deleteAll();
        CollectData.deleteAll();
        User.deleteData();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // MediaInfo(2000, 0) gives every data source a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Registering in the constructor catches events from the moment the screen is built. close
        // undoes it.
        EventBus.getDefault().register(this);
        hear("hello");
    }

    public void close() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("baidu.asr.text");
    }

    @Subscribe
    public void onEvent(Evenbus e) {
        bus.add(e);
    }

    public static void hear(String text) {
        // EventManagerFactory's recogniser in the test build reads this system property on each
        // asr.start. A blank value makes it report no speech.
        System.setProperty("baidu.asr.text", text);
    }

    /** Lets the recogniser send its events (one each 100 ms). */
    public static void listen() {
        // Each step is 100 ms, so 2 s allows up to 20 events. For example "hello" needs 6: ready,
        // begin, partial, end, final result, finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public boolean posted(int code, Object object) {
        for (Evenbus e : bus) if (e.getCode() == code && object.equals(e.getObject())) return true;
        return false;
    }

    /** Runs the services the screens started, as the system would, until done. */
    public void waitFor(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 20 ms real sleep plus 20 ms looper time, roughly 6 s of each. If
        // done is still false, the assertion below fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Intent it;
            while ((it = shadowOf(app).getNextStartedService()) != null) {
                String name = it.getComponent().getClassName();
                ServiceController<? extends Service> c = services.get(name);
                if (c == null) {
                    // The service is created once, with the intent that first started it.
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), it).create();
                    services.put(name, c);
                }
                // Every start is delivered with flags 0 and startId 1, whatever the number of
                // earlier starts.
                c.withIntent(it).startCommand(0, 1);
            }
            // The real sleep gives background threads time to finish. idleFor then runs what they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row view the list shows at position. */
    public static View row(RecyclerView rv, int position) {
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its visible holders.
        // Without a layout, findViewHolderForAdapterPosition finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The holder is null for a position not laid out on screen, and itemView then throws
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    /** The log line under the list: its text, and whether it carries the error icon. */
    public static String log(View screen) {
        TextView log = screen.findViewById(R.id.abs_log_text);
        // Index 0 of getCompoundDrawables is the left drawable.
        Drawable icon = log.getCompoundDrawables()[0];
        // For example, text "done" with the icon gives "!done", and without it gives "done".
        return (icon == null ? "" : "!") + log.getText();
    }
}
