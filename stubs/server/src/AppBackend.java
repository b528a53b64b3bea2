// Local stand-in for the app's own backend server: the MyUrl addresses, https://translator.example/NN
// (NN = the two-digit number at the end of each MyUrl constant, see stubs/native/translator-meltavio.c).
// Every POST answers the envelope {"status":1|0,"msg":{"r":code,"m":text},"data":...}. Users, SMS codes,
// tokens, feedback, tariffs and the app version live in memory while the server runs.
//
// Admin routes (any host, any port), for testers:
//   GET  /admin/sms?phone=P[&type_code=T]      latest SMS code sent to P (no SMS gateway here; also logged)
//   GET  /admin/users                          users with VIP state
//   GET  /admin/feedback                       feedback received
//   POST /admin/version[?version_id=N&version_string=S&title=..&title_en=..]   raise the app version
//                                              (without version_id: +1, last number of the string +1)
//   POST /admin/tariffs?action=clear | action=add&pid=..&days=..&money=..&title=..&title_en=..
//   (paying an order: POST /admin/pay?order=..., see Payments.java)

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppBackend {

    static final class User {
        final String phone;
        String countryCode;
        String passwordHash = "";
        int isVipYet;       // 1 once the user has paid for VIP
        long expire;        // VIP end, seconds
        final long created = now();

        User(String phone, String countryCode) {
            this.phone = phone;
            this.countryCode = countryCode;
        }
    }

    static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    static final class Tariff {
        final String pid, title, titleEn;
        final long days;
        final double money;

        Tariff(String pid, long days, double money, String title, String titleEn) {
            this.pid = pid;
            this.days = days;
            this.money = money;
            this.title = title;
            this.titleEn = titleEn;
        }

        Map<String, Object> toMap() {
            return Server.map("pid", pid, "title", title, "title_en", titleEn, "money", money,
                    "days", days, "timestamp", days * 86400L);
        }
    }

    static final long CODE_LIFETIME = 300;      // seconds an SMS code stays valid
    static final long CODE_INTERVAL = 60;       // seconds before the same phone+type may get another code

    private static final Map<String, User> USERS = new LinkedHashMap<>();       // phone -> user
    private static final Map<String, String> TOKENS = new HashMap<>();          // token -> phone
    private static final java.util.Set<String> CANCELLED = new java.util.HashSet<>(); // tokens of cancelled accounts
    private static final Map<String, Code> CODES = new HashMap<>();             // phone|type -> code
    private static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();
    private static final List<Tariff> TARIFFS = new ArrayList<>();
    private static int versionId = 7;
    private static String versionString = "1.0.6";
    private static String versionTitle = "修复已知问题，提升稳定性。";
    private static String versionTitleEn = "Fixes known issues and improves stability.";
    private static final Map<String, byte[]> APKS = new HashMap<>();

    static {
        TARIFFS.add(new Tariff("vip_month", 30, 18.0, "1个月", "1个月"));
        TARIFFS.add(new Tariff("vip_quarter", 90, 45.0, "3个月", "3个月"));
        TARIFFS.add(new Tariff("vip_year", 365, 128.0, "12个月", "12个月"));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void register() {
        for (int i = 1; i <= 18; i++) {
            final int n = i;
            Server.route(Server.ANY_HOST, String.format("/%02d", i), req -> {
                synchronized (AppBackend.class) {
                    handle(n, req);
                }
            });
        }
        Server.routePrefix(Server.ANY_HOST, "/apk/", AppBackend::apk);
        Server.route(Server.ANY_HOST, "/admin/sms", req -> {
            synchronized (AppBackend.class) {
                String phone = req.p("phone").isEmpty() ? req.p("user_name") : req.p("phone");
                Code best = null;
                String bestType = "";
                for (Map.Entry<String, Code> e : CODES.entrySet()) {
                    String[] k = e.getKey().split("\\|", 2);
                    if (!k[0].equals(phone)) continue;
                    if (!req.p("type_code").isEmpty() && !req.p("type_code").equals(k[1])) continue;
                    if (best == null || e.getValue().sentAt >= best.sentAt) {
                        best = e.getValue();
                        bestType = k[1];
                    }
                }
                if (best == null) req.json(404, Server.map("error", "no code sent to " + phone));
                else req.json(200, Server.map("phone", phone, "type_code", bestType, "code", best.code, "sent_at", best.sentAt));
            }
        });
        Server.route(Server.ANY_HOST, "/admin/users", req -> {
            synchronized (AppBackend.class) {
                List<Object> list = new ArrayList<>();
                for (User u : USERS.values()) list.add(userData(u, null));
                req.json(200, list);
            }
        });
        Server.route(Server.ANY_HOST, "/admin/feedback", req -> {
            synchronized (AppBackend.class) {
                req.json(200, new ArrayList<>(FEEDBACK));
            }
        });
        Server.route(Server.ANY_HOST, "/admin/version", req -> {
            synchronized (AppBackend.class) {
                if (!req.p("version_id").isEmpty()) {
                    versionId = Integer.parseInt(req.p("version_id"));
                    versionString = req.p("version_string").isEmpty() ? bump(versionString) : req.p("version_string");
                } else {
                    versionId++;
                    versionString = req.p("version_string").isEmpty() ? bump(versionString) : req.p("version_string");
                }
                if (!req.p("title").isEmpty()) versionTitle = req.p("title");
                if (!req.p("title_en").isEmpty()) versionTitleEn = req.p("title_en");
                Server.log("app version raised to " + versionId + " (" + versionString + ")");
                req.json(200, appInfo(req));
            }
        });
        Server.route(Server.ANY_HOST, "/admin/tariffs", req -> {
            synchronized (AppBackend.class) {
                if ("clear".equals(req.p("action"))) {
                    TARIFFS.clear();
                } else if ("add".equals(req.p("action"))) {
                    TARIFFS.add(new Tariff(req.p("pid"), Long.parseLong(req.p("days")), Double.parseDouble(req.p("money")),
                            req.p("title"), req.p("title_en").isEmpty() ? req.p("title") : req.p("title_en")));
                }
                List<Object> list = new ArrayList<>();
                for (Tariff t : TARIFFS) list.add(t.toMap());
                req.json(200, list);
            }
        });
    }

    private static void handle(int n, Server.Req req) throws Exception {
        switch (n) {
            case 1: sendCode(req); break;
            case 2: registerUser(req); break;
            case 3: loginByCode(req); break;
            case 4: loginByPassword(req); break;
            case 5: resetPassword(req); break;
            case 6: userInfo(req); break;
            case 7: feedback(req); break;
            case 8: tariffs(req); break;
            case 9: makeOrder(req, "ali"); break;
            case 10: makeOrder(req, "wx"); break;
            case 11: orderState(req); break;
            case 12: orderState(req); break;
            case 13: Server.ok(req, appInfo(req)); break;
            case 14: page(req, false, true); break;
            case 15: page(req, false, false); break;
            case 16: page(req, true, true); break;
            case 17: page(req, true, false); break;
            case 18: cancelUser(req); break;
            default: req.text(404, "text/plain", "no such address\n");
        }
    }

    private static boolean validPhone(String phone) {
        return phone.matches("[0-9]{5,20}");
    }

    /** 01: a 6-digit code per phone + type_code (0 register, 1 reset password, 2 login). */
    private static void sendCode(Server.Req req) throws Exception {
        String phone = req.p("user_name").trim();
        String type = req.p("type_code");
        if (!validPhone(phone) || !type.matches("[012]")) {
            Server.fail(req, "5012", "手机号或验证码类型无效");
            return;
        }
        if ("0".equals(type) && USERS.containsKey(phone)) {
            Server.fail(req, "5005", "该手机号已注册");
            return;
        }
        if ("1".equals(type) && !USERS.containsKey(phone)) {
            Server.fail(req, "5010", "该手机号未注册");
            return;
        }
        String key = phone + "|" + type;
        Code last = CODES.get(key);
        if (last != null && now() - last.sentAt < CODE_INTERVAL) {
            Server.fail(req, "5006", "发送过于频繁，请" + (CODE_INTERVAL - (now() - last.sentAt)) + "秒后再试");
            return;
        }
        String code = Payments.randomDigits(6);
        CODES.put(key, new Code(code, now()));
        boolean english = "2".equals(req.p("language_type"));
        String what = english ? new String[]{"registration", "password reset", "login"}[Integer.parseInt(type)]
                : new String[]{"注册", "重置密码", "登录"}[Integer.parseInt(type)];
        String text = english ? "Your " + what + " code is " + code + ", valid for 5 minutes."
                : "您的" + what + "验证码为" + code + "，5分钟内有效。";
        Server.log("SMS to " + req.p("country_code") + " " + phone + " (type_code " + type + "): " + text);
        Server.ok(req, Server.map("user_name", phone, "type_code", type, "expire_in", CODE_LIFETIME));
    }

    /** Checks and uses up the code; null when right, else the failure code. */
    private static String useCode(String phone, String type, String given) {
        Code c = CODES.get(phone + "|" + type);
        if (given == null || given.isEmpty() || c == null || now() - c.sentAt > CODE_LIFETIME) return "5007";
        if (!c.code.equals(given.trim())) return "5008";
        CODES.remove(phone + "|" + type);
        return null;
    }

    private static void codeFail(Server.Req req, String r) throws Exception {
        Server.fail(req, r, "5007".equals(r) ? "验证码不存在或已过期" : "验证码错误");
    }

    private static String hash(String phone, String password) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((phone + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static Map<String, Object> userData(User u, String token) {
        Map<String, Object> m = Server.map("user_phone", u.phone, "user_phone_code", u.countryCode,
                "is_vip_yet", u.isVipYet, "is_pwd_saved", u.passwordHash.isEmpty() ? 0 : 1, "expire", u.expire);
        if (token != null) m.put("token", token);
        return m;
    }

    private static String newToken(User u) {
        String token = Payments.randomHex(16);
        TOKENS.put(token, u.phone);
        return token;
    }

    private static User byToken(String token) {
        String phone = TOKENS.get(token);
        return phone == null ? null : USERS.get(phone);
    }

    /** 02: register with phone, password and the type 0 code; logs the new user in. */
    private static void registerUser(Server.Req req) throws Exception {
        String phone = req.p("user_name").trim();
        if (USERS.containsKey(phone)) {
            Server.fail(req, "5005", "该手机号已注册");
            return;
        }
        String r = useCode(phone, "0", req.p("security_code"));
        if (r != null) {
            codeFail(req, r);
            return;
        }
        User u = new User(phone, req.p("country_code"));
        if (!req.p("user_passwd").isEmpty()) u.passwordHash = hash(phone, req.p("user_passwd"));
        USERS.put(phone, u);
        Server.log("user " + phone + " registered (" + req.p("osType") + " " + req.p("device") + ")");
        Server.ok(req, userData(u, newToken(u)));
    }

    /** 03: login with the type 2 code; an unknown phone gets an account. */
    private static void loginByCode(Server.Req req) throws Exception {
        String phone = req.p("user_name").trim();
        String r = useCode(phone, "2", req.p("security_code"));
        if (r != null) {
            codeFail(req, r);
            return;
        }
        User u = USERS.get(phone);
        if (u == null) {
            u = new User(phone, req.p("country_code"));
            USERS.put(phone, u);
            Server.log("user " + phone + " made by code login");
        }
        Server.ok(req, userData(u, newToken(u)));
    }

    /** 04: login with password. */
    private static void loginByPassword(Server.Req req) throws Exception {
        String phone = req.p("user_name").trim();
        User u = USERS.get(phone);
        if (u == null || u.passwordHash.isEmpty() || !u.passwordHash.equals(hash(phone, req.p("user_passwd")))) {
            Server.fail(req, "5010", "用户名或密码错误");
            return;
        }
        Server.ok(req, userData(u, newToken(u)));
    }

    /** 05: new password with the type 1 code. */
    private static void resetPassword(Server.Req req) throws Exception {
        String phone = req.p("user_name").trim();
        User u = USERS.get(phone);
        String r = useCode(phone, "1", req.p("security_code"));
        if (r != null) {
            codeFail(req, r);
            return;
        }
        if (u == null) {
            Server.fail(req, "5010", "用户不存在");
            return;
        }
        if (req.p("new_passwd").isEmpty()) {
            Server.fail(req, "5012", "新密码不能为空");
            return;
        }
        u.passwordHash = hash(phone, req.p("new_passwd"));
        Server.ok(req, null);
    }

    /** 06: the token's user; a token of a cancelled account is 5009, any other unknown one 5016 (login expired). */
    private static void userInfo(Server.Req req) throws Exception {
        User u = byToken(req.p("token"));
        if (u == null) {
            boolean cancelled;
            synchronized (CANCELLED) {
                cancelled = CANCELLED.contains(req.p("token"));
            }
            Server.fail(req, cancelled ? "5009" : "5016", "登录信息已过期，请重新登录");
            return;
        }
        Server.ok(req, userData(u, req.p("token")));
    }

    /** 07: stored and logged. */
    private static void feedback(Server.Req req) throws Exception {
        if (req.p("content").trim().isEmpty()) {
            Server.fail(req, "5013", "反馈内容不能为空");
            return;
        }
        Map<String, Object> f = new LinkedHashMap<>(req.params);
        f.put("id", FEEDBACK.size() + 1);
        f.put("time", now());
        FEEDBACK.add(f);
        Server.log("feedback #" + f.get("id") + " from " + req.p("contactInfo") + " (" + req.p("username") + "): " + req.p("content"));
        Server.ok(req, Server.map("id", f.get("id")));
    }

    /** 08: the server's tariff list. */
    private static void tariffs(Server.Req req) throws Exception {
        if (TARIFFS.isEmpty()) {
            Server.fail(req, "5011", "暂无资费设置");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Tariff t : TARIFFS) list.add(t.toMap());
        Server.ok(req, list);
    }

    /** 09 / 10: an Alipay or WeChat order for the token's user and tariff pid. */
    private static void makeOrder(Server.Req req, String payType) throws Exception {
        User u = byToken(req.p("token"));
        if (u == null) {
            Server.fail(req, "5016", "登录信息已过期，请重新登录");
            return;
        }
        Tariff t = null;
        for (Tariff x : TARIFFS) if (x.pid.equals(req.p("pid"))) t = x;
        if (t == null) {
            Server.fail(req, "5011", "资费不存在");
            return;
        }
        boolean english = "2".equals(req.p("language"));
        String subject = english ? "VIP " + t.titleEn : "VIP会员" + t.title;
        Payments.Order o = Payments.create("vip", payType, u.phone, t.pid, t.money, t.days * 86400L, 0, subject);
        if ("ali".equals(payType)) {
            Server.ok(req, Server.map("orderId", o.id, "orderInfo", Payments.alipayOrderInfo(o, subject)));
        } else {
            Server.ok(req, Payments.wxPayFields(o));
        }
    }

    /** 11 / 12: paid → status 1; unpaid 5014; unknown 5015. */
    private static void orderState(Server.Req req) throws Exception {
        Payments.Order o = Payments.get(req.p("out_trade_no"));
        if (o == null) {
            Server.fail(req, "5015", "订单不存在");
        } else if (!o.paid()) {
            Server.fail(req, "5014", "订单未支付");
        } else {
            Server.ok(req, Server.map("out_trade_no", o.id, "trade_state", "SUCCESS", "paid_at", o.paidAt));
        }
    }

    /** Called by Payments when a VIP order is paid. */
    static synchronized void extendVip(String phone, long seconds) {
        User u = USERS.get(phone);
        if (u == null) return;
        long from = Math.max(now(), u.expire);
        u.expire = from + seconds;
        u.isVipYet = 1;
        Server.log("user " + phone + " is VIP until " + new java.util.Date(u.expire * 1000));
    }

    private static String base(Server.Req req) {
        int port = req.ex.getLocalAddress().getPort();
        return "https://" + req.host + (port == 443 ? "" : ":" + port);
    }

    private static String apkName() {
        return "translator-v" + versionString + "-c" + versionId + ".apk";
    }

    /** The APK the server serves for the current version: a zip naming the version. */
    private static byte[] apkBytes(String name) throws Exception {
        byte[] b = APKS.get(name);
        if (b != null) return b;
        // The zip holds only a manifest and a properties file, with no AndroidManifest.xml, code
        // or signature, so Android's package installer cannot install it. Only the version check
        // and the (resumable) download can be exercised, not the update itself.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: local stand-in server\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("version.properties"));
            zip.write(("package=com.meltavio.translator\nversionCode=" + versionId + "\nversionName=" + versionString
                    + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        b = out.toByteArray();
        APKS.put(name, b);
        return b;
    }

    /** 13: the latest version the server holds. */
    private static Map<String, Object> appInfo(Server.Req req) throws Exception {
        byte[] apk = apkBytes(apkName());
        return Server.map("version_id", versionId, "version_string", versionString, "title", versionTitle,
                "title_en", versionTitleEn, "app_size", apk.length < 1048576 ? String.format("%.1fKB", apk.length / 1024.0) : String.format("%.2fMB", apk.length / 1048576.0),
                "down_url", base(req) + "/apk/" + apkName());
    }

    private static void apk(Server.Req req) throws Exception {
        String name = req.path.substring("/apk/".length());
        byte[] b;
        synchronized (AppBackend.class) {
            b = apkName().equals(name) || APKS.containsKey(name) ? apkBytes(name) : null;
        }
        if (b == null) {
            req.text(404, "text/plain", "no such file\n");
            return;
        }
        // A download manager resumes with "Range: bytes=from-[to]": answer 206 with that part.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(req.header("Range")));
        req.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Aria reads the length as getHeaderFields().get("Content-Length"), a case-sensitive map on the JVM, and
        // HttpServer only writes "Content-length": put the exact name into its header map (jdk.httpserver is not open).
        java.lang.reflect.Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
        @SuppressWarnings("unchecked") Map<String, List<String>> raw = (Map<String, List<String>>) u.getObject(req.ex.getResponseHeaders(),
                u.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map")));
        if (m.matches() && Long.parseLong(m.group(1)) < b.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? b.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), b.length - 1);
            req.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            raw.put("Content-Length", java.util.Collections.singletonList("" + (to + 1 - from)));
            req.send(206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(b, from, to + 1));
        } else {
            raw.put("Content-Length", java.util.Collections.singletonList("" + b.length));
            req.send(200, "application/vnd.android.package-archive", b);
        }
    }

    static String bump(String version) {
        int dot = version.lastIndexOf('.');
        try {
            return version.substring(0, dot + 1) + (Integer.parseInt(version.substring(dot + 1)) + 1);
        } catch (Exception e) {
            return version + ".1";
        }
    }

    /** 14-17: privacy policy / user agreement, English (14, 15) or Chinese (16, 17). */
    private static void page(Server.Req req, boolean chinese, boolean privacy) throws Exception {
        String title;
        String[] parts;
        if (privacy) {
            title = chinese ? "隐私政策" : "Privacy Policy";
            parts = chinese ? new String[]{
                    "我们收集的信息：您注册时提供的手机号码；您提交的反馈内容和联系方式；为完成翻译而上传的文字、图片、语音和文档。",
                    "信息的使用：仅用于提供翻译、文字识别、语音合成、账户和会员服务，以及改进应用。",
                    "信息的共享：除为完成上述服务所必需的翻译、识别和支付服务商外，我们不会向第三方提供您的个人信息。",
                    "您的权利：您可以在应用内修改密码、注销账户；注销后我们将删除您的账户信息。",
                    "联系我们：可通过应用内“意见反馈”与我们联系。"}
                    : new String[]{
                    "What we collect: the phone number you register with; the feedback and contact details you send; the text, pictures, speech and documents you upload for translation.",
                    "How we use it: only to provide translation, text recognition, speech synthesis, account and VIP services, and to improve the app.",
                    "Sharing: we give your personal data to no third party except the translation, recognition and payment providers needed for those services.",
                    "Your rights: you can change your password and cancel your account in the app; cancelling deletes your account data.",
                    "Contact: use Feedback in the app."};
        } else {
            title = chinese ? "用户协议" : "User Agreement";
            parts = chinese ? new String[]{
                    "本协议是您与本应用之间关于使用翻译服务的约定。注册或使用即表示您同意本协议。",
                    "账户：您应使用本人手机号注册并妥善保管密码，对账户下的行为负责。",
                    "会员：会员服务在付款成功后开通，有效期以购买的套餐为准，到期后自动失效。",
                    "使用规范：不得利用本服务传播违法内容或干扰服务正常运行。",
                    "翻译结果由机器生成，仅供参考。"}
                    : new String[]{
                    "This agreement governs your use of the translation service. By registering or using the app you accept it.",
                    "Account: register with your own phone number, keep your password safe; you are responsible for what happens under your account.",
                    "VIP: VIP service starts once payment succeeds and lasts for the period of the plan bought.",
                    "Conduct: do not use the service to spread unlawful content or to disturb its operation.",
                    "Translations are machine-made and for reference only."};
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"").append(chinese ? "zh-CN" : "en")
                .append("\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(title).append("</title></head>\n<body>\n<h1>").append(title).append("</h1>\n");
        for (String p : parts) html.append("<p>").append(p).append("</p>\n");
        html.append("</body></html>\n");
        req.text(200, "text/html; charset=utf-8", html.toString());
    }

    /** 18: removes the account named by user_name and its tokens. */
    private static void cancelUser(Server.Req req) throws Exception {
        String phone = req.p("user_name").trim();
        if (USERS.remove(phone) == null) {
            Server.fail(req, "5010", "用户不存在");
            return;
        }
        for (Iterator<Map.Entry<String, String>> it = TOKENS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(phone)) {
                synchronized (CANCELLED) {
                    CANCELLED.add(e.getKey());
                }
                it.remove();
            }
        }
        CODES.keySet().removeIf(k -> k.startsWith(phone + "|"));
        Server.log("user " + phone + " cancelled");
        Server.ok(req, null);
    }
}
