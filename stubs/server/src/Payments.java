// Local stand-in for the payment side of the app backend and the document-pay backend: the orders the
// app makes through Alipay / WeChat Pay (MyUrl 09/10 and alifanyi/pay/StartCardPay). No payment
// provider exists here, so every order stays unpaid until a tester marks it paid:
//   POST /admin/pay?order=<out_trade_no>   (any host, any port)  -> the order is paid; a VIP order
//        makes its user VIP until now + the tariff's duration, a page order adds its pages.
//   GET  /admin/orders                     -> every order with its state.

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Payments {

    public static final class Order {
        public final String id;
        public final String kind;      // "vip" or "doc"
        public final String payType;   // "ali" or "wx"
        public final String owner;     // phone of the VIP buyer, "" for page orders
        public final String pid;
        public final double money;
        public final long seconds;     // VIP duration
        public final int pages;        // pages bought
        public final String title;
        public final long created = System.currentTimeMillis() / 1000;
        public volatile long paidAt;   // 0 while unpaid

        Order(String id, String kind, String payType, String owner, String pid, double money, long seconds, int pages, String title) {
            this.id = id;
            this.kind = kind;
            this.payType = payType;
            this.owner = owner;
            this.pid = pid;
            this.money = money;
            this.seconds = seconds;
            this.pages = pages;
            this.title = title;
        }

        public boolean paid() {
            return paidAt != 0;
        }

        Map<String, Object> toMap() {
            return Server.map("out_trade_no", id, "kind", kind, "pay_type", payType, "owner", owner, "pid", pid,
                    "money", money, "seconds", seconds, "pages", pages, "title", title, "created", created,
                    "paid", paid(), "paid_at", paidAt);
        }
    }

    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Key the stand-in signs its order strings with (the real ones are RSA / MD5 with merchant keys). */
    private static final byte[] SIGN_KEY = randomBytes(32);
    public static final String ALIPAY_APP_ID = "2021000000000000";
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String WX_PARTNER_ID = "1900000000";

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(bytes)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static synchronized Order create(String kind, String payType, String owner, String pid, double money,
                                            long seconds, int pages, String title) {
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomDigits(6);
        Order o = new Order(id, kind, payType, owner, pid, money, seconds, pages, title);
        ORDERS.put(id, o);
        Server.log("order " + id + " made: " + o.toMap());
        return o;
    }

    public static synchronized Order get(String id) {
        return ORDERS.get(id);
    }

    public static synchronized List<Order> all() {
        return new ArrayList<>(ORDERS.values());
    }

    /** Marks the order paid once and applies what it bought (outside this class's lock). */
    public static boolean markPaid(String id) {
        Order o;
        synchronized (Payments.class) {
            o = ORDERS.get(id);
            if (o == null) return false;
            if (o.paid()) return true;
            o.paidAt = System.currentTimeMillis() / 1000;
        }
        if ("vip".equals(o.kind)) {
            AppBackend.extendVip(o.owner, o.seconds);
        } else {
            DocTranslate.addPages(o);
        }
        Server.log("order " + id + " paid");
        return true;
    }

    /** Alipay app-pay order string, as the Alipay SDK's payV2 takes it. */
    public static String alipayOrderInfo(Order o, String subject) {
        TreeMap<String, String> p = new TreeMap<>();
        p.put("app_id", ALIPAY_APP_ID);
        p.put("method", "alipay.trade.app.pay");
        p.put("charset", "utf-8");
        p.put("sign_type", "HMAC-SHA256");
        p.put("version", "1.0");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.created * 1000)));
        p.put("biz_content", Json.write(Server.map("out_trade_no", o.id, "total_amount", String.format("%.2f", o.money),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY")));
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) { plain.append('&'); encoded.append('&'); }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        String sign = Base64.getEncoder().encodeToString(hmac(plain.toString()));
        return encoded + "&sign=" + java.net.URLEncoder.encode(sign, StandardCharsets.UTF_8);
    }

    /** WeChat Pay app request fields (names after the app's WxPayBean getters, plus WeChat's own "package"). */
    public static Map<String, Object> wxPayFields(Order o) {
        // The prepay id is made up locally, whereas in WeChat Pay it is returned by the unified
        // order API.
        String prepayId = "wx" + o.id + randomHex(4);
        String nonce = randomHex(16);
        String timeStamp = String.valueOf(o.created);
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", WX_APP_ID);
        p.put("partnerid", WX_PARTNER_ID);
        p.put("prepayid", prepayId);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", nonce);
        p.put("timestamp", timeStamp);
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) plain.append('&');
            plain.append(e.getKey()).append('=').append(e.getValue());
        }
        String sign = md5Hex(plain + "&key=" + Base64.getEncoder().encodeToString(SIGN_KEY)).toUpperCase();
        return Server.map("appId", WX_APP_ID, "partnerId", WX_PARTNER_ID, "prepayId", prepayId,
                "packages", "Sign=WXPay", "package", "Sign=WXPay", "nonceStr", nonce, "timeStamp", timeStamp,
                "sign", sign, "out_trade_no", o.id);
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        Server.route(Server.ANY_HOST, "/admin/pay", req -> {
            String id = req.p("order").isEmpty() ? req.p("out_trade_no") : req.p("order");
            if (!markPaid(id)) {
                req.json(404, Server.map("error", "no such order", "order", id));
                return;
            }
            req.json(200, get(id).toMap());
        });
        Server.route(Server.ANY_HOST, "/admin/orders", req -> {
            List<Object> list = new ArrayList<>();
            for (Order o : all()) list.add(o.toMap());
            req.json(200, list);
        });
    }
}
