/*
 * Tests the voice-translation fragment on its own in a plain FragmentActivity. Taps on either
 * microphone button move the fragment's status, listen delivers what the recogniser heard, and
 * rows appear in the RecyclerView and are translated asynchronously. SpeechScreens supplies the
 * recognised text (hear), the event log (posted, bus), waiting, and row lookup. Each test opens a
 * fresh host and fragment, and tearDown destroys the host and closes SpeechScreens.
 */
package com.meltavio.translator.ui.fragment;

import static com.meltavio.translator.ui.speech.SpeechScreens.V2T;
import static com.meltavio.translator.ui.speech.SpeechScreens.color;
import static com.meltavio.translator.ui.speech.SpeechScreens.hear;
import static com.meltavio.translator.ui.speech.SpeechScreens.listen;
import static com.meltavio.translator.ui.speech.SpeechScreens.log;
import static com.meltavio.translator.ui.speech.SpeechScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meltavio.translator.R;
import com.meltavio.translator.data.Evenbus;
import com.meltavio.translator.data.GetAppId;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.other.SP;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.ui.setting.VipActivity;
import com.meltavio.translator.ui.speech.GetBaiDuErrorCodeStr;
import com.meltavio.translator.ui.speech.SpeechScreens;
import com.meltavio.translator.ui.text.ShowTextActivity;
import com.meltavio.translator.widget.CountDownProgressBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The voice tab, hosted in a plain FragmentActivity; the recogniser hears baidu.asr.text. */
@RunWith(RobolectricTestRunner.class)
public class BaiDuSpeechFragmentTest {
    /**
     * The colour a successfully translated line takes. A failed line turns Color.RED instead.
     */
    private static final int BLUE = Color.parseColor("#007AFF");
    /**
     * A new SpeechScreens is made per test and closed in tearDown.
     */
    private SpeechScreens s;
    private ActivityController<FragmentActivity> host;
    private BaiDuSpeechFragment f;

    @Before
    public void setUp() {
        s = new SpeechScreens();
    }

    @After
    public void tearDown() {
        // host stays null in a test that never calls open, so it is destroyed only if it exists.
        if (host != null) host.pause().stop().destroy();
        s.close();
    }

    @Test
    public void speechBecomesATranslatedRowReadAloud() throws Exception {
        open();
        // The first tap moves status from 2 to 5 and shows the source-side level view
        // abs_vlv_from.
        click(R.id.ft_img_from);
        assertEquals(5, f.status);
        assertEquals(View.VISIBLE, v(R.id.abs_vlv_from).getVisibility());
        listen();
        // The row shows the heard text at once, with the translation line hidden until the
        // translation returns.
        assertEquals("hello", text(row(0), R.id.ibsr_from_text));
        assertEquals(View.GONE, row(0).findViewById(R.id.ibsr_to_text).getVisibility());
        assertEquals(2, f.status);
        assertEquals(View.GONE, v(R.id.abs_vlv_from).getVisibility());
        // The translation is asynchronous. The test waits for the event with values (5, 4) before
        // reading it, and one successful translation raises the V2T count from 0 to 1.
        s.waitFor(() -> s.posted(5, 4));
        assertEquals("你好", text(row(0), R.id.ibsr_to_text));
        assertEquals(BLUE, color(row(0), R.id.ibsr_to_text));
        assertEquals(1, SP.getParam(s.app, V2T, 0));

        // hear sets the next recognition result. Tapping ft_img_to recognises in the opposite
        // direction, so "谢谢" is translated into English. Case is ignored in the check.
        hear("谢谢");
        click(R.id.ft_img_to);
        listen();
        s.waitFor(() -> text(row(1), R.id.ibsr_to_text).length() > 0);
        assertEquals("thank you", text(row(1), R.id.ibsr_to_text).toLowerCase());
    }

    @Test
    public void microphonePermissionComesFirstThenTheFreeQuota() {
        // Without the microphone permission, a tap opens GetPermissionActivity for the
        // RECORD_AUDIO type, passing the speech feature's name. Status stays 2.
        shadowOf(s.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        click(R.id.ft_img_to);
        Intent ask = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals(GetPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("RECORD_AUDIO", ask.getStringExtra("type"));
        assertEquals(s.app.getString(R.string.speech_name), ask.getStringExtra("function"));
        assertEquals(2, f.status);
        shadowOf(s.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only after the permission is granted does the RESULT_OK delivery start listening: status
        // becomes 5 and the target-side level view shows.
        shadowOf(host.get()).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertEquals(5, f.status);
        assertEquals(View.VISIBLE, v(R.id.abs_vlv_to).getVisibility());
        listen();

        // Once V2T reaches 3, a tap opens VipActivity instead of listening, and status stays 2.
        SP.setParam(s.app, V2T, 3);
        click(R.id.ft_img_from);
        assertEquals(VipActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, f.status);
    }

    @Test
    public void aFailedRowTurnsRedIsRetriedAndCorrected() throws Exception {
        open();
        // Taken before any row exists, so the lookup finds the screen's cover and not a row's view
        // with the same id.
        View overlay = v(R.id.ibsr_fff_view); // the screen's cover (rows have one of that id too)
        String key = GetAppId.getAppId_01();
        // A wrong key makes the translation fail. The finally block restores the saved key so the
        // later retry and other tests can translate.
        GetAppId.setAppId_01(s.app, "wrong-key");
        try {
            click(R.id.ft_img_from);
            listen();
            s.waitFor(() -> color(row(0), R.id.ibsr_to_text) == Color.RED);
        } finally {
            GetAppId.setAppId_01(s.app, key);
        }
        assertEquals(s.app.getString(R.string.base_translation_failure), text(row(0), R.id.ibsr_to_text));
        // A failed translation does not count, so V2T stays 0.
        assertEquals(0, SP.getParam(s.app, V2T, 0));

        // ibsr_bom_view retries the failed row. The row is expected to turn blue with "你好" now
        // that the key has been restored.
        row(0).findViewById(R.id.ibsr_bom_view).performClick();
        s.waitFor(() -> color(row(0), R.id.ibsr_to_text) == BLUE);
        assertEquals("你好", text(row(0), R.id.ibsr_to_text));

        // While the row is being edited the cover shows and autoRefresh returns false. Submitting
        // with IME_ACTION_GO retranslates the edited text and hides the cover.
        row(0).findViewById(R.id.ibsr_modifier).performClick();
        listen();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(refresh().autoRefresh());
        EditText edit = row(0).findViewById(R.id.ibsr_from_text);
        shadowOf(host.get()).setCurrentFocus(edit); // the user types into the row
        edit.setText("thank you");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        s.waitFor(() -> "谢谢".equals(text(row(0), R.id.ibsr_to_text)));
        assertEquals("thank you", text(row(0), R.id.ibsr_from_text));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void anExpandedRowPlaysCopiesSharesOpensAndIsFavourited() throws Exception {
        open();
        click(R.id.ft_img_from);
        listen();
        // Waits for the event with values (4, 4) before the row is expanded.
        s.waitFor(() -> s.posted(4, 4));
        row(0).findViewById(R.id.ibsr_open_view).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ft_bom_lin).getVisibility());

        // The bus log is cleared so the following posted checks only see events from this tap on.
        s.bus.clear();
        play().performClick();
        assertEquals(3, play().getType()); // loading
        // After playback ends the button's type must be 2, and an event with values (5, 4) must
        // have been posted.
        s.waitFor(() -> s.posted(4, 4) && play().getType() == 2); // Text2VoiceService played the row to its end
        assertTrue(s.posted(5, 4));
        play().performClick();
        EventBus.getDefault().post(new Evenbus(5, "", 4, 2, 0)); // as the service reports "playing, 2 s"
        // Type 1 follows the reported playing state.
        assertEquals(1, play().getType());
        play().performClick(); // stop
        assertEquals(2, play().getType());
        Intent last = null;
        // All started services are drained and only the last is kept. The stop tap's intent must
        // carry "text2voice_type_over".
        for (Intent it; (it = shadowOf(s.app).getNextStartedService()) != null; ) last = it;
        assertEquals("text2voice_type_over", last.getStringExtra("text2voice_type"));

        // Copy places the translated text on the clipboard and shows the base_copy_ok toast.
        row(0).findViewById(R.id.ft_bom_copy_btn).performClick();
        ClipboardManager cm = (ClipboardManager) s.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s.app.getString(R.string.base_copy_ok), ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.ft_bom_share_btn).performClick();
        // Share starts a chooser whose inner intent carries the translated text as EXTRA_TEXT.
        Intent chooser = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("你好", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row(0).findViewById(R.id.ft_bom_openall_btn).performClick();
        // The translated text is passed to ShowTextActivity under the "data" extra.
        Intent full = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ShowTextActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("你好", full.getStringExtra("data"));

        s.bus.clear();
        // The first collect tap stores the row, with source "hello", and posts code 9
        // "MainActivity". A second tap removes it and posts the same event again.
        row(0).findViewById(R.id.ft_bom_collect_btn).performClick();
        assertEquals(1, CollectData.get().size());
        assertEquals("hello", CollectData.get().get(0).getFrom_text());
        assertTrue(s.posted(9, "MainActivity"));
        s.bus.clear();
        row(0).findViewById(R.id.ft_bom_collect_btn).performClick();
        assertEquals(0, CollectData.get().size());
        assertTrue(s.posted(9, "MainActivity"));
    }

    @Test
    public void noSpeechAndRecognitionErrorsShowTheirMessages() {
        open();
        // An empty result writes "!" plus the speech_not_understand message to the log and returns
        // status to 2.
        hear("");
        click(R.id.ft_img_from);
        listen();
        assertEquals("!" + s.app.getString(R.string.speech_not_understand), log(f.getView()));
        assertEquals(2, f.status);

        hear("hello");
        click(R.id.ft_img_from);
        // The permission is revoked after the tap but before the recognition result arrives. The
        // fragment logs the text for error 9001, adds no row and returns to status 2.
        shadowOf(s.app).denyPermissions(Manifest.permission.RECORD_AUDIO); // gone before the recorder opens
        listen();
        assertEquals("!" + GetBaiDuErrorCodeStr.getErrorStr(9001), log(f.getView()));
        assertEquals(2, f.status);
        assertEquals(0, rv().getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshClearsAndBackLeavesTheTab() {
        open();
        click(R.id.ft_img_from);
        listen();
        // After one row the empty view is gone. A pull to refresh empties the list and brings the
        // empty view back.
        assertEquals(View.GONE, v(R.id.abs_none_lin).getVisibility());
        assertTrue(refresh().autoRefresh());
        assertEquals(0, rv().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, v(R.id.abs_none_lin).getVisibility());

        // The back arrow title_rutern posts code 11 with an empty string.
        click(R.id.title_rutern);
        assertTrue(s.posted(11, ""));
    }

    @Test
    public void eachTapMovesTheRecogniserThrough2To5To10To2() {
        open();
        // One recogniser serves both buttons, so taps from either button go 2 → 5 → 10 → 2.
        click(R.id.ft_img_from);
        assertEquals(5, f.status);
        click(R.id.ft_img_to); // both buttons drive the one recogniser
        assertEquals(10, f.status);
        click(R.id.ft_img_from);
        assertEquals(2, f.status);
        // The third tap cancels, so listen adds no row.
        listen(); // cancelled: nothing is recognised
        assertEquals(0, rv().getAdapter().getItemCount());

        // Only two taps, so status is 10 when listen runs, and the heard text is still recognised
        // before status returns to 2.
        click(R.id.ft_img_from);
        click(R.id.ft_img_from); // stopped: what was heard is still recognised
        listen();
        assertEquals(2, f.status);
        assertEquals("hello", text(row(0), R.id.ibsr_from_text));
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so getView is ready for v() as soon as open
        // returns.
        f = BaiDuSpeechFragment.getInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    private void click(int id) {
        v(id).performClick();
    }

    private View v(int id) {
        return f.getView().findViewById(id);
    }

    private RecyclerView rv() {
        return (RecyclerView) v(R.id.abs_rv);
    }

    private SmartRefreshLayout refresh() {
        return (SmartRefreshLayout) v(R.id.homepage_refreshLayout);
    }

    private CountDownProgressBar play() {
        return row(0).findViewById(R.id.ft_right_btn_from);
    }

    /**
     * Delegates to SpeechScreens.row with this fragment's list.
     */
    private View row(int position) {
        return SpeechScreens.row(rv(), position);
    }
}
