/*
 * Tests the favourites tab inside a real MainActivity. Rows are inserted straight into the
 * CollectTable through GreenDao, newest last, and then the tab is shown, paged, searched, put into
 * select mode, and cleared. Heard is registered on the default EventBus to record the code-8
 * events sent on delete. The static helpers measure the RecyclerView to its full height so any row
 * can be fetched, and drag the refresh layout to load more.
 */
package com.meltavio.translator.ui.fragment;

import static com.meltavio.translator.ui.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;
import com.meltavio.translator.R;
import com.meltavio.translator.data.*;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.data.*;
import com.meltavio.translator.greendao.table.CollectTable;
import com.meltavio.translator.ui.*;
import com.meltavio.translator.widget.CollapsedTextView;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;

/** The favourites tab (tab 3 of MainActivity): browse, search, select and delete, open in the text tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainScreens screens = new MainScreens();
    private final Heard heard = new Heard();
    private MainActivity a;

    /**
     * Records every Evenbus with code 8. Each delete adds one entry, whose isOk tells a partial
     * delete from a delete-all.
     */
    public static class Heard {
        public final List<Evenbus> deleted = new ArrayList<>();

        @Subscribe
        public void on(Evenbus eb) {
            if (eb.getCode() == 8) deleted.add(eb);
        }
    }

    @Before
    public void setUp() {
        // Both tables are emptied so stored counts and pages start from zero in every test.
        CollectData.deleteAll();
        RecordData.deleteAll();
        EventBus.getDefault().register(heard);
    }

    @After
    public void tearDown() {
        // Unregistered before the screens close, so no later test's events reach this instance.
        EventBus.getDefault().unregister(heard);
        screens.closeAll();
    }

    @Test
    public void browsesNewestFirstTwentyAPage() {
        a = screens.open();
        tab(a, 3);
        // With nothing stored, the empty view shows the collect_not_data text.
        assertEquals(View.VISIBLE, v(R.id.fc_none_lin).getVisibility());
        assertEquals(app.getString(R.string.collect_not_data), text(v(R.id.fc_none_lin), R.id.fc_none_text));
        // The rows are stored after the tab is on screen, so the test leaves the tab and comes
        // back to make the list reload.
        store(45);
        tab(a, 4);
        tab(a, 3);
        RecyclerView rv = (RecyclerView) v(R.id.fc_rv);
        // Rows load 20 at a time, newest first, so row 0 is the last one stored, 苹果44.
        assertEquals(20, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        assertEquals("苹果44", text(row, R.id.icr_text_from));
        assertEquals("apple 44", text(row, R.id.icr_text_to));
        assertEquals("Chinese", text(row, R.id.icr_name_from));
        assertEquals("English", text(row, R.id.icr_name_to));
        assertEquals(GetLanguageImage.getImage("zh-Hans"), shadowOf(((ImageView) row.findViewById(R.id.icr_img_from)).getDrawable()).getCreatedFromResId());
        // Each pull adds one page: 20 → 40 → 45. A pull past the end leaves 45.
        pullUp(rv);
        assertEquals(40, rv.getAdapter().getItemCount());
        pullUp(rv);
        assertEquals(45, rv.getAdapter().getItemCount());
        assertEquals("苹果0", text(row(rv, 44), R.id.icr_text_from));
        pullUp(rv);
        assertEquals(45, rv.getAdapter().getItemCount());
        // a search pages from 1 again, past the earlier end
        v(R.id.fc_edit_lin_two).performClick();
        ((EditText) v(R.id.fc_edit)).setText("苹果");
        // "苹果" matches all 45 rows, and the search restarts at page 1 (20 rows), then pages to 40.
        assertEquals(20, rv.getAdapter().getItemCount());
        pullUp(rv);
        assertEquals(40, rv.getAdapter().getItemCount());
    }

    @Test
    public void searchHighlightsMatchesOrSaysNothingFound() {
        store(45);
        a = screens.open();
        tab(a, 3);
        v(R.id.fc_edit_lin_two).performClick();
        assertEquals(View.GONE, v(R.id.fc_top_lin).getVisibility());
        EditText edit = (EditText) v(R.id.fc_edit);
        edit.setText("apple 1");
        RecyclerView rv = (RecyclerView) v(R.id.fc_rv);
        // "apple 1" matches apple 1 and apple 10 to 19, which is 11 rows. Newest first puts "apple
        // 19" on top, with one span over its "apple 1".
        assertEquals(11, rv.getAdapter().getItemCount());
        Spanned to = (Spanned) ((TextView) row(rv, 0).findViewById(R.id.icr_text_to)).getText();
        assertEquals("apple 19", to.toString());
        ForegroundColorSpan[] marks = to.getSpans(0, to.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("apple 1", to.subSequence(to.getSpanStart(marks[0]), to.getSpanEnd(marks[0])).toString());
        edit.setText("梨");
        // A search with no match shows the empty view with collect_not_search. Closing the search
        // returns the first 20-row page.
        assertEquals(View.VISIBLE, v(R.id.fc_none_lin).getVisibility());
        assertEquals(app.getString(R.string.collect_not_search), text(v(R.id.fc_none_lin), R.id.fc_none_text));
        v(R.id.fc_edit_close).performClick();
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void selectModeSelectsDeletesAndDeletesAllAfterConfirmation() {
        store(3);
        a = screens.open();
        tab(a, 3);
        RecyclerView rv = (RecyclerView) v(R.id.fc_rv);
        TextView all = (TextView) v(R.id.fc_modif_close);
        v(R.id.fc_modif_btn).performClick();
        idle();
        // Select mode shows the fragment's delete bar and hides the activity's bottom bar.
        // Deleting with nothing selected only shows the record_close_getnull toast.
        assertEquals(View.VISIBLE, v(R.id.fc_bom_lin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.am_bom_lin).getVisibility());
        v(R.id.fc_bom_delete).performClick();
        assertEquals(app.getString(R.string.record_close_getnull), ShadowToast.getTextOfLatestToast());

        // Select all checks every row and switches the label to collect_deselect_all. Unticking
        // row 1 switches it back.
        all.performClick();
        assertEquals(app.getString(R.string.collect_deselect_all), all.getText().toString());
        assertEquals(R.drawable.collect__xuan_true, shadowOf(((ImageView) row(rv, 2).findViewById(R.id.icr_xuan_img)).getDrawable()).getCreatedFromResId());
        tap(rv, 1);
        assertEquals(app.getString(R.string.collect_check_all), all.getText().toString());
        v(R.id.fc_bom_delete).performClick();
        idle();
        // Newest first, the three rows are 苹果2, 苹果1, 苹果0. Deleting all but row 1 leaves only 苹果1,
        // and one code-8 event is posted with isOk false.
        assertEquals(1, CollectData.getNumber());
        assertEquals("苹果1", CollectData.get().get(0).getFrom_text());
        assertEquals(1, heard.deleted.size());
        assertTrue(!heard.deleted.get(0).isOk());
        assertEquals(View.GONE, v(R.id.fc_bom_lin).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.am_bom_lin).getVisibility());

        v(R.id.fc_modif_btn).performClick();
        v(R.id.fc_bom_delete_all).performClick();
        // Delete-all asks first. item_cunrrency_bt2 confirms, the table empties, and the second
        // code-8 event has isOk true.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_cunrrency_bt2).performClick();
        idle();
        assertEquals(0, CollectData.getNumber());
        assertTrue(heard.deleted.get(1).isOk());
        assertEquals(View.VISIBLE, v(R.id.fc_none_lin).getVisibility());
    }

    @Test
    public void leavingTheTabEndsSelectMode() {
        store(3);
        a = screens.open();
        tab(a, 3);
        v(R.id.fc_modif_btn).performClick();
        idle();
        // Leaving and returning to the tab ends select mode and puts the button's label back to
        // collect_compile.
        tab(a, 4);
        tab(a, 3);
        assertEquals(View.GONE, v(R.id.fc_bom_lin).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.am_bom_lin).getVisibility());
        assertEquals(app.getString(R.string.collect_compile), text(shown(a).getView(), R.id.fc_modif_btn));
    }

    @Test
    public void rowOpensInTheTextTab() {
        store(2);
        a = screens.open();
        tab(a, 3);
        // With two rows stored newest first, row 1 is 苹果0. Its edit icon opens it in the text tab.
        row((RecyclerView) v(R.id.fc_rv), 1).findViewById(R.id.icr_modif_img).performClick();
        idle();
        assertTrue(shown(a) instanceof TextFragment);
        View text = shown(a).getView();
        assertEquals("苹果0", ((CollapsedTextView) text.findViewById(R.id.ft_text_from)).getText(""));
        assertEquals("apple 0", text(text, R.id.ft_text_to));
    }

    /** Rows 苹果0..n-1 / apple 0..n-1, Chinese to English, the last one newest. */
    static void store(int n) {
        // Each row gets its own setTime call in insertion order. insertInTx writes all rows in one
        // transaction.
        List<CollectTable> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            CollectTable t = new CollectTable();
            t.setFrom_text("苹果" + i);
            t.setTo_text("apple " + i);
            t.setFrom_language("zh-Hans");
            t.setTo_language("en");
            t.setFrom_name("Chinese");
            t.setTo_name("English");
            t.setTime();
            list.add(t);
        }
        GreenDaoManager.getInstance().getNewSession().getCollectTableDao().insertInTx(list);
    }

    private View v(int id) {
        return shown(a).getView().findViewById(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays every row out (the list then cannot scroll further) and returns row i. */
    static View row(RecyclerView rv, int i) {
        // An exact height of 100000 px gives room for every row, so
        // findViewHolderForAdapterPosition finds any position and the list has nothing left to
        // scroll.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tap(RecyclerView rv, int i) {
        row(rv, i).performClick();
        idle();
    }

    /** Drags the list's SmartRefreshLayout up at the end of the list: load more. */
    static void pullUp(RecyclerView rv) {
        // Lays out every row first, so the list is at its end when the drag starts.
        row(rv, 0);
        View l = (View) rv.getParent();
        long t = SystemClock.uptimeMillis();
        // One DOWN at y 900, MOVEs at 800, 500 and 200, then UP at 200 (index min(4, 3)), spaced
        // 16 ms apart, at x 100.
        float[] ys = {900, 800, 500, 200};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, 100, ys[Math.min(i, ys.length - 1)], 0);
            l.dispatchTouchEvent(e);
            e.recycle();
        }
        // Five rounds of 100 ms sleep plus idle give the load-more time to finish and update the
        // adapter.
        for (int i = 0; i < 5; i++) {
            SystemClock.sleep(100);
            idle();
        }
    }
}
