/*
 * Puts the text translation fragment alone into a plain FragmentActivity and plays each round trip
 * by hand. edit() captures the SetTextActivity the fragment starts for a result. back() tears that
 * editor down and feeds its result code and intent to the host. waitFor() runs started services
 * and the main looper until the translation shows. setUp empties the record, favourites and
 * recent-language tables, stores zh-Hans to en as the pair, and gives every MediaPlayer a 2000 ms
 * length so playback ends by itself.
 */
package com.meltavio.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavio.translator.R;
import com.meltavio.translator.data.GetAppId;
import com.meltavio.translator.data.GetLanguage;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.data.CollectData;
import com.meltavio.translator.greendao.data.FromToData;
import com.meltavio.translator.greendao.data.RecentCommonLanguagesData;
import com.meltavio.translator.greendao.data.RecordData;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.permussuins.GetPermissionActivity;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.text.SetTextActivity;
import com.meltavio.translator.ui.text.ShowTextActivity;
import com.meltavio.translator.widget.CollapsedTextView;
import com.meltavio.translator.widget.CountDownProgressBar;
import com.meltavio.translator.widget.ShowTextProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The text tab, hosted in a plain FragmentActivity, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TextFragmentTest {
    private Application app;
    /**
     * open replaces this host, and the case must read it again after recreate.
     */
    private ActivityController<FragmentActivity> host;
    private TextFragment f;
    /**
     * This is the last intent started for a result. back hands it to receiveResult so the host can
     * match the answer to that request.
     */
    private Intent request;
    /**
     * This is the editor now open. back destroys this one, so each back must follow an edit.
     */
    private ActivityController<SetTextActivity> editing;
    /**
     * Every controller opened is kept here and destroyed in list order at teardown.
     * ShowTextActivity is put first so it goes before its host.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * There is one instance per service class name, reused across starts as the system does.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RecordData.deleteAll();
        CollectData.deleteAll();
        GreenDaoManager.getInstance().getNewSession().getRecentCommonLanguagesTableDao().deleteAll();
        FromToData.set("zh-Hans", "en");
        // Every media source reports a 2000 ms length with no preparation delay, so a read-aloud
        // finishes after about two seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        for (ServiceController<?> c : services.values()) c.destroy();
    }

    @Test
    public void typedTextIsTranslatedAndStoredOnceEmptyTextIsNot() throws Exception {
        open();
        translate("你好");
        assertEquals("hello", toText().toLowerCase());
        // #333333 is the normal result colour; a failure turns it red, as the next case checks.
        assertEquals(Color.parseColor("#333333"), ((TextView) v(R.id.ft_text_to)).getCurrentTextColor());
        assertEquals(View.VISIBLE, v(R.id.ft_bom_lin).getVisibility());
        List<RecordTable> records = RecordData.get();
        assertEquals(1, records.size());
        assertEquals("你好", records.get(0).getFrom_text());
        assertEquals(toText(), records.get(0).getTo_text());

        // the IME "Go" key hands back even an empty text: both sides are cleared, nothing is sent
        SetTextActivity st = edit(R.id.ft_text_from);
        EditText input = st.findViewById(R.id.ft_text_from);
        assertEquals("你好", input.getText().toString());
        input.setText("");
        shadowOf(st).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        back(st);
        assertEquals("", from().getText("x"));
        assertEquals("", toText());
        // Every queued service start is drained here. None may be the text translation service,
        // and the record count must stay at one.
        for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(it.getComponent().getClassName().endsWith("Text2TextService"));
        }
        assertEquals(1, RecordData.get().size());
    }

    @Test
    public void failedTranslationShowsRedAndIsRetriedByTap() throws Exception {
        open();
        // The real id is kept so the finally block restores it even if translate fails. The retry
        // below and later cases depend on it.
        String key = GetAppId.getAppId_01();
        GetAppId.setAppId_01(app, "wrong-key");
        try {
            translate("你好");
        } finally {
            GetAppId.setAppId_01(app, key);
        }
        // After a failure, the result view is tagged "error" and shows the failure string in red.
        // The bottom bar stays hidden, and nothing is recorded.
        assertEquals("error", v(R.id.ft_text_to).getTag());
        assertEquals(app.getString(R.string.base_translation_failure), toText());
        assertEquals(Color.RED, ((TextView) v(R.id.ft_text_to)).getCurrentTextColor());
        assertEquals(app.getString(R.string.base_translation_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v(R.id.ft_bom_lin).getVisibility());
        assertEquals(0, RecordData.get().size());

        // With the id restored, tapping the red result must retry, turn the text back to the
        // normal colour and store exactly one record.
        click(R.id.ft_text_to);
        waitFor(() -> "hello".equalsIgnoreCase(toText()));
        assertEquals(Color.parseColor("#333333"), ((TextView) v(R.id.ft_text_to)).getCurrentTextColor());
        assertEquals(1, RecordData.get().size());
    }

    @Test
    public void editingTheTranslationSwapsLanguagesAndTranslatesIt() throws Exception {
        open();
        translate("你好");
        // Editing the translation side opens the editor prefilled with the translation. Confirming
        // new text there must swap the stored pair before the text is translated.
        SetTextActivity st = edit(R.id.ft_text_to);
        EditText input = st.findViewById(R.id.ft_text_from);
        assertEquals("hello", input.getText().toString().toLowerCase());
        input.setText("thank you");
        st.findViewById(R.id.ast_bom_ok).performClick();
        back(st);
        waitFor(() -> "谢谢".equals(toText()));
        assertEquals("thank you", from().getText(""));
        assertEquals("en", FromToData.get().get(0).getLanguages());
        assertEquals("zh-Hans", FromToData.get().get(1).getLanguages());
    }

    @Test
    public void clipboardTextIsPastedAndTranslated() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", " 早上好 "));
        open();
        assertEquals(View.VISIBLE, v(R.id.ft_right_btn_from).getVisibility());
        click(R.id.ft_right_btn_from);
        waitFor(() -> "good morning".equalsIgnoreCase(toText()));
        assertEquals("早上好", from().getText(""));
    }

    @Test
    public void swapExchangesLanguagesAndTextsAndStoresThePair() throws Exception {
        open();
        translate("你好");
        String to = toText();
        click(R.id.ft_cut_btn);
        assertEquals(to, from().getText(""));
        assertEquals("你好", toText());
        assertEquals("en", FromToData.get().get(0).getLanguages());
        assertEquals("zh-Hans", FromToData.get().get(1).getLanguages());
    }

    @Test
    public void languageSheetOffersRecentListAndSearchButOnlyFreeLanguagesWithoutVip() throws Exception {
        open();
        click(R.id.ft_img_lin_to);
        // Tag "1" is the target-language sheet, added to the fragment's child manager. The list
        // checked below is on the sheet's second child page.
        ShowLanguageFragment sheet = (ShowLanguageFragment) f.getChildFragmentManager().findFragmentByTag("1");
        assertTrue(sheet.getDialog().isShowing());
        View page = sheet.getChildFragmentManager().getFragments().get(1).getView();
        RecyclerView rv = page.findViewById(R.id.fsl_languages_rv);
        // getLanguage(false) gives the size of the full list. The first row's header must show
        // that count followed by the label.
        int all = GetLanguage.getLanguage(false).size();
        assertEquals(all, rv.getAdapter().getItemCount());
        assertEquals(all + " " + app.getString(R.string.get_language_number_text), text(row(rv, 0), R.id.igfr_top_text));

        // The ja row is found by its display name. It carries the VIP mark, and tapping it only
        // shows a toast: the sheet stays open and the recent list stays empty.
        View ja = row(rv, find(rv, "ja"));
        assertEquals(View.VISIBLE, ja.findViewById(R.id.iv_vip).getVisibility());
        ja.findViewById(R.id.igfr_lin_btn).performClick();
        assertEquals("该语言仅限VIP用户可用！", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.getDialog().isShowing());
        assertEquals(0, RecentCommonLanguagesData.get().size());

        page.findViewById(R.id.fsl_top_lin_two).performClick();
        ((EditText) page.findViewById(R.id.fsl_edit)).setText(GetLanguage.getLanguage("zh-Hant").getShowName());
        assertEquals(1, rv.getAdapter().getItemCount());
        View hant = row(rv, 0);
        assertEquals(app.getString(R.string.get_language_search_title), text(hant, R.id.igfr_top_text));
        assertEquals(View.GONE, hant.findViewById(R.id.iv_vip).getVisibility());
        hant.findViewById(R.id.igfr_lin_btn).performClick();
        idle();
        assertFalse(sheet.isAdded());
        assertEquals("zh-Hant", FromToData.get().get(1).getLanguages());
        assertEquals("zh-Hant", RecentCommonLanguagesData.get().get(0).getLanguages());

        click(R.id.ft_img_lin_to); // the recent section now leads the list
        sheet = (ShowLanguageFragment) f.getChildFragmentManager().findFragmentByTag("1");
        rv = sheet.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.fsl_languages_rv);
        assertEquals(app.getString(R.string.get_language_recent_common), text(row(rv, 0), R.id.igfr_top_text));
        // With one recent language stored, the list grows by one row over the full list.
        assertEquals(all + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void languageSheetKeepsItsPagesWhenTheScreenIsRecreated() {
        open();
        click(R.id.ft_img_lin_to);
        // recreate rebuilds the host and its fragments, so the fragment, the sheet and the list
        // must all be looked up again.
        host.recreate();
        idle();
        f = (TextFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        ShowLanguageFragment sheet = (ShowLanguageFragment) f.getChildFragmentManager().findFragmentByTag("1");
        RecyclerView rv = sheet.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.fsl_languages_rv);
        // After recreation the sheet must still mark en, the stored target, as chosen.
        assertEquals(View.VISIBLE, row(rv, find(rv, "en")).findViewById(R.id.igfr_name_ok).getVisibility());
    }

    @Test
    public void editorOpenedByItsLauncherShowsTheLanguageItWasGiven() {
        open();
        // The editor's launcher is called directly, and the editor is built from the intent the
        // launcher started.
        SetTextActivity.state(host.get(), "hello", GetLanguage.getLanguage("en"), SetTextActivity.SET_TEXT_TYPE_TO);
        request = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        editing = Robolectric.buildActivity(SetTextActivity.class, request).setup();
        screens.add(editing);
        EditText input = editing.get().findViewById(R.id.ft_text_from);
        assertEquals("hello", input.getText().toString());
        // The hint must be the prompt string followed by the given language's display name.
        assertEquals(app.getString(R.string.set_text_please_enter) + GetLanguage.getLanguage("en").getShowName(), input.getHint().toString());
    }

    @Test
    public void playButtonFinishesASecondPlaybackOfAnotherLength() {
        // The bar is driven alone on the main looper, with no screen.
        ShowTextProgressBar play = new ShowTextProgressBar(app);
        int[] finished = {0};
        // A 2000 ms run is started while the 1000 ms run is still pending. After 2200 ms exactly
        // one callback may have fired, and the bar must be back at CDPB_TYPE_0.
        play.setDuration(1000, () -> finished[0]++);
        play.setDuration(2000, () -> finished[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertEquals(1, finished[0]);
        assertEquals(ShowTextProgressBar.CDPB_TYPE_0, play.getType());
    }

    @Test
    public void sourceAndTranslationAreReadAloudAndStopped() throws Exception {
        open();
        translate("你好");
        CountDownProgressBar fromBtn = (CountDownProgressBar) v(R.id.ft_right_btn_from);
        CountDownProgressBar toBtn = (CountDownProgressBar) v(R.id.ft_right_btn_to);
        click(R.id.ft_right_btn_from);
        // The button reaches CDPB_TYPE_1 once playback starts, after waitFor has run the service
        // the tap started.
        waitFor(() -> fromBtn.getType() == CountDownProgressBar.CDPB_TYPE_1);
        click(R.id.ft_right_btn_from); // a tap while playing stops it
        assertEquals(CountDownProgressBar.CDPB_TYPE_2, fromBtn.getType());
        // This runs the request sent by the stopping tap before the other side is played.
        runServices();

        click(R.id.ft_right_btn_to);
        waitFor(() -> toBtn.getType() == CountDownProgressBar.CDPB_TYPE_1);
        // Three seconds is longer than the 2000 ms media length, so the button must end at
        // CDPB_TYPE_2 with no toast shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CountDownProgressBar.CDPB_TYPE_2, toBtn.getType());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longSourceTextOpensInFullAndClearEmptiesBothSides() throws Exception {
        open();
        // The collapsed source view shows these ten lines only in part, ending in "...", and the
        // look-all button appears. Opening it must show the whole text.
        String text = "你好\n谢谢\n再见\n早上好\n晚安\n朋友\n世界\n猫\n狗\n茶";
        translate(text);
        assertTrue(from().getText().toString().endsWith("..."));
        assertEquals(View.VISIBLE, v(R.id.ft_lookall_from).getVisibility());
        click(R.id.ft_lookall_from);
        assertTrue(from().isOpen());
        assertEquals(text, from().getText().toString());

        click(R.id.ft_bom_colse_btn);
        assertEquals("", from().getText(""));
        assertEquals("", toText());
    }

    @Test
    public void translationIsFavouritedCopiedAndShared() throws Exception {
        open();
        translate("你好");
        // A first tap stores the pair in favourites, and a second tap removes it again.
        click(R.id.ft_bom_collect_btn);
        assertEquals(1, CollectData.get().size());
        assertEquals("你好", CollectData.get().get(0).getFrom_text());
        click(R.id.ft_bom_collect_btn);
        assertEquals(0, CollectData.get().size());

        click(R.id.ft_bom_copy_btn);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(toText(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.base_copy_ok), ShadowToast.getTextOfLatestToast());

        click(R.id.ft_bom_share_btn);
        Intent chooser = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(toText(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullScreenTextIsReadSavedAsImageAfterPermissionAndClosed() throws Exception {
        open();
        translate("你好");
        click(R.id.ft_bom_openall_btn);
        Intent it = shadowOf(host.get()).getNextStartedActivity();
        // The full-screen view is built from the intent the fragment started. It is put first in
        // screens so it is destroyed before its host.
        ActivityController<ShowTextActivity> sc = Robolectric.buildActivity(ShowTextActivity.class, it).setup();
        screens.add(0, sc);
        ShowTextActivity st = sc.get();
        assertEquals(toText(), ((TextView) st.findViewById(R.id.ast_text)).getText().toString());

        ShowTextProgressBar play = st.findViewById(R.id.ast_play);
        play.performClick();
        assertEquals(ShowTextProgressBar.CDPB_TYPE_1, play.getType());
        // The button returns to CDPB_TYPE_0 when the 2000 ms media ends, and no playback-failed
        // toast may have been shown.
        waitFor(() -> play.getType() == ShowTextProgressBar.CDPB_TYPE_0); // read to the end
        assertFalse(ShadowToast.showedToast(app.getString(R.string.base_playback_failed)));

        st.findViewById(R.id.ast_copy).performClick();
        // Without the storage permissions, the save button only asks GetPermissionActivity for
        // them, with type PERMS_WRITE_READ.
        request = shadowOf(st).getNextStartedActivityForResult().intent;
        assertEquals(GetPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("PERMS_WRITE_READ", request.getStringExtra("type"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        st.findViewById(R.id.ast_copy).performClick(); // with the permission held it saves at once
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.show_text_setok)));
        // The last broadcast must be the media-scanner request. Its data path is the saved file,
        // which must be non-empty.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        st.findViewById(R.id.ast_copy).performClick(); // once saved, a tap only tells where
        assertEquals(app.getString(R.string.show_text_setok_mes) + "\n" + scan.getData().getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(new java.io.File(scan.getData().getPath()).length() > 0);

        st.findViewById(R.id.ast_return).performClick();
        assertTrue(st.isFinishing());
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        screens.add(host);
        f = TextFragment.getInstance();
        // commitNow and then a short idle ensure the fragment's view, and any work it posted,
        // exist before a case looks anything up.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
    }

    /** Types text in SetTextActivity (request 100), confirms and waits until the result is shown. */
    private void translate(String text) throws Exception {
        SetTextActivity st = edit(R.id.ft_text_from);
        ((EditText) st.findViewById(R.id.ft_text_from)).setText(text);
        st.findViewById(R.id.ast_bom_ok).performClick();
        back(st);
        // When the result arrives, the translation view is hidden while the request runs. waitFor
        // then lets the service answer until the view shows.
        assertEquals(View.INVISIBLE, v(R.id.ft_text_to).getVisibility());
        waitFor(() -> v(R.id.ft_text_to).getVisibility() == View.VISIBLE);
    }

    private SetTextActivity edit(int id) {
        click(id);
        // The fragment starts the editor for a result, and the intent is kept in request for back.
        request = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        editing = Robolectric.buildActivity(SetTextActivity.class, request).setup();
        return editing.get();
    }

    /** SetTextActivity has finished: it goes away and its result reaches the fragment. */
    private void back(Activity a) {
        assertTrue(a.isFinishing());
        editing.pause().stop().destroy();
        // The editor must already have finished itself. Its result code and intent then reach the
        // host under the original request.
        shadowOf(host.get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private View v(int id) {
        return f.getView().findViewById(id);
    }

    private CollapsedTextView from() {
        return (CollapsedTextView) v(R.id.ft_text_from);
    }

    private String toText() {
        return ((TextView) v(R.id.ft_text_to)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row the adapter binds at position, through its own view holder. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int position) {
        // Creating and binding a fresh holder needs no layout, so any position can be read, not
        // only the rows on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(vh, position);
        return vh.itemView;
    }

    private static int find(RecyclerView rv, String language) {
        String name = GetLanguage.getLanguage(language).getShowName();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // This returns the index of the row whose name equals the language's display name. If
            // there is none, it fails with the language code as the message.
            if (name.equals(text(row(rv, i), R.id.igfr_name))) return i;
        }
        throw new AssertionError(language);
    }

    private void idle() {
        // Advancing 50 ms of looper time also runs tasks posted with short delays, not only
        // immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the services the screens started, as the system would. */
    private void runServices() throws Exception {
        Intent it;
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            String name = it.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), it).create();
                services.put(name, c);
            }
            c.withIntent(it).startCommand(0, 1);
        }
    }

    /** Runs the main looper task by task (checking done after each) while waiting for the server. */
    private void waitFor(BooleanSupplier done) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each of up to 3000 rounds runs the started services first, then at most one main-looper
        // task. The sleep of 5 ms happens only when the looper has nothing to run. done is checked
        // after every single task.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            runServices();
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
        }
        // The assertion fails with no message once the rounds run out.
        assertTrue(done.getAsBoolean());
    }
}
