/*
 * Drives the document screens against database rows made here and a server reached through helpers
 * imported from DocTranslateTest. It covers the list of translated documents (delete, clear all,
 * preview, share), buying page packages, and the paged list of page records. Every screen is
 * opened through start(), which keeps its controller so tearDown can destroy it. Each test begins
 * with an empty records table. Orders are counted from the server's admin list, filtered to
 * document orders, so a test can tell its new orders from those already there.
 */
package com.meltavio.translator.ui.news.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.meltavio.translator.ui.news.DocTranslateTest.*;

import android.app.*;
import android.content.*;
import android.net.*;
import android.support.v7.widget.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.google.gson.*;
import com.meltavio.translator.R;
import com.meltavio.translator.greendao.data.*;
import com.meltavio.translator.greendao.table.*;
import com.meltavio.translator.ui.news.dialog.*;
import com.meltavio.translator.ui.setting.*;
import com.scwang.smartrefresh.layout.*;
import com.scwang.smartrefresh.layout.listener.*;
import com.zhy.http.okhttp.OkHttpUtils;
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

/** Document records and preview, buying pages, page records, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DocRecordsTest {
    /**
     * Controllers of every screen opened by start(), destroyed in tearDown. A test that destroys
     * one early removes it from the list so it is not destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Empties the document records table, so each test sees only the rows it inserts with
        // record().
        DocTransData.DeletaAll();
    }

    @After
    public void tearDown() {
        // Dismisses anything these three dialog classes still show, through their static hide
        // methods, before the screens behind them are destroyed.
        ShowTextDialog.hideRemindDialog();
        DocPayWxAliDialog.hideRemindDialog();
        DocPayTipsDialog.hideRemindDialog();
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        new File("/sdcard/Translator/file/rec-txt.txt").delete();
    }

    @Test
    public void recordsListDeleteClearAllPreviewAndShare() throws Exception {
        DocListRecordActivity list = start(DocListRecordActivity.class, null);
        // With no records yet, clear all answers with a toast.
        click(list, R.id.tv_clear_all);
        assertEquals("请先翻译文档", ShadowToast.getTextOfLatestToast());
        list.finish();

        new File("/sdcard/Translator/file").mkdirs();
        Files.write(Paths.get("/sdcard/Translator/file/rec-txt.txt"), "Bonjour le monde".getBytes(StandardCharsets.UTF_8));
        // Type 2 rows are listed as unfinished and type 1 rows as finished, as the state
        // assertions below check.
        record("rec-failed", "old.docx", "docx", 2, "/tmp/old.docx");
        record("rec-docx", "report.docx", "docx", 1, "/sdcard/Translator/file/rec-docx.docx");
        record("rec-txt", "hello.txt", "txt", 1, "/sdcard/Translator/file/rec-txt.txt");
        list = start(DocListRecordActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        // Rows appear in reverse order of insertion: rec-txt, inserted last, is row 0, and
        // rec-failed, inserted first, is row 2.
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("hello.txt", text(first, R.id.tv_name));
        assertEquals("已完成", text(first, R.id.tv_state));
        assertEquals("未完成", text(row(rv, 2), R.id.tv_state));
        row(rv, 2).performClick(); // unfinished: nothing to preview
        assertNull(shadowOf(list).getNextStartedActivity());

        // Deleting a row removes it from the adapter and from the table at once.
        row(rv, 2).findViewById(R.id.tv_delete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNull(DocTransData.queryOne("rec-failed"));

        // Opening a finished row starts the preview with the record's local path as the path
        // extra.
        row(rv, 0).performClick();
        Intent it = shadowOf(list).getNextStartedActivity();
        assertEquals("/sdcard/Translator/file/rec-txt.txt", it.getStringExtra("path"));
        // Sets the storage root and registers txt as text/plain, so the share below can carry that
        // type.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        DocPreviewActivity preview = start(DocPreviewActivity.class, it);
        assertEquals("hello.txt", text(preview, R.id.tv_title_text));
        FrameLayout reader = (FrameLayout) ((FrameLayout) preview.findViewById(R.id.fl_view)).getChildAt(0);
        // The plain reader shows the file name, a blank line, then the file's content.
        assertEquals("rec-txt.txt\n\nBonjour le monde", ((TextView) ((ViewGroup) reader.getChildAt(0)).getChildAt(0)).getText().toString());
        click(preview, R.id.tv_share);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("rec-txt.txt"));

        row(rv, 1).performClick(); // a docx: the plain reader cannot show it, the system may
        DocPreviewActivity docx = start(DocPreviewActivity.class, shadowOf(list).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您是否需要开启此文件进行预览?", text(ask, R.id.tv_title));
        ask.findViewById(R.id.delectdialog_queren).performClick();
        // The started intent is a chooser, and the view intent for the docx file is its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(docx).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("rec-docx.docx"));

        // With records present, clear all asks first. Confirming empties both the list and the
        // table.
        click(list, R.id.tv_clear_all);
        ask = ShadowDialog.getLatestDialog();
        assertEquals("是否清空所有文档记录?", text(ask, R.id.tv_title));
        ask.findViewById(R.id.delectdialog_queren).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(DocTransData.queryAll().isEmpty());
    }

    @Test
    public void buyPagesShowsPackagesAndUnpaidLeavesThePages() throws Exception {
        // After this the screen's remaining-page count is expected to read 5, and it must still
        // read 5 after both unpaid orders below.
        pages("set=5");
        DocPayPageActivity pay = start(DocPayPageActivity.class, null);
        RecyclerView rv = pay.findViewById(R.id.rv_list);
        // The list holds three page packages and a last row that leads to membership. Loading is
        // done once both the list and the remaining count are filled.
        waitFor(() -> rv.getAdapter().getItemCount() == 4 && "5".equals(text(pay, R.id.tv_surplusCount)));
        assertEquals("10页", text(row(rv, 0), R.id.tv_page));
        assertEquals("¥9.9", text(row(rv, 0), R.id.tv_money));
        assertEquals("开通会员", text(row(rv, 3), R.id.tv_page));

        click(pay, R.id.tv_page_tip);
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.iv_close).performClick();
        assertFalse(tips.isShowing());
        click(pay, R.id.tv_page);
        assertEquals(DocPageRecordActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // Document orders already on the server, so the new ones can be found by their index.
        int orders = orders().size();
        row(rv, 1).performClick(); // 50 pages, Alipay (the stand-in answers unpaid)
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("50页·文档翻译充值卡", text(d, R.id.tv_name));
        assertEquals("39.9", text(d, R.id.tv_price));
        // The pay dialog starts on Alipay. Confirming makes an order whose pay type and page count
        // are read back from the server.
        click(d, R.id.ap_ok_btn);
        waitFor(() -> orders().size() == orders + 1);
        JsonObject order = orders().get(orders).getAsJsonObject();
        assertEquals("ali", order.get("pay_type").getAsString());
        assertEquals(50, order.get("pages").getAsInt());
        // Gives the order reply time to arrive and be handled. The screen must stay open because
        // no payment is reported.
        Thread.sleep(300);
        idle();
        assertFalse(pay.isFinishing());

        row(rv, 0).performClick(); // 10 pages, WeChat: the order is made, the payment never reported
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ap_wx_lin).performClick();
        click(d, R.id.ap_ok_btn);
        waitFor(() -> orders().size() == orders + 2);
        assertEquals("wx", orders().get(orders + 1).getAsJsonObject().get("pay_type").getAsString());
        assertEquals(5, surplus());

        // The membership row opens the VIP screen and finishes this one.
        row(rv, 3).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pageRecordsNewestFirstRefreshAndLoadMore() throws Exception {
        pages("set=100");
        // Posts 22 used-page records, rec0 oldest and rec21 newest, so a first page of 20 leaves
        // two rows for a second page.
        for (int i = 0; i < 22; i++) post("/alifanyi/UseOrderPage", "page", "1", "title", "rec" + i + ".docx");
        DocPageRecordActivity records = start(DocPageRecordActivity.class, null);
        RecyclerView rv = records.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("rec21.docx", text(row(rv, 0), R.id.tv_title));
        // Each record used one page, and the list shows this as a negative count.
        assertEquals("-1页", text(row(rv, 0), R.id.tv_page));
        // The load-more and refresh listeners are taken from the layout's private fields and
        // called directly, so no scroll or pull gesture is needed.
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        ((OnLoadMoreListener) ReflectionHelpers.getField(refresh, "mLoadMoreListener")).onLoadMore(refresh);
        waitFor(() -> rv.getAdapter().getItemCount() > 20);
        assertEquals("rec0.docx", text(row(rv, 21), R.id.tv_title));
        refresh.autoRefresh();
        // A refresh reloads only the first page, so the appended rows drop back to 20.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("rec21.docx", text(row(rv, 0), R.id.tv_title));
    }

    @Test
    public void pageRecordsFailedLoadMoreIsAskedAgainAndFailedRefreshShowsNoStaleRows() throws Exception {
        pages("set=100");
        for (int i = 0; i < 22; i++) post("/alifanyi/UseOrderPage", "page", "1", "title", "rec" + i + ".docx");
        // offline makes the interceptor fail GetOrders requests, and failed counts those failures.
        // asked records, in order, the page_no form field of every GetOrders request.
        AtomicBoolean offline = new AtomicBoolean();
        AtomicInteger failed = new AtomicInteger();
        List<String> asked = Collections.synchronizedList(new ArrayList<>()); // page_no of each request
        // Replaces the OkHttpUtils client with a copy that has this interceptor. Requests to other
        // paths pass through unchanged.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/alifanyi/GetOrders")) {
                okhttp3.FormBody form = (okhttp3.FormBody) chain.request().body();
                for (int i = 0; i < form.size(); i++) if (form.name(i).equals("page_no")) asked.add(form.value(i));
                if (offline.get()) {
                    failed.incrementAndGet();
                    throw new IOException("offline");
                }
            }
            return chain.proceed(chain.request());
        }).build());
        DocPageRecordActivity records = start(DocPageRecordActivity.class, null);
        RecyclerView rv = records.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        OnLoadMoreListener more = (OnLoadMoreListener) ReflectionHelpers.getField(refresh, "mLoadMoreListener");
        offline.set(true);
        more.onLoadMore(refresh);
        // Waits for the failed request, then lets its failure be handled before the connection
        // comes back.
        waitFor(() -> failed.get() == 1);
        Thread.sleep(100);
        idle();
        offline.set(false);
        more.onLoadMore(refresh);
        waitFor(() -> rv.getAdapter().getItemCount() > 20);
        assertEquals(Arrays.asList("1", "2", "2"), asked); // the failed page is asked for again

        // The list is laid out 300 pixels tall, and the test scrolls far past its end after the
        // failed refresh. Zero children afterwards means none of the earlier rows stayed in the
        // list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
        offline.set(true);
        ((OnRefreshListener) ReflectionHelpers.getField(refresh, "mRefreshListener")).onRefresh(refresh);
        waitFor(() -> failed.get() == 2);
        Thread.sleep(100);
        idle();
        rv.scrollBy(0, 3000);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void clearAllAsksOnTheScreenOpenAfterAnotherClosedWithTheQuestionShown() throws Exception {
        record("rec-a", "a.txt", "txt", 1, "/tmp/a.txt");
        DocListRecordActivity first = start(DocListRecordActivity.class, null);
        click(first, R.id.tv_clear_all);
        // The first screen is destroyed while its question is still showing. It is also taken out
        // of screens so that tearDown does not destroy it again.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        DocListRecordActivity list = start(DocListRecordActivity.class, null);
        click(list, R.id.tv_clear_all);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The new question must belong to the second screen, whose context the dialog wraps.
        assertEquals(list, ((ContextWrapper) ask.getContext()).getBaseContext());
        ask.findViewById(R.id.delectdialog_queren).performClick();
        assertTrue(DocTransData.queryAll().isEmpty());
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> cls, Intent it) {
        // Builds the screen with the given intent (null for none) and runs it up to resumed. It
        // then keeps the controller for tearDown and calls idle() before returning the activity.
        ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    /**
     * Inserts a document record. Type 1 is listed as finished and 2 as unfinished, and the path is
     * what the preview opens.
     */
    private static void record(String id, String name, String format, int type, String path) {
        DocTransTable t = new DocTransTable();
        t.setDocQueryId(id);
        t.setDocName(name);
        t.setDocFormat(format);
        t.setDocType(type);
        t.setDocLocalPath(path);
        t.setDocTime("2026-01-01 10:00:00");
        DocTransData.insert(t);
    }

    private static View row(RecyclerView rv, int position) {
        // Lays the list out 9000 pixels tall on every call, so each row of these short lists is
        // bound to a holder. findViewHolderForAdapterPosition returns null for a row that is not
        // laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 9000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * orders() is called inside waitFor lambdas, so fetch and parse errors are rethrown unchecked.
     * Entries whose kind is not doc are dropped and the server's order is kept, so index positions
     * line up with the new orders.
     */
    private static JsonArray orders() {
        JsonArray doc = new JsonArray();
        try {
            for (JsonElement o : new JsonParser().parse(get("/admin/orders")).getAsJsonArray()) {
                if ("doc".equals(o.getAsJsonObject().get("kind").getAsString())) doc.add(o);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return doc;
    }
}
