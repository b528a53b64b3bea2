/*
 * Opens MainActivity through MainScreens and checks the history tab against rows written straight
 * to the record and favourites tables. setUp empties both tables, so each case starts with no
 * history and no favourites. Switching to tab 3 and back re-enters the history tab; that is how a
 * case makes the tab load rows stored after it first showed.
 */
package com.meltavio.translator.ui.fragment;

import static com.meltavio.translator.ui.MainScreens.*;
import static com.meltavio.translator.ui.fragment.CollectFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.meltavio.translator.R;
import com.meltavio.translator.greendao.data.*;
import com.meltavio.translator.greendao.table.RecordTable;
import com.meltavio.translator.ui.*;
import com.meltavio.translator.widget.CollapsedTextView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** The history tab (tab 4): empty state, copying rows into favourites, opening a row in the text tab. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainScreens screens = new MainScreens();
    private MainActivity a;

    @Before
    public void setUp() {
        CollectData.deleteAll();
        RecordData.deleteAll();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    @Test
    public void selectedHistoryRowsGoToFavourites() {
        a = screens.open();
        tab(a, 4);
        assertEquals(app.getString(R.string.record_not_data), text(v(R.id.fc_none_lin), R.id.fc_none_text));
        for (int i = 0; i < 3; i++) RecordData.set(record("早上好" + i, "good morning " + i));
        // The rows were stored after the tab showed its empty state. Leaving for tab 3 and
        // returning makes the tab load them.
        tab(a, 3);
        tab(a, 4);
        RecyclerView rv = (RecyclerView) v(R.id.fc_rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        // This enters select mode. Collecting with nothing selected must only show a toast.
        v(R.id.fc_modif_btn).performClick();
        v(R.id.fc_bom_collect).performClick();
        assertEquals(app.getString(R.string.record_getnull), ShadowToast.getTextOfLatestToast());
        // Rows 0 and 2 become selected. Favourites end with two rows, and the history keeps all
        // three.
        tap(rv, 0);
        tap(rv, 2);
        v(R.id.fc_bom_collect).performClick();
        idle();
        assertEquals(app.getString(R.string.record_set_collect_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CollectData.getNumber());
        assertEquals("早上好2", CollectData.get(1, 20).get(0).getFrom_text());
        assertEquals(View.GONE, v(R.id.fc_bom_lin).getVisibility());
        assertEquals(3, RecordData.getNumber());

        v(R.id.fc_modif_btn).performClick(); // leaving the tab ends select mode
        tab(a, 3);
        tab(a, 4);
        assertEquals(View.GONE, v(R.id.fc_bom_lin).getVisibility());
        // The main bottom bar shows again once select mode has ended.
        assertEquals(View.VISIBLE, a.findViewById(R.id.am_bom_lin).getVisibility());
    }

    @Test
    public void searchPagesAgainAfterTheEndWasReached() {
        // There are 25 rows. Two pull-ups bring the list to all 25, reaching the end of the data.
        for (int i = 0; i < 25; i++) RecordData.set(record("早上好" + i, "good morning " + i));
        a = screens.open();
        tab(a, 4);
        RecyclerView rv = (RecyclerView) v(R.id.fc_rv);
        pullUp(rv);
        pullUp(rv);
        assertEquals(25, rv.getAdapter().getItemCount());
        v(R.id.fc_edit_lin_two).performClick();
        ((EditText) v(R.id.fc_edit)).setText("早上好");
        // Typing a search restarts paging at 20 rows. A further pull-up must still load the rest,
        // even though the end had been reached before.
        assertEquals(20, rv.getAdapter().getItemCount());
        pullUp(rv);
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    @Test
    public void rowOpensInTheTextTabWithItsLanguages() {
        // The stored pair is zh-Hans to en. Opening an English row must turn it round to en then
        // zh-Hans.
        FromToData.set("zh-Hans", "en");
        RecordData.set(record("thank you", "谢谢"));
        a = screens.open();
        tab(a, 4);
        row((RecyclerView) v(R.id.fc_rv), 0).findViewById(R.id.icr_modif_img).performClick();
        idle();
        assertTrue(shown(a) instanceof TextFragment);
        View text = shown(a).getView();
        assertEquals("thank you", ((CollapsedTextView) text.findViewById(R.id.ft_text_from)).getText(""));
        assertEquals("谢谢", text(text, R.id.ft_text_to));
        assertEquals("en", FromToData.get().get(0).getLanguages());
        assertEquals("zh-Hans", FromToData.get().get(1).getLanguages());
    }

    private static RecordTable record(String from, String to) {
        RecordTable t = new RecordTable();
        t.setFrom_text(from);
        t.setTo_text(to);
        // Pure ASCII source text is stored as English to Chinese, and anything else the other way.
        // This keeps each row's languages consistent with its texts.
        t.setFrom_language(from.matches("\\p{ASCII}+") ? "en" : "zh-Hans");
        t.setTo_language(from.matches("\\p{ASCII}+") ? "zh-Hans" : "en");
        t.setTime();
        return t;
    }

    private View v(int id) {
        // This looks inside the fragment MainActivity currently shows, so it follows tab switches.
        return shown(a).getView().findViewById(id);
    }
}
