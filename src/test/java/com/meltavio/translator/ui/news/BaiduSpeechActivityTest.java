/*
 * Runs the voice-translation screen in BaiduSpeechActivity with the SpeechScreens helpers. The V2T
 * counter is preset in SP, a press on ft_img_from starts a turn, and the result appears translated
 * in the first row. Once a translation raises the counter to 3, the same press starts VipActivity
 * instead.
 */
package com.meltavio.translator.ui.news;

import static com.meltavio.translator.ui.speech.SpeechScreens.V2T;
import static com.meltavio.translator.ui.speech.SpeechScreens.listen;
import static com.meltavio.translator.ui.speech.SpeechScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meltavio.translator.R;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.ui.speech.SpeechScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The voice screen checks on the newer voice screen (ui/news). */
@RunWith(RobolectricTestRunner.class)
public class BaiduSpeechActivityTest {
    private final SpeechScreens s = new SpeechScreens();
    private ActivityController<BaiduSpeechActivity> c;

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        s.close();
    }

    @Test
    public void englishSpeechIsTranslatedUntilTheQuotaIsUsedAndCloseLeaves() throws Exception {
        SP.setParam(s.app, V2T, 2);
        c = Robolectric.buildActivity(BaiduSpeechActivity.class).setup();
        BaiduSpeechActivity a = c.get();
        a.findViewById(R.id.ft_img_from).performClick();
        // The press sets status to 5 before listen() runs.
        assertEquals(5, a.status);
        listen();
        RecyclerView rv = a.findViewById(R.id.abs_rv);
        // Waits for s.posted(4, 4) to hold before reading row 0.
        s.waitFor(() -> s.posted(4, 4));
        View row = SpeechScreens.row(rv, 0);
        assertEquals("hello", text(row, R.id.ibsr_from_text));
        assertEquals("你好", text(row, R.id.ibsr_to_text));
        // One translated phrase raised the counter from 2 to 3.
        assertEquals(3, SP.getParam(s.app, V2T, 0));

        a.findViewById(R.id.ft_img_from).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // With the counter at 3 the press opens VipActivity, and status becomes 2 rather than 5.
        assertEquals(2, a.status);

        a.findViewById(R.id.iv_close).performClick();
        assertTrue(a.isFinishing());
    }
}
