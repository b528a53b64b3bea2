/*
 * Drives Main2Activity and the text-translation screens under Robolectric by clicking real views,
 * then checks started intents, toasts, view state and the stored history, favourite and
 * language-pair tables. Each test starts from emptied history and favourites, the stored pair
 * zh-Hans to en, and reset User data. Screens opened through open() or start() are kept in screens
 * and destroyed in tearDown. Asynchronous work such as translation, started services and speech
 * playback is pumped by waitFor, which starts queued services, sleeps and drains the main looper
 * until a condition holds. The test registers itself on EventBus so played() can inspect the
 * Evenbus objects the screens post.
 */
package com.meltavio.translator.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.flyco.tablayout.CommonTabLayout;
import com.meltavio.translator.R;
import com.meltavio.translator.app.User;
import com.meltavio.translator.data.*;
import com.meltavio.translator.greendao.data.*;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.ui.fragment.language.ShowLanguageFragment;
import com.meltavio.translator.ui.news.text.SetText2Activity;
import com.meltavio.translator.ui.news.text.SetText3Activity;
import com.meltavio.translator.ui.text.SetTextActivity;
import com.meltavio.translator.widget.CountDownProgressBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The other home screen, its translate tab, SetText2/3, history and favourites, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    private Application app;
    private Main2Activity main;
    /**
     * Controllers of every opened screen; start() inserts at the front and open() appends, so
     * tearDown destroys secondary screens, newest first, before the home screens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Keyed by service class name so repeated start requests reach one instance, as with a running
     * service; each is destroyed in tearDown.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Filled by onEvent and emptied by played(), so each played() call only sees events posted
     * since the previous one.
     */
    private final List<Evenbus> events = new ArrayList<>();

    /**
     * Receives every Evenbus posted on the default bus, including the ones the tests post
     * themselves, but only while registered in setUp.
     */
    @Subscribe
    public void onEvent(Evenbus eb) {
        events.add(eb);
    }

    @Before
    public void setUp() {
        // Registered before any screen opens so no event is missed; tearDown unregisters,
        // otherwise the default bus would keep this instance across tests.
        EventBus.getDefault().register(this);
        app = RuntimeEnvironment.getApplication();
        // History and favourites must start empty because tests count rows exactly, for example 25
        // inserted rows showing 20 then 25.
        RecordData.deleteAll();
        CollectData.deleteAll();
        // FromToData.get() then holds zh-Hans at index 0 (source) and en at index 1 (target),
        // which the language assertions rely on.
        FromToData.set("zh-Hans", "en");
        User.deleteData();
        // With this flag false the home banner is shown; dismissing it sets the flag true, as the
        // banner test asserts.
        User.setShowAD(false);
        // Every data source handed to the shadow media player is reported as 2000 ms long with no
        // preparation delay, so playback can prepare and finish inside waitFor.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Walking each screen through pause, stop and destroy lets it release what it registered
        // before the next test.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        for (ServiceController<?> c : services.values()) c.destroy();
    }

    @Test
    public void tabsSwitchPagesSettingsOpensAndBackTwiceLeaves() {
        open();
        CommonTabLayout tl = main.findViewById(R.id.tl_6);
        assertEquals(3, tl.getTabCount());
        // The selected tab title is 26sp and the others 20sp; the 0.5 px tolerance covers rounding
        // of the sp-to-px conversion.
        assertEquals(sp(26), tl.getTitleView(0).getTextSize(), 0.5f);
        assertEquals(sp(20), tl.getTitleView(2).getTextSize(), 0.5f);
        tab(1);
        assertTrue(frag(Record2Fragment.class).isVisible());
        assertFalse(frag(TranslateFragment.class).isVisible());
        assertEquals(sp(26), tl.getTitleView(1).getTextSize(), 0.5f);
        assertEquals(sp(20), tl.getTitleView(0).getTextSize(), 0.5f);
        tab(2);
        assertTrue(frag(Collect2Fragment.class).isVisible());
        assertFalse(frag(Record2Fragment.class).isVisible());

        main.findViewById(R.id.iv_setting).performClick();
        assertEquals("com.meltavio.translator.ui.setting.SettingActivity", next(main).getComponent().getClassName());

        // The first back press only shows the exit toast; the second, sent without advancing the
        // looper, must finish the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.main_output_app_mes), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void translateTabPicksAndSwapsLanguagesAndOpensTheShortcuts() {
        open();
        TranslateFragment t = frag(TranslateFragment.class);
        // rl_lau_2 is the target button, so the pick changes index 1 of the stored pair from en to
        // zh-Hant.
        pick(t.getChildFragmentManager(), t.getView(), R.id.rl_lau_2, "zh-Hant");
        assertEquals("zh-Hant", FromToData.get().get(1).getLanguages());
        assertEquals(name("zh-Hant"), text(t.getView(), R.id.tv_lau_2));
        // The swap exchanges both the stored pair and the two labels: source becomes zh-Hant and
        // the target label shows zh-Hans.
        t.getView().findViewById(R.id.rl_switch).performClick();
        assertEquals("zh-Hant", FromToData.get().get(0).getLanguages());
        assertEquals(name("zh-Hans"), text(t.getView(), R.id.tv_lau_2));
        assertEquals(name("zh-Hant"), text(t.getView(), R.id.tv_lau_1));

        // Without permissions the click starts a screen for result whose "type" extra names the
        // permissions; after granting the three, the same click opens the photo screen directly.
        t.getView().findViewById(R.id.rl_bot_1).performClick(); // no camera/storage permission yet
        assertEquals("PERMS_WRITE_READ_CAMERA", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("type"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        t.getView().findViewById(R.id.rl_bot_1).performClick();
        assertEquals(com.meltavio.translator.ui.news.photo.Photo2Activity.class.getName(), next(main).getComponent().getClassName());
        t.getView().findViewById(R.id.rl_bot_2).performClick();
        assertEquals(BaiduSpeechActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void typedTextIsTranslatedEmptyTextToastsAndErrorsShowRed() throws Exception {
        open();
        frag(TranslateFragment.class).getView().findViewById(R.id.rl_ocr).performClick();
        // Robolectric only records started intents, so the screen is built here from the intent
        // the home screen started.
        SetText2Activity s2 = start(SetText2Activity.class, next(main));
        // Confirming with empty input only toasts and keeps the screen open.
        s2.findViewById(R.id.ast_bom_ok).performClick();
        assertEquals("请先输入翻译内容", ShadowToast.getTextOfLatestToast());
        assertFalse(s2.isFinishing());
        ((EditText) s2.findViewById(R.id.ft_text_from)).setText("你好");
        s2.findViewById(R.id.ast_bom_ok).performClick();
        // Non-empty input finishes SetText2Activity and starts SetText3Activity with the text in
        // "mText".
        assertTrue(s2.isFinishing());
        Intent it = next(s2);
        assertEquals("你好", it.getStringExtra("mText"));
        SetText3Activity s3 = start(SetText3Activity.class, it);
        // The translation completes asynchronously; a success shows the result in #333333 and adds
        // the pair to history at index 0.
        waitFor(() -> "hello".equalsIgnoreCase(text(s3, R.id.ft_text_to)));
        assertEquals(Color.parseColor("#333333"), ((TextView) s3.findViewById(R.id.ft_text_to)).getCurrentTextColor());
        assertEquals("你好", RecordData.get().get(0).getFrom_text());

        // The app id is replaced by an invalid value to force a failed translation, and the
        // finally block restores it so a failing assertion cannot leave it for later tests.
        String key = GetAppId.getAppId_01();
        GetAppId.setAppId_01(app, "wrong-key");
        try {
            SetText3Activity bad = start(SetText3Activity.class, new Intent(app, SetText3Activity.class).putExtra("mText", "谢谢"));
            // A failure still makes the result view visible, now in red, and toasts the failure
            // message.
            waitFor(() -> bad.findViewById(R.id.ft_text_to).getVisibility() == View.VISIBLE);
            assertEquals(Color.RED, ((TextView) bad.findViewById(R.id.ft_text_to)).getCurrentTextColor());
            assertEquals(app.getString(R.string.base_translation_failure), ShadowToast.getTextOfLatestToast());
        } finally {
            GetAppId.setAppId_01(app, key);
        }
    }

    @Test
    public void resultScreenEditsRetranslatesReadsCopiesSharesFavouritesAndClears() throws Exception {
        // Opened with only "mText", the screen translates with the stored zh-Hans to en pair.
        SetText3Activity s = start(SetText3Activity.class, new Intent(app, SetText3Activity.class).putExtra("mText", "你好"));
        waitFor(() -> "hello".equalsIgnoreCase(text(s, R.id.ft_text_to)));
        // Editing the source side retranslates; editing the translation side replaces the text
        // only, so "many thanks" is shown at once without a new request.
        edit(s, R.id.ft_text_from, "谢谢");
        waitFor(() -> "thank you".equalsIgnoreCase(text(s, R.id.ft_text_to)));
        edit(s, R.id.ft_text_to, "many thanks");
        assertEquals("many thanks", text(s, R.id.ft_text_to));

        // Changing the target to zh-Hant retranslates the current source text, giving "謝謝".
        pick(s.getSupportFragmentManager(), s.getWindow().getDecorView(), R.id.rl_lau_2, "zh-Hant");
        waitFor(() -> "謝謝".equals(text(s, R.id.ft_text_to)));
        assertEquals(name("zh-Hant"), text(s, R.id.tv_lau_2));

        // Plays the translation side; once played(1) sees the playback end, the button must be of
        // type CDPB_TYPE_2.
        CountDownProgressBar play = s.findViewById(R.id.ft_right_btn_to);
        play.performClick();
        played(1);
        assertEquals(CountDownProgressBar.CDPB_TYPE_2, play.getType());

        // The four action rows in turn: start a screen with the text in "data", copy it to the
        // clipboard, send it through a chooser that wraps an intent carrying EXTRA_TEXT, and
        // toggle the favourite.
        s.findViewById(R.id.rl_click_1).performClick();
        assertEquals("謝謝", next(s).getStringExtra("data"));
        s.findViewById(R.id.rl_click_2).performClick();
        assertEquals("謝謝", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        s.findViewById(R.id.rl_click_3).performClick();
        assertEquals("謝謝", ((Intent) next(s).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        s.findViewById(R.id.rl_click_4).performClick();
        assertEquals("謝謝", CollectData.get().get(0).getTo_text());
        // A second tap on the favourite row removes the entry the first tap added.
        s.findViewById(R.id.rl_click_4).performClick();
        assertEquals(0, CollectData.get().size());

        s.findViewById(R.id.rl_bot_2).performClick();
        assertEquals(BaiduSpeechActivity.class.getName(), next(s).getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With permissions granted, the camera button opens the photo screen and finishes the
        // result screen.
        s.findViewById(R.id.rl_bot_1).performClick(); // no photo screen was open before
        assertEquals(com.meltavio.translator.ui.news.photo.Photo2Activity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());

        // All four extras are supplied, so the screen shows the given source and translation with
        // their languages.
        SetText3Activity s2 = start(SetText3Activity.class, new Intent(app, SetText3Activity.class)
                .putExtra("mText", "你好").putExtra("mTextTo", "hello").putExtra("mTextLau", "zh-Hans").putExtra("mTextToLau", "en"));
        // Clearing returns to the input screen and finishes this one.
        s2.findViewById(R.id.tv_clear_text).performClick();
        assertEquals(SetText2Activity.class.getName(), next(s2).getComponent().getClassName());
        assertTrue(s2.isFinishing());
    }

    @Test
    public void resultScreenKeepsPickedAndLoadedLanguagesAndRemovesALoadedFavourite() throws Exception {
        SetText3Activity s = start(SetText3Activity.class, new Intent(app, SetText3Activity.class).putExtra("mText", "你好"));
        waitFor(() -> "hello".equalsIgnoreCase(text(s, R.id.ft_text_to)));
        // The stored pair changes behind the open screen; the next retranslation still uses the
        // pair the screen already holds, so the source label stays zh-Hans.
        FromToData.set("en", "zh-Hans"); // meanwhile the translate tab swapped the stored pair
        edit(s, R.id.ft_text_from, "谢谢");
        waitFor(() -> "thank you".equalsIgnoreCase(text(s, R.id.ft_text_to)));
        assertEquals(name("zh-Hans"), text(s, R.id.tv_lau_1));

        // the settings screen picked a target, then a source
        EventBus.getDefault().post(new Evenbus(14, "to", GetLanguage.getLanguage("zh-Hant")));
        waitFor(() -> "謝謝".equals(text(s, R.id.ft_text_to)));
        assertEquals(name("zh-Hant"), text(s, R.id.tv_lau_2));
        // After the "to" and "from" events the stored pair, which was en and zh-Hans, becomes ja
        // and zh-Hant: the screen writes its pair back to storage.
        EventBus.getDefault().post(new Evenbus(14, "from", GetLanguage.getLanguage("ja")));
        assertEquals(name("ja"), text(s, R.id.tv_lau_1));
        assertEquals("ja", FromToData.get().get(0).getLanguages());
        assertEquals("zh-Hant", FromToData.get().get(1).getLanguages());

        // The favourite is saved first so the result screen can find it as already collected once
        // it is loaded by the code 10 event.
        CollectTable c = new CollectTable(); // a favourite in other languages, opened from the first home's list
        c.setFrom_language("ko");
        c.setFrom_chinaname("韩语");
        c.setFrom_text("감사합니다");
        c.setFrom_voice("ko-KR");
        c.setTo_language("fr");
        c.setTo_chinaname("法语");
        c.setTo_text("merci");
        c.setTo_voice("fr-FR");
        c.setTime();
        CollectData.set(c);
        EventBus.getDefault().post(new Evenbus(10, "到文本翻译进行翻译", c, "TextFragment"));
        // Loading the favourite switches both labels to its languages and stores its source
        // language as index 0.
        assertEquals(name("ko"), text(s, R.id.tv_lau_1));
        assertEquals(name("fr"), text(s, R.id.tv_lau_2));
        assertEquals("ko", FromToData.get().get(0).getLanguages());
        assertEquals("ja", GetLanguage.getLanguage("ja").getLanguages()); // the language list itself is unchanged
        s.findViewById(R.id.rl_click_4).performClick(); // the filled star removes it
        assertEquals(0, CollectData.getNumber());
    }

    @Test
    public void historyLoadsMoreSearchesWithHighlightSelectsDeletesPlaysAndOpensRows() throws Exception {
        // The home screen is opened after inserting 25 rows so its first page shows 20 of them.
        for (int i = 0; i < 25; i++) RecordData.set(record("row" + i + " 你好", "hello " + i));
        open();
        tab(1);
        Record2Fragment f = frag(Record2Fragment.class);
        RecyclerView rv = f.getView().findViewById(R.id.fc_rv);
        assertEquals(20, rv.getAdapter().getItemCount());
        SmartRefreshLayout refresh = f.getView().findViewById(R.id.homepage_refreshLayout);
        ((OnLoadMoreListener) ReflectionHelpers.getField(refresh, "mLoadMoreListener")).onLoadMore(refresh);
        assertEquals(25, rv.getAdapter().getItemCount());

        ((EditText) f.getView().findViewById(R.id.fc_edit)).setText("row2");
        assertEquals(6, rv.getAdapter().getItemCount()); // row2, row20..row24
        // The matched part of the source text carries a ForegroundColorSpan; its range must cover
        // exactly the query "row2".
        CharSequence shown = ((TextView) row(rv, 0).findViewById(R.id.icr_text_from)).getText();
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals("row2", shown.subSequence(((Spanned) shown).getSpanStart(spans[0]), ((Spanned) shown).getSpanEnd(spans[0])).toString());
        ((EditText) f.getView().findViewById(R.id.fc_edit)).setText("nothing like it");
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fc_none_lin).getVisibility());
        assertEquals(app.getString(R.string.collect_not_search), text(f.getView(), R.id.fc_none_text));
        ((EditText) f.getView().findViewById(R.id.fc_edit)).setText("");

        // row() binds a detached holder for position 0, and its source play button must be played
        // to the end as side 0.
        View first = row(rv, 0);
        first.findViewById(R.id.ft_play_1).performClick();
        played(0);
        // The first child is the newest row, record 24, so the opened result screen gets "hello
        // 24" and target language en.
        rv.getChildAt(0).performClick();
        Intent open = next(main);
        assertEquals(SetText3Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("hello 24", open.getStringExtra("mTextTo"));
        assertEquals("en", open.getStringExtra("mTextToLau"));

        // In edit mode, deleting with nothing selected only toasts.
        f.getView().findViewById(R.id.fc_modif_btn).performClick();
        f.getView().findViewById(R.id.ll_del).performClick();
        assertEquals(app.getString(R.string.record_close_getnull), ShadowToast.getTextOfLatestToast());
        idle();
        // Selecting one row and deleting leaves 24 of the 25 records.
        rv.getChildAt(0).performClick();
        f.getView().findViewById(R.id.ll_del).performClick();
        assertEquals(24, RecordData.getNumber());
        f.getView().findViewById(R.id.fc_modif_btn).performClick();
        // After select-all the button label switches to deselect, and deleting removes 20 of the
        // 24 rows, leaving 4.
        f.getView().findViewById(R.id.tv_check_all).performClick();
        assertEquals(app.getString(R.string.record_deselect_all), text(f.getView(), R.id.tv_check_all));
        f.getView().findViewById(R.id.ll_del).performClick();
        assertEquals(4, RecordData.getNumber());

        f.getView().findViewById(R.id.fc_bom_delete_all).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's second button confirms deleting everything, after which the empty view
        // shows.
        d.findViewById(R.id.item_cunrrency_bt2).performClick();
        assertEquals(0, RecordData.getNumber());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fc_none_lin).getVisibility());
    }

    @Test
    public void favouritesOpenRowsFromTheEditIconAndPlayTheTranslation() throws Exception {
        // A favourite is built with the history helper; CollectData.set accepts a list here.
        CollectData.set(Collections.singletonList(record("你好", "hello")));
        open();
        tab(2);
        Collect2Fragment f = frag(Collect2Fragment.class);
        RecyclerView rv = f.getView().findViewById(R.id.fc_rv);
        View row = rv.getChildAt(0);
        assertEquals("hello", text(row, R.id.icr_text_to));
        row.findViewById(R.id.ft_play_2).performClick();
        played(1);
        // The edit icon opens a screen carrying the source text in "mText" once the looper has
        // run.
        row.findViewById(R.id.icr_modif_img).performClick();
        idle();
        assertEquals("你好", next(main).getStringExtra("mText"));
        // Select-all then delete empties the favourites table.
        f.getView().findViewById(R.id.fc_modif_btn).performClick();
        f.getView().findViewById(R.id.tv_check_all).performClick();
        f.getView().findViewById(R.id.ll_del).performClick();
        assertEquals(0, CollectData.getNumber());
    }

    @Test
    public void scanBannerShowsForNonVipOpensTheStoreAndStaysDismissed() {
        open();
        View t = frag(TranslateFragment.class).getView();
        // Visible because setUp cleared the User flag; a click starts a view intent for the store
        // URI.
        assertEquals(View.VISIBLE, t.findViewById(R.id.rl_home_advert).getVisibility());
        t.findViewById(R.id.rl_home_advert).performClick();
        assertEquals("market://details?id=com.ws.lite.worldscan", next(main).getData().toString());
        // Closing the banner hides it and sets the User flag, so a freshly opened home screen
        // keeps it hidden.
        t.findViewById(R.id.iv_close_scanner).performClick();
        assertEquals(View.GONE, t.findViewById(R.id.rl_home_advert).getVisibility());
        assertTrue(User.getShowAD());
        open();
        assertEquals(View.GONE, frag(TranslateFragment.class).getView().findViewById(R.id.rl_home_advert).getVisibility());
    }

    @Test
    public void recreatedScreenShowsOnePageOnce() {
        open();
        tab(1);
        // open() appends, so the last controller is the home screen just opened.
        ActivityController<?> c = screens.get(screens.size() - 1);
        c.recreate(); // e.g. a rotation
        // main must point at the rebuilt activity, or frag() would search the destroyed screen's
        // fragment manager.
        main = (Main2Activity) c.get();
        idle();
        // After recreation there must be exactly one translate page and one visible page, and that
        // page is the translate tab even though tab 1 was selected before.
        int pages = 0, shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TranslateFragment) pages++;
            if (f.isVisible()) shown++;
        }
        assertEquals(1, pages);
        assertEquals(1, shown);
        assertTrue(frag(TranslateFragment.class).isVisible());
    }

    @Test
    public void playingRowEndsOnItsOwnButtonWhenOtherRowsAreBound() throws Exception {
        // The same 8 rows go into history and favourites so both lists have rows at positions 0
        // and 6.
        for (int i = 0; i < 8; i++) RecordData.set(record("行" + i, "row " + i));
        CollectData.set(RecordData.get());
        open();
        tab(1);
        RecyclerView rv = frag(Record2Fragment.class).getView().findViewById(R.id.fc_rv);
        CountDownProgressBar from = row(rv, 0).findViewById(R.id.ft_play_1);
        from.performClick();
        // Binding position 6 while playback loads makes the adapter bind another row; the playing
        // button must still end in CDPB_TYPE_2.
        row(rv, 6); // scrolled: another row is bound while the first one loads
        played(0);
        assertEquals(CountDownProgressBar.CDPB_TYPE_2, from.getType());

        tab(2);
        rv = frag(Collect2Fragment.class).getView().findViewById(R.id.fc_rv);
        CountDownProgressBar to = row(rv, 0).findViewById(R.id.ft_play_2);
        to.performClick();
        row(rv, 6);
        played(1);
        assertEquals(CountDownProgressBar.CDPB_TYPE_2, to.getType());
    }

    // ---------------------------------------------------------------- helpers

    private void open() {
        // setup() runs the screen through create, start, resume and becoming visible before the
        // looper is drained.
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class).setup();
        screens.add(c);
        main = c.get();
        idle();
    }

    private <T extends Activity> T start(Class<T> cls, Intent it) {
        ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
        // Inserted at the front so tearDown destroys it before the home screens.
        screens.add(0, c);
        idle();
        return c.get();
    }

    /** Opens SetTextActivity from a side of SetText3Activity, types, confirms and hands its result back. */
    private void edit(SetText3Activity s, int side, String text) {
        // The clicked side must start SetTextActivity for a result; the result is handed back with
        // receiveResult because Robolectric does not route it between the two screens.
        s.findViewById(side).performClick();
        Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
        SetTextActivity st = start(SetTextActivity.class, request);
        ((EditText) st.findViewById(R.id.ft_text_from)).setText(text);
        st.findViewById(R.id.ast_bom_ok).performClick();
        assertTrue(st.isFinishing());
        shadowOf(s).receiveResult(request, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
        idle();
    }

    /** Opens the language sheet with the button and taps the language in its list. */
    private void pick(FragmentManager fm, View root, int button, String language) {
        root.findViewById(button).performClick();
        idle();
        // The sheet is found by tag: "0" for the source button, "1" for any other.
        ShowLanguageFragment sheet = (ShowLanguageFragment) fm.findFragmentByTag(button == R.id.rl_lau_1 ? "0" : "1");
        // The language list lives in the second child fragment of the sheet.
        RecyclerView rv = sheet.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.fsl_languages_rv);
        // Each row is bound detached and matched by its shown name; the tapped sheet must be
        // dismissed, and an unknown language fails with its code.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (name(language).equals(text(row, R.id.igfr_name))) {
                row.findViewById(R.id.igfr_lin_btn).performClick();
                idle();
                assertFalse(sheet.isAdded());
                return;
            }
        }
        throw new AssertionError(language);
    }

    /** Text2VoiceService played the side (0 source, 1 translation) to its end without a toast. */
    private void played(int side) throws Exception {
        // Waits for a code 4 event whose object is this side, then requires a code 5 event for the
        // same side; equals on the boxed side also copes with a null object.
        waitFor(() -> events.stream().anyMatch(e -> e.getCode() == 4 && Integer.valueOf(side).equals(e.getObject())));
        assertTrue(events.stream().anyMatch(e -> e.getCode() == 5 && Integer.valueOf(side).equals(e.getObject())));
        events.clear();
    }

    private void tab(int i) {
        ((View) ((CommonTabLayout) main.findViewById(R.id.tl_6)).getTitleView(i).getParent()).performClick();
        idle();
    }

    private <T extends Fragment> T frag(Class<T> cls) {
        // Returns the first fragment of that class, or null when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /**
     * Builds a zh-Hans to en row with the voice codes GetLanguage gives for both languages,
     * stamped through setTime.
     */
    private static RecordTable record(String from, String to) {
        RecordTable r = new RecordTable();
        r.setFrom_language("zh-Hans");
        r.setFrom_text(from);
        r.setFrom_voice(GetLanguage.getLanguage("zh-Hans").getLanguages_voice());
        r.setTo_language("en");
        r.setTo_text(to);
        r.setTo_voice(GetLanguage.getLanguage("en").getLanguages_voice());
        r.setTime();
        return r;
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(vh, position);
        return vh.itemView;
    }

    private static String name(String language) {
        // Labels show this display name, so comparisons use it rather than the code.
        return GetLanguage.getLanguage(language).getShowName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private float sp(int sp) {
        // Converts sp to pixels with the app's display metrics, matching TextView.getTextSize,
        // which is in pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, app.getResources().getDisplayMetrics());
    }

    private static Intent next(Activity a) {
        // Each call consumes the oldest started intent not yet read, and returns null when none is
        // left.
        return shadowOf(a).getNextStartedActivity();
    }

    private void idle() {
        // Advances the paused main looper's clock by 50 ms, running every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the services the screens started, as the system would. */
    private void runServices() throws Exception {
        // Every start request queued by the screens is taken in order; a service is created on its
        // first request and reused after.
        Intent it;
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            String name = it.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), it).create();
                services.put(name, c);
            }
            // Delivers the request with flags 0 and start id 1.
            c.withIntent(it).startCommand(0, 1);
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 20 ms, about 6 seconds, so background threads can post results
        // that idle() then runs on the main looper; the final assertion fails if the condition
        // never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            runServices();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
