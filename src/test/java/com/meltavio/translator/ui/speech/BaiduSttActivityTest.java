/*
 * Runs BaiduSttActivity under Robolectric through one whole session. With RECORD_AUDIO denied, the
 * translate button must open GetPermissionActivity carrying the audio permission extras. Granting
 * the permission and returning RESULT_OK must put the screen in status 5. The recogniser then
 * hears the Chinese phrase, and its English translation appears as the first row. That row is
 * opened and favourited: the favourite is stored with its source language and a code 9 event
 * naming MainActivity goes on the bus, before the back control finishes the activity. The
 * SpeechScreens fixture s supplies the heard text, the bus record and the service runner.
 */
package com.meltavio.translator.ui.speech;

import static com.meltavio.translator.ui.speech.SpeechScreens.V2T;
import static com.meltavio.translator.ui.speech.SpeechScreens.hear;
import static com.meltavio.translator.ui.speech.SpeechScreens.listen;
import static com.meltavio.translator.ui.speech.SpeechScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meltavio.translator.R;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The stand-alone BaiduSttActivity (no quota here). */
@RunWith(RobolectricTestRunner.class)
public class BaiduSttActivityTest {
    private final SpeechScreens s = new SpeechScreens();
    private ActivityController<BaiduSttActivity> c;

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        s.close();
    }

    @Test
    public void askedPermissionThenChineseSpeechIsTranslatedFavouritedAndTheScreenLeft() throws Exception {
        shadowOf(s.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The V2T count is set to 3 for this test. The class note says this screen has no quota,
        // so the count should not block the session that follows.
        SP.setParam(s.app, V2T, 3);
        // The recogniser in the test build reads this text when asr.start is sent, so it must be
        // set before listening begins.
        hear("谢谢");
        c = Robolectric.buildActivity(BaiduSttActivity.class).setup();
        BaiduSttActivity a = c.get();
        a.findViewById(R.id.ft_img_to).performClick();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GetPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("RECORD_AUDIO", ask.getStringExtra("type"));
        assertEquals(a.getString(R.string.get_permission_speech_name), ask.getStringExtra("function"));
        // The grant must come before the result is delivered: the recogniser checks RECORD_AUDIO
        // only when it dispatches asr.ready, and without it would finish with error 9001.
        shadowOf(s.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertEquals(5, a.status);
        // Two seconds of main looper time covers the one-word session. That is ready, begin,
        // partial, end, final result and finish at 100 ms each.
        listen();
        RecyclerView rv = a.findViewById(R.id.abs_rv);
        // Runs the services the screen started until an event with code 4 and object 4 has been
        // posted.
        s.waitFor(() -> s.posted(4, 4));
        View row = SpeechScreens.row(rv, 0);
        assertEquals("谢谢", text(row, R.id.ibsr_from_text));
        // Lower-casing accepts the translation whatever its capitalisation.
        assertEquals("thank you", text(row, R.id.ibsr_to_text).toLowerCase());

        row.findViewById(R.id.ibsr_open_view).performClick();
        // The row is looked up again after the click, because opening it can rebind the list and
        // replace the earlier view.
        SpeechScreens.row(rv, 0).findViewById(R.id.ft_bom_collect_btn).performClick();
        assertEquals("Chinese Simplified", CollectData.get().get(0).getFromName(false));
        assertTrue(s.posted(9, "MainActivity"));

        a.findViewById(R.id.title_rutern).performClick();
        assertTrue(a.isFinishing());
    }
}
