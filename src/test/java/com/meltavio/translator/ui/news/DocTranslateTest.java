/*
 * Exercises Main2Activity's document translation tab. The bottom button opens the document dialog
 * only once a user is logged in and storage is granted. Picking a file runs type and page checks;
 * the file is then uploaded and translated, saved under /sdcard/Translator/file and charged
 * against the page quota. The picker is answered by setting FilePickerManager's picked list and
 * feeding an empty result back to Main2Activity. A server at DOC serves the app's document routes
 * plus admin routes that set or read the quota and list tasks. A job runs in the foreground under
 * a loading sheet or in DocTransService; either way its DocTransTable row has docType 2 while
 * running and 1 when done.
 */
package com.meltavio.translator.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.meltavio.translator.R;
import com.meltavio.translator.app.*;
import com.meltavio.translator.bean.*;
import com.meltavio.translator.greendao.data.*;
import com.meltavio.translator.greendao.table.*;
import com.meltavio.translator.other.*;
import com.meltavio.translator.ui.news.dialog.*;
import com.meltavio.translator.ui.news.doc.*;
import com.meltavio.translator.ui.news.server.*;
import com.meltavio.translator.ui.news.util.WordUtil;
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;
import me.rosuh.filepicker.config.*;
import okhttp3.*;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/** The document dialog and a document's translation from Main2Activity's translate tab, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DocTranslateTest {
    public static final String DOC = "https://api.example:5000";
    private static final OkHttpClient HTTP = new OkHttpClient();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<Main2Activity> controller;
    private ServiceController<DocTransService> service;
    private Main2Activity main;

    @Before
    public void setUp() {
        // Every test starts logged out, with no document records, no open document dialogs and no
        // picked files, all of which are reached through static calls and would otherwise carry
        // over.
        User.deleteData();
        DocTransData.DeletaAll();
        hideDialogs();
        FilePickerManager.setPickedFiles(null);
    }

    @After
    public void tearDown() {
        hideDialogs();
        // The service is destroyed before the activity. Translated files, named by each record's
        // query id and format, are deleted so they do not build up across runs.
        if (service != null) service.destroy();
        if (controller != null) controller.pause().stop().destroy();
        for (DocTransTable t : DocTransData.queryAll()) new File("/sdcard/Translator/file/" + t.getDocQueryId() + "." + t.getDocFormat()).delete();
    }

    @Test
    public void dialogNeedsLoginAndStorageShowsPagesLeftAndPicksLanguages() throws Exception {
        open();
        // Without a token the button only shows a toast and starts LoginActivity.
        click(main, R.id.rl_bot_3);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(opened("com.meltavio.translator.ui.login.LoginActivity"));
        User.setToken("doc-token", new RegisteredBean());
        click(main, R.id.rl_bot_3);
        // With a token but no storage permission, the button starts a permission screen for a
        // result with type PERMS_WRITE_READ.
        assertEquals("PERMS_WRITE_READ", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("type"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sets the quota to 0 through the admin route; the dialog shows it and refuses the upload.
        pages("set=0");
        Dialog d = docDialog("剩余额度:  0页");
        assertEquals("自动检测", text(d, R.id.tv_lau_1));
        assertEquals("英语", text(d, R.id.tv_lau_2));
        click(d, R.id.tv_up_doc);
        assertEquals("页数额度不足,请充值", ShadowToast.getTextOfLatestToast());

        click(d, R.id.rl_switch); // "auto" cannot become the target
        assertEquals("自动检测", text(d, R.id.tv_lau_1));
        // The source list starts with auto detect and the target list does not. After Chinese is
        // chosen as source and Japanese as target, a swap exchanges them and stores ja and zh
        // under the two trans_image keys.
        click(d, R.id.rl_lau_1);
        assertEquals("自动检测", text(languages().get(0), R.id.tv_name));
        pickLanguage("中文");
        click(d, R.id.rl_lau_2);
        assertEquals("中文", text(languages().get(0), R.id.tv_name)); // no "auto" for the target
        pickLanguage("日语");
        assertEquals("中文", text(d, R.id.tv_lau_1));
        assertEquals("日语", text(d, R.id.tv_lau_2));
        click(d, R.id.rl_switch);
        assertEquals("日语", text(d, R.id.tv_lau_1));
        assertEquals("中文", text(d, R.id.tv_lau_2));
        assertEquals("ja", SP.getParam(main, "trans_image_abbr_to_ali", ""));
        assertEquals("zh", SP.getParam(main, "trans_image_abbr_to2_ali", ""));

        // With 3 pages left, upload starts the file picker for request 10400 instead of refusing.
        pages("set=3");
        d = docDialog("剩余额度:  3页");
        assertEquals("日语", text(d, R.id.tv_lau_1));
        click(d, R.id.tv_up_doc);
        assertEquals(10400, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void docxIsTranslatedInTheForegroundSavedAndCharged() throws Exception {
        ready(20);
        pick(docx("Good morning. The weather is fine today and we walk to the park."));
        Dialog load = waitDialog(R.id.tv_open_serve);
        // While the job runs, its record has docType 2, the docx format and a net path the server
        // returned.
        DocTransTable t = only();
        assertEquals(2, t.getDocType());
        assertEquals("docx", t.getDocFormat());
        assertTrue(t.getDocNetPath().startsWith("https://oss.translator.example/doc/"));
        // The last task the server received carries this record's query id and the default
        // languages auto and en.
        JsonArray tasks = new JsonParser().parse(get("/admin/doc/tasks")).getAsJsonArray();
        JsonObject task = tasks.get(tasks.size() - 1).getAsJsonObject();
        assertEquals(t.getDocQueryId(), task.get("taskId").getAsString());
        assertEquals("auto", task.get("source").getAsString());
        assertEquals("en", task.get("target").getAsString());

        // The success toast arrives asynchronously. By then the loading sheet has closed, the
        // record list has been opened and the record points at a readable docx with paragraphs.
        waitFor(() -> "文档翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(load.isShowing());
        assertTrue(opened(DocListRecordActivity.class.getName()));
        t = only();
        assertEquals(1, t.getDocType());
        assertEquals("/sdcard/Translator/file/" + t.getDocQueryId() + ".docx", t.getDocLocalPath());
        assertTrue(new XWPFDocument(new java.io.FileInputStream(t.getDocLocalPath())).getParagraphs().size() > 0);
        // This one-line document costs one page, so the quota goes from 20 to 19; it is polled
        // because the charge goes over the network.
        waitFor(() -> surplus() == 19);
    }

    @Test
    public void txtSentToTheBackgroundEndsWithTheHomeTip() throws Exception {
        ready(20);
        pick(txt("Hello world, this is a small text file.\nIt has two lines."));
        // tv_open_serve hands the job to the background: a toast appears and DocTransService is
        // started with an intent, which the test then runs itself with start id 1.
        click(waitDialog(R.id.tv_open_serve), R.id.tv_open_serve);
        assertEquals("后台正在转换，转换成功后会在app首页通知您，在此期间请勿退出app", toast());
        assertEquals(2, only().getDocType());
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DocTransService.class.getName(), it.getComponent().getClassName());
        service = Robolectric.buildService(DocTransService.class, it).create().startCommand(0, 1);

        // When the service finishes, Main2Activity shows the home tip, and tv_doc_result later
        // hides it and opens the record list. The saved txt keeps its line break.
        View tip = main.findViewById(R.id.ll_doc_tip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("文档翻译已完成", text(main, R.id.tv_doc_tip));
        assertEquals("文档翻译成功", ShadowToast.getTextOfLatestToast());
        DocTransTable t = only();
        assertEquals(1, t.getDocType());
        assertEquals("/sdcard/Translator/file/" + t.getDocQueryId() + ".txt", t.getDocLocalPath());
        assertTrue(new String(Files.readAllBytes(new File(t.getDocLocalPath()).toPath()), StandardCharsets.UTF_8).contains("\n"));
        waitFor(() -> surplus() == 19);
        click(main, R.id.tv_doc_result);
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(opened(DocListRecordActivity.class.getName()));
    }

    @Test
    public void cancelRemovesOnlyThisRecordAndChargesNothing() throws Exception {
        // A finished record already exists, showing that cancelling deletes only the record of the
        // cancelled job.
        DocTransTable earlier = new DocTransTable();
        earlier.setDocQueryId("earlier");
        earlier.setDocType(1);
        DocTransData.insert(earlier);
        ready(20);
        pick(docx("A document that will be cancelled before it is done."));
        click(waitDialog(R.id.tv_cancel), R.id.tv_cancel);
        Dialog confirm = waitDialog(R.id.delectdialog_queren);
        assertEquals("文档翻译还未完成,是否确认取消并退出?", text(confirm, R.id.tv_title));
        click(confirm, R.id.delectdialog_queren);
        assertEquals("当前文档翻译已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("earlier", only().getDocQueryId());

        pick(txt("Another text, handed to the background and then cancelled."));
        click(waitDialog(R.id.tv_open_serve), R.id.tv_open_serve);
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(DocTransService.class, it).create().startCommand(0, 1);
        // While a background job runs, the bottom button reopens the progress sheet, whose close
        // button asks to cancel. Confirming stops DocTransService, which the test then destroys as
        // the system would.
        click(main, R.id.rl_bot_3); // a job in the background: the progress sheet again
        click(waitDialog(R.id.iv_close), R.id.iv_close);
        click(waitDialog(R.id.delectdialog_queren), R.id.delectdialog_queren);
        assertEquals(DocTransService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertEquals("earlier", only().getDocQueryId());

        // Waits 4.5 s so that a late answer from a cancelled job would have time to show a success
        // toast, the home tip or a charge. None appears and the quota stays at 20.
        long end = System.currentTimeMillis() + 4500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNotEquals("文档翻译成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.ll_doc_tip).getVisibility());
        assertEquals(20, surplus());
    }

    @Test
    public void typeAndPageChecksStopBeforeTheUpload() throws Exception {
        ready(2);
        // Each case is a file name and its content. Null content picks a docx with no paragraph
        // instead, so the name scan.docx goes unused. The expected toasts follow in the same
        // order: no extension, wrong type, image-only document, no page count.
        String[][] cases = {
                {"readme", "hello there"}, {"notes.zip", "hello there"}, {"scan.docx", null}, {"empty.txt", ""}};
        String[] toasts = {"未识别到文件后缀,请重新上传", "文件类型错误,请确认是否为正确格式", "暂不支持识别纯图片文档", "未识别到文档具体页数，请重试"};
        for (int i = 0; i < cases.length; i++) {
            File f = cases[i][1] == null ? docx("") : tmp.newFile(cases[i][0]);
            if (cases[i][1] != null) Files.write(f.toPath(), cases[i][1].getBytes(StandardCharsets.UTF_8));
            pick(f);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading sheet is gone
        }
        pick(txt(String.join("", Collections.nCopies(170, "Ten words.")))); // 1700 chars: 3 pages
        // With 2 pages left, a 3-page text is refused and the pay page opens; no record is made
        // and nothing is charged.
        waitFor(() -> "目标页数为3,额度不足,请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(opened(DocPayPageActivity.class.getName()));
        assertTrue(DocTransData.queryAll().isEmpty());
        assertEquals(2, surplus());
    }

    @Test
    public void secondBackgroundJobStartedDuringTheFirstAlsoFinishes() throws Exception {
        ready(20);
        pick(txt("The first text, handed to the background."));
        click(waitDialog(R.id.tv_open_serve), R.id.tv_open_serve);
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // recreate yields a new Main2Activity, so the reference is refreshed, since the old one is
        // destroyed.
        controller.recreate(); // e.g. a rotation: the new page may start another job
        main = controller.get();
        idle();
        pick(txt("The second text, handed to the background too."));
        click(waitDialog(R.id.tv_open_serve), R.id.tv_open_serve);
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Both intents go to one service instance with start ids 1 and 2. The wait ends when it
        // calls stopSelf with id 2, the last start, after which both records must be done.
        service = Robolectric.buildService(DocTransService.class, first).create().startCommand(0, 1);
        service.withIntent(second).startCommand(0, 2);
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == 2);
        service.destroy(); // as the system does once the last start is done
        service = null;
        List<DocTransTable> all = DocTransData.queryAll();
        assertEquals(2, all.size());
        for (DocTransTable t : all) assertEquals(1, t.getDocType());
    }

    @Test
    public void spreadsheetTextLeavesMissingCellsOut() throws Exception {
        Workbook[] books = {new HSSFWorkbook(), new XSSFWorkbook()};
        for (Workbook book : books) {
            Row row = book.createSheet().createRow(0); // no cell 1: an empty cell is not stored
            row.createCell(0).setCellValue("Name");
            row.createCell(2).setCellValue("Price");
            File f = tmp.newFile("sheet" + System.nanoTime() + (book instanceof HSSFWorkbook ? ".xls" : ".xlsx"));
            try (FileOutputStream out = new FileOutputStream(f)) {
                book.write(out);
            }
            // WordUtil.readFile joins cell texts with no separator and leaves out the missing
            // cell, for both xls and xlsx.
            assertEquals("NamePrice", WordUtil.readFile(f.getPath()));
        }
    }

    // ---- helpers

    private void open() {
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        main = controller.get();
        idle();
    }

    private void ready(int pages) throws Exception {
        User.setToken("doc-token", new RegisteredBean());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        pages("set=" + pages);
    }

    /** Opens the document dialog (or finds it open) once it shows the pages left. */
    private Dialog docDialog(String pagesLeft) throws Exception {
        // The count shown comes from the server after the dialog opens, so the label is polled
        // until it matches.
        click(main, R.id.rl_bot_3);
        Dialog d = waitDialog(R.id.tv_surplus_page);
        waitFor(() -> pagesLeft.equals(text(d, R.id.tv_surplus_page)));
        return d;
    }

    /** The user picks the file: "upload document", the picker answers, Main2Activity passes it on. */
    private void pick(File f) throws Exception {
        // Opening the dialog with the current quota, e.g. 剩余额度:  20页 when surplus() is 20, makes
        // sure it has loaded before the upload click.
        Dialog d = docDialog("剩余额度:  " + surplus() + "页");
        // Set before the click because Main2Activity reads the file from FilePickerManager when
        // the picker result comes back; the result Intent itself carries nothing.
        FilePickerManager.setPickedFiles(Collections.singletonList(f.getAbsolutePath()));
        // Clearing toasts makes later checks see only what this pick caused.
        ShadowToast.reset();
        click(d, R.id.tv_up_doc);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        idle();
    }

    private File docx(String text) throws Exception {
        File f = tmp.newFile("doc" + System.nanoTime() + ".docx");
        XWPFDocument doc = new XWPFDocument();
        doc.getDocument().getBody().addNewSectPr(); // as Word writes it
        // Empty text leaves the body without paragraphs; the image-only case uses this.
        if (!text.isEmpty()) doc.createParagraph().createRun().setText(text);
        try (FileOutputStream out = new FileOutputStream(f)) {
            doc.write(out);
        }
        return f;
    }

    private File txt(String text) throws Exception {
        File f = tmp.newFile("text" + System.nanoTime() + ".txt");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static List<View> languages() {
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_ocr);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each position is bound to a freshly created holder, so every row exists even though
            // the list is never laid out. Clicking one runs the listener bound for that position.
            RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(vh, i);
            rows.add(vh.itemView);
        }
        return rows;
    }

    private static void pickLanguage(String name) {
        // Every row whose name matches is clicked, then queued work runs so that the choice
        // reaches the dialog.
        for (View row : languages()) if (name.equals(text(row, R.id.tv_name))) row.performClick();
        idle();
    }

    private Dialog waitDialog(int viewId) throws Exception {
        // A one-slot array lets the lambda record the dialog. Shown dialogs are searched newest
        // first for one still showing that contains viewId, so a closed sheet holding the same
        // view is passed over.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) found[0] = shown.get(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether an activity of this class was started (the started list is emptied). */
    private boolean opened(String cls) {
        boolean found = false;
        // getNextStartedActivity removes each intent it returns, so afterwards the list is empty
        // and a later call sees only newer starts.
        for (Intent it; (it = shadowOf(main).getNextStartedActivity()) != null; ) {
            found |= it.getComponent() != null && cls.equals(it.getComponent().getClassName());
        }
        return found;
    }

    private static DocTransTable only() {
        List<DocTransTable> all = DocTransData.queryAll();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static View view(Object owner, int id) {
        // owner must be an Activity, a Dialog or a View; anything else fails the cast.
        return owner instanceof Activity ? ((Activity) owner).findViewById(id)
                : owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((View) owner).findViewById(id);
    }

    public static void click(Object owner, int id) {
        view(owner, id).performClick();
        // Idles after the click so that work the click posted has run before the test looks.
        idle();
    }

    public static String text(Object owner, int id) {
        return ((TextView) view(owner, id)).getText().toString();
    }

    private static void hideDialogs() {
        DocTranslaDialog.hideRemindDialog();
        DocTranslaLoadDialog.hideRemindDialog();
        DocTranslaCancelDialog.hideRemindDialog();
        DialogOcrLau.hideRemindDialog();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 750 rounds of 20 ms, about 15 seconds, each running queued main-thread work; it
        // fails if the condition is still false.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static int surplus() {
        try {
            // Checked exceptions become RuntimeException so that surplus() can be called inside a
            // BooleanSupplier given to waitFor.
            return new JsonParser().parse(post("/admin/doc/pages")).getAsJsonObject().get("surplusCount").getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void pages(String query) throws Exception {
        // The query, e.g. set=20, travels in the URL and the posted form is empty.
        post("/admin/doc/pages?" + query);
    }

    public static String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        try (Response r = HTTP.newCall(new Request.Builder().url(DOC + path).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }

    public static String get(String path) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(DOC + path).build()).execute()) {
            return r.body().string();
        }
    }
}
