// Local stand-in for the document-translation backend the app reaches at https://<host>:5000/... (hosts
// api.example, translate-api.example, server.example, ad.meltavio.example, pay.example; any of them serves
// every route). It fronts Aliyun document translation, OSS and page-card payments; here all of it is done
// in memory. The app sends no user identity to these routes, so the page balance and orders are one
// account. Answers use the envelope {"status":1|0,"msg":{"r":..,"m":..},"data":...}; since the app's
// post3 takes every 2xx reply as success, refusals come with HTTP 400/404.
//   POST /alifanyi/GetSurplusCount [page]          -> data {surplusCount, state: surplusCount >= page (page 1 when absent)}
//   POST /alioss/get_data                          -> data {bucketName, stsServer, endPoint, ossPrefix, ossUrl}
//   GET  /alioss/sts                               -> STS keys (OssStore)
//   POST /alifanyi/start sourceLanguage, targetLanguage, fileUrl (an object in the OSS store)
//                                                  -> data {body {taskId, status "translating", requestId}}
//   POST /alifanyi/query taskId                    -> data {body {taskId, status translating|translated|error,
//                                                     translateFileUrl, pageCount}}
//   GET  /alifanyi/result/<taskId>.<format>        -> the translated file (derived from the uploaded one:
//                                                     txt and docx/pptx/xlsx text translated, other formats copied)
//   POST /alifanyi/UseOrderPage page, title        -> takes the pages off the balance; data {surplusCount}
//   POST /alifanyi/GetOrders page_size, page_no    -> data [{add_time, over_time, order_type, page, type, title}]
//                                                     (type 1 bought, 2 used), newest first
//   POST /alifanyi/pay/PayPageInfo                 -> data {pays [{page, money, pid, type "card"|"vip"}]}
//   POST /alifanyi/pay/StartCardPay pid, language, pay_type CARD_ALI|CARD_WX
//        CARD_ALI -> orderId/orderInfo at the top level (the app reads them there) and in data;
//        CARD_WX  -> data {appId, partnerId, prepayId, packages, nonceStr, timeStamp, sign, out_trade_no}
//   POST /alifanyi/pay/QueryAliPay, /alifanyi/pay/QueryWeChatPayAliPay out_trade_no
//        -> status 1 when paid, else status 0 (r 5014 unpaid, 5015 unknown). Orders stay unpaid until
//           POST /admin/pay?order=<id> (Payments.java); a paid card adds its pages.
// Admin: POST /admin/doc/pages?add=N | set=N (balance), GET /admin/doc/tasks.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class DocTranslate {

    static final long MIN_TRANSLATING_MS = 1500;

    static final class Task {
        final String id = Payments.randomHex(16);
        final String source, target, format, fileUrl, base;
        final byte[] input;
        final long created = System.currentTimeMillis();
        volatile String status = "translating";
        volatile byte[] result;
        volatile int pageCount;
        volatile String error = "";

        Task(String source, String target, String format, String fileUrl, String base, byte[] input) {
            this.source = source;
            this.target = target;
            this.format = format;
            this.fileUrl = fileUrl;
            this.base = base;
            this.input = input;
        }

        String resultName() {
            return id + "." + format;
        }
    }

    static final class Card {
        final String pid;
        final int page;
        final double money;

        Card(String pid, int page, double money) {
            this.pid = pid;
            this.page = page;
            this.money = money;
        }
    }

    private static final Map<String, Task> TASKS = new LinkedHashMap<>();
    private static final List<Map<String, Object>> RECORDS = new ArrayList<>();
    private static final List<Card> CARDS = new ArrayList<>();
    private static int surplusCount = Integer.parseInt(Server.setting("DOC_FREE_PAGES", "0"));
    private static final ExecutorService WORK = Executors.newFixedThreadPool(2);

    static {
        CARDS.add(new Card("page_10", 10, 9.9));
        CARDS.add(new Card("page_50", 50, 39.9));
        CARDS.add(new Card("page_200", 200, 129.0));
    }

    static boolean docHost(String h) {
        return h.equals("api.example") || h.equals("translate-api.example") || h.equals("server.example")
                || h.equals("ad.meltavio.example") || h.equals("pay.example");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String base(Server.Req req) {
        int port = req.ex.getLocalAddress().getPort();
        return "https://" + req.host + (port == 443 ? "" : ":" + port);
    }

    private static void refuse(Server.Req req, int http, String code, String message) throws Exception {
        req.json(http, Server.envelope(false, code, message, null));
    }

    private interface Locked {
        void run(Server.Req req) throws Exception;
    }

    private static void on(String path, Locked h) {
        Server.route(DocTranslate::docHost, path, req -> {
            synchronized (DocTranslate.class) {
                h.run(req);
            }
        });
    }

    static void register() {
        on("/alifanyi/GetSurplusCount", req -> {
            int page = req.p("page").isEmpty() ? 1 : parseInt(req.p("page"), 0);
            Server.ok(req, Server.map("surplusCount", surplusCount, "state", page > 0 && surplusCount >= page));
        });
        on("/alioss/get_data", req -> Server.ok(req, Server.map("bucketName", OssStore.BUCKET,
                "stsServer", base(req) + "/alioss/sts", "endPoint", "https://" + OssStore.HOST,
                "ossPrefix", "doc/", "ossUrl", "https://" + OssStore.HOST)));
        on("/alioss/sts", req -> req.json(200, OssStore.issueCredentials()));
        on("/alifanyi/start", DocTranslate::start);
        on("/alifanyi/query", DocTranslate::query);
        Server.routePrefix(DocTranslate::docHost, "/alifanyi/result/", DocTranslate::result);
        on("/alifanyi/UseOrderPage", DocTranslate::useOrderPage);
        on("/alifanyi/GetOrders", DocTranslate::getOrders);
        on("/alifanyi/pay/PayPageInfo", req -> {
            List<Object> pays = new ArrayList<>();
            for (Card c : CARDS) pays.add(Server.map("page", c.page, "money", c.money, "pid", c.pid, "type", "card"));
            pays.add(Server.map("page", "", "money", "", "pid", "vip", "type", "vip"));
            Server.ok(req, Server.map("pays", pays));
        });
        on("/alifanyi/pay/StartCardPay", DocTranslate::startCardPay);
        on("/alifanyi/pay/QueryAliPay", DocTranslate::queryPay);
        on("/alifanyi/pay/QueryWeChatPayAliPay", DocTranslate::queryPay);
        Server.route(Server.ANY_HOST, "/admin/doc/pages", req -> {
            synchronized (DocTranslate.class) {
                if (!req.p("set").isEmpty()) surplusCount = Integer.parseInt(req.p("set"));
                if (!req.p("add").isEmpty()) surplusCount += Integer.parseInt(req.p("add"));
                req.json(200, Server.map("surplusCount", surplusCount));
            }
        });
        Server.route(Server.ANY_HOST, "/admin/doc/tasks", req -> {
            synchronized (DocTranslate.class) {
                List<Object> list = new ArrayList<>();
                for (Task t : TASKS.values()) list.add(Server.map("taskId", t.id, "status", t.status, "source", t.source,
                        "target", t.target, "format", t.format, "fileUrl", t.fileUrl, "pageCount", t.pageCount, "error", t.error));
                req.json(200, list);
            }
        });
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void start(Server.Req req) throws Exception {
        String source = req.p("sourceLanguage").isEmpty() ? "auto" : req.p("sourceLanguage");
        String target = req.p("targetLanguage");
        if (target.isEmpty() || "auto".equals(target)) {
            refuse(req, 400, "5021", "目标语言无效");
            return;
        }
        OssStore.Obj obj = OssStore.byUrl(req.p("fileUrl"));
        if (obj == null) {
            refuse(req, 400, "5022", "文件不存在: " + req.p("fileUrl"));
            return;
        }
        if (surplusCount <= 0) {
            refuse(req, 400, "5020", "页数额度不足");
            return;
        }
        String path = req.p("fileUrl");
        int dot = path.lastIndexOf('.');
        String format = dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase() : "";
        Task t = new Task(source, target, format, req.p("fileUrl"), base(req), obj.data);
        TASKS.put(t.id, t);
        WORK.submit(() -> work(t));
        Server.ok(req, Server.map("body", Server.map("taskId", t.id, "status", t.status, "requestId", Payments.randomHex(12))));
    }

    private static void query(Server.Req req) throws Exception {
        Task t = TASKS.get(req.p("taskId"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("taskId", req.p("taskId"));
        body.put("requestId", Payments.randomHex(12));
        if (t == null) {
            body.put("status", "error");
            body.put("message", "task not found");
        } else {
            boolean done = t.result != null || "error".equals(t.status);
            // A task that finished at once still reads translating until MIN_TRANSLATING_MS has
            // passed since its creation; this fixed floor stands in for real processing time.
            String status = done && System.currentTimeMillis() - t.created >= MIN_TRANSLATING_MS ? t.status : "translating";
            body.put("status", status);
            if ("translated".equals(status)) {
                body.put("translateFileUrl", t.base + "/alifanyi/result/" + t.resultName());
                body.put("pageCount", t.pageCount);
            } else if ("error".equals(status)) {
                body.put("message", t.error);
            }
        }
        Server.ok(req, Server.map("body", body));
    }

    private static void result(Server.Req req) throws Exception {
        String name = req.path.substring("/alifanyi/result/".length());
        byte[] data = null;
        synchronized (DocTranslate.class) {
            for (Task t : TASKS.values()) if (t.resultName().equals(name) && t.result != null) data = t.result;
        }
        if (data == null) req.text(404, "text/plain", "no such file\n");
        else req.send(200, "application/octet-stream", data);
    }

    private static void useOrderPage(Server.Req req) throws Exception {
        int page = parseInt(req.p("page"), 0);
        if (page <= 0) {
            refuse(req, 400, "5023", "页数无效");
            return;
        }
        if (page > surplusCount) {
            refuse(req, 400, "5020", "页数额度不足");
            return;
        }
        surplusCount -= page;
        RECORDS.add(Server.map("add_time", now(), "over_time", 0L, "order_type", "use", "page", page, "type", 2,
                "title", req.p("title")));
        Server.log("doc pages used: " + page + " for " + req.p("title") + ", " + surplusCount + " left");
        Server.ok(req, Server.map("surplusCount", surplusCount));
    }

    private static void getOrders(Server.Req req) throws Exception {
        int size = Math.max(1, parseInt(req.p("page_size"), 20));
        int no = Math.max(1, parseInt(req.p("page_no"), 1));
        List<Map<String, Object>> all = new ArrayList<>(RECORDS);
        java.util.Collections.reverse(all);
        List<Object> page = new ArrayList<>();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) page.add(all.get(i));
        Server.ok(req, page);
    }

    private static void startCardPay(Server.Req req) throws Exception {
        Card card = null;
        for (Card c : CARDS) if (c.pid.equals(req.p("pid"))) card = c;
        String payType = req.p("pay_type");
        if (card == null || !("CARD_ALI".equals(payType) || "CARD_WX".equals(payType))) {
            refuse(req, 400, "5011", "商品或支付方式无效");
            return;
        }
        String subject = "ch".equals(req.p("language")) ? card.page + "页·文档翻译充值卡" : card.page + " pages of document translation";
        Payments.Order o = Payments.create("doc", "CARD_ALI".equals(payType) ? "ali" : "wx", "", card.pid, card.money,
                0, card.page, subject);
        if ("CARD_ALI".equals(payType)) {
            String info = Payments.alipayOrderInfo(o, subject);
            Map<String, Object> env = Server.envelope(true, "200", "ok", Server.map("orderId", o.id, "orderInfo", info));
            env.put("orderId", o.id);
            env.put("orderInfo", info);
            req.json(200, env);
        } else {
            Server.ok(req, Payments.wxPayFields(o));
        }
    }

    private static void queryPay(Server.Req req) throws Exception {
        Payments.Order o = Payments.get(req.p("out_trade_no"));
        if (o == null) Server.fail(req, "5015", "订单不存在");
        else if (!o.paid()) Server.fail(req, "5014", "订单未支付");
        else Server.ok(req, Server.map("out_trade_no", o.id, "trade_state", "SUCCESS", "paid_at", o.paidAt));
    }

    /** Called by Payments when a page card is paid. */
    static synchronized void addPages(Payments.Order o) {
        surplusCount += o.pages;
        RECORDS.add(Server.map("add_time", o.paidAt, "over_time", o.paidAt + 365L * 86400, "order_type",
                "ali".equals(o.payType) ? "CARD_ALI" : "CARD_WX", "page", o.pages, "type", 1, "title", o.title));
        Server.log("doc pages bought: " + o.pages + ", balance " + surplusCount);
    }

    // ---- the translation of a file ----

    private static void work(Task t) {
        try {
            byte[] out;
            int pages;
            switch (t.format) {
                case "txt": {
                    String text = decode(t.input);
                    StringBuilder sb = new StringBuilder();
                    for (String line : text.split("\n", -1)) {
                        if (sb.length() > 0) sb.append('\n');
                        sb.append(tr(line.replace("\r", ""), t));
                    }
                    out = sb.toString().getBytes(StandardCharsets.UTF_8);
                    // Pages are estimated here rather than measured: one per 800 characters of txt
                    // (2000 characters give ceil(2.5) = 3), one per 1500 characters of docx text,
                    // one per slide or worksheet for pptx and xlsx, and never fewer than one.
                    pages = Math.max(1, (int) Math.ceil(text.length() / 800.0));
                    break;
                }
                case "docx":
                case "pptx":
                case "xlsx": {
                    int[] count = new int[2]; // text length, slides/sheets
                    out = ooxml(t, count);
                    pages = "docx".equals(t.format) ? (int) Math.ceil(count[0] / 1500.0) : count[1];
                    pages = Math.max(1, pages);
                    break;
                }
                case "pdf": {
                    out = t.input.clone();
                    Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(t.input, StandardCharsets.ISO_8859_1));
                    pages = 0;
                    while (m.find()) pages++;
                    pages = Math.max(1, pages);
                    break;
                }
                case "doc":
                case "ppt":
                case "xls":
                    out = t.input.clone();
                    pages = 1;
                    break;
                default:
                    throw new IllegalArgumentException("unsupported file type: " + t.format);
            }
            t.pageCount = pages;
            t.result = out;
            t.status = "translated";
            Server.log("doc task " + t.id + " translated (" + t.format + ", " + pages + " pages)");
        } catch (Exception e) {
            t.error = String.valueOf(e.getMessage());
            t.status = "error";
            Server.log("doc task " + t.id + " failed: " + e);
        }
    }

    private static String decode(byte[] b) {
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.contains("\uFFFD")) s = new String(b, java.nio.charset.Charset.forName("GBK"));
        return s.startsWith("\uFEFF") ? s.substring(1) : s;
    }

    private static String tr(String text, Task t) {
        if (text.trim().isEmpty()) return text;
        String from = "auto".equals(t.source) ? MsTranslator.detect(text) : aliToMs(t.source);
        return MsTranslator.translate(text, from, aliToMs(t.target));
    }

    /** Aliyun language codes ("zh", "zh-tw", "en" ...) to the translator's ("zh-Hans", "zh-Hant", "en" ...). */
    private static String aliToMs(String code) {
        if ("zh".equalsIgnoreCase(code)) return "zh-Hans";
        if ("zh-tw".equalsIgnoreCase(code) || "cht".equalsIgnoreCase(code)) return "zh-Hant";
        return code;
    }

    /**
     * Each w:t, a:t or t element is translated on its own, so a sentence that Word or PowerPoint
     * split over several runs reaches the translator in pieces. Cell text in xlsx is translated
     * only when it sits in sharedStrings.xml, not when it is stored as inline strings in the sheet
     * parts.
     */
    private static final Pattern TEXT_RUN = Pattern.compile("(<(w:t|a:t|t)(\\s[^>]*)?>)([^<]*)(</\\2>)");

    /** docx / pptx / xlsx: the same package with the text runs of the content parts translated. */
    private static byte[] ooxml(Task t, int[] count) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean any = false;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(t.input));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                any = true;
                byte[] data = Server.readAll(in);
                String n = e.getName();
                if (n.matches("ppt/slides/slide\\d+\\.xml") || n.matches("xl/worksheets/sheet\\d+\\.xml")) count[1]++;
                if (n.equals("word/document.xml") || n.matches("word/(header|footer)\\d*\\.xml")
                        || n.matches("ppt/slides/slide\\d+\\.xml") || n.equals("xl/sharedStrings.xml")) {
                    String xml = new String(data, StandardCharsets.UTF_8);
                    Matcher m = TEXT_RUN.matcher(xml);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String text = unescape(m.group(4));
                        count[0] += text.length();
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + escape(tr(text, t)) + m.group(5)));
                    }
                    m.appendTail(sb);
                    data = sb.toString().getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(n));
                out.write(data);
                out.closeEntry();
            }
        }
        if (!any) throw new IllegalArgumentException("not a " + t.format + " file");
        return bytes.toByteArray();
    }

    private static String unescape(String s) {
        return MsSpeech.unescape(s);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
