/*
 * Tests the favourites store's duplicate handling, its 1000-row cap and paging, plus one history
 * lookup. Both single favourites and lists of history records can be saved. Saving a text again
 * replaces the old copy and makes it newest. Saving past the cap removes the oldest rows, one for
 * each row added.
 */
package com.meltavio.translator.greendao.data;

import static org.junit.Assert.*;
import com.meltavio.translator.bean.BaiDuSttBean;
import com.meltavio.translator.greendao.GreenDaoManager;
import com.meltavio.translator.greendao.table.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;

/** The favourites rules: no duplicates, at most 1000 rows (the oldest go), paging. */
@RunWith(RobolectricTestRunner.class)
public class CollectDataTest {

    @Before
    public void setUp() {
        CollectData.deleteAll();
    }

    @Test
    public void savingAgainKeepsOneCopyAsNewest() {
        CollectData.set(item("a"));
        CollectData.set(item("b"));
        CollectData.set(item("a"));
        assertEquals(2, CollectData.getNumber());
        // Page 1 is newest first, so the re-saved "a" is at index 0 even though it was inserted
        // first.
        assertEquals("a", CollectData.get(1, 20).get(0).getFrom_text());
        assertTrue(CollectData.isExist(item("b")));

        // Only "c" is new, which gives 3 rows, and "b", the first entry of the list, comes out
        // newest.
        CollectData.set(new ArrayList<>(Arrays.asList(record("b"), record("c"))));
        assertEquals(3, CollectData.getNumber());
        assertEquals("b", CollectData.get(1, 20).get(0).getFrom_text());
        assertFalse(CollectData.isExist(item("d")));
    }

    @Test
    public void capOfThousandDropsTheOldestAndPagesEndThere() {
        List<CollectTable> many = new ArrayList<>();
        for (int i = 0; i < 1000; i++) many.add(item("old" + i));
        // Inserts 1000 rows directly through the DAO, bypassing the cap, so the table starts
        // exactly full.
        GreenDaoManager.getInstance().getNewSession().getCollectTableDao().insertInTx(many);
        CollectData.set(item("new"));
        assertEquals(1000, CollectData.getNumber());
        // One new row at the cap evicts exactly the oldest row, old0.
        assertFalse(CollectData.isExist(item("old0")));
        assertEquals("new", CollectData.get(1, 20).get(0).getFrom_text());

        CollectData.set(new ArrayList<>(Arrays.asList(record("r1"), record("r2"), record("r3"))));
        assertEquals(1000, CollectData.getNumber());
        // The three new records evict old1 to old3, which leaves old4 as the oldest row.
        assertFalse(CollectData.isExist(item("old3")));
        assertTrue(CollectData.isExist(item("old4")));
        // 1000 rows at 20 per page give pages 1 to 50, so page 50 is full and page 51 is empty.
        assertEquals(20, CollectData.get(50, 20, "").size());
        assertEquals(0, CollectData.get(51, 20, "").size());
        // The filter "old99" matches old99 and old990 to old999, 11 rows in all: 10 on page 1 and
        // 1 on page 2.
        assertEquals(10, CollectData.get(1, 10, "old99").size());
        assertEquals(1, CollectData.get(2, 10, "old99").size());
    }

    @Test
    public void historyLookupWithTwoTranslationsOfOneTextGivesTheNewest() {
        RecordData.deleteAll();
        RecordTable second = record("a");
        second.setTo_text("a-other");
        RecordData.set(record("a"));
        RecordData.set(second);
        BaiDuSttBean b = new BaiDuSttBean();
        b.setFrom_address("en");
        b.setTo_address("zh-Hans");
        b.setFrom_text("a");
        // With two history rows for the same text and languages, the lookup returns the
        // translation saved last.
        assertEquals("a-other", RecordData.isExist(b).getTo_text());
    }

    private static CollectTable item(String text) {
        CollectTable t = new CollectTable();
        t.setFrom_text(text);
        t.setTo_text(text + "-to");
        t.setFrom_language("en");
        t.setTo_language("zh-Hans");
        t.setTime();
        return t;
    }

    private static RecordTable record(String text) {
        RecordTable t = new RecordTable();
        t.setFrom_text(text);
        t.setTo_text(text + "-to");
        t.setFrom_language("en");
        t.setTo_language("zh-Hans");
        return t;
    }
}
