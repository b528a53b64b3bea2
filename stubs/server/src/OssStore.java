// Local stand-in for Aliyun OSS (object storage) and the STS service that hands out temporary keys, as
// the document upload in ui/news/TranslateFragment uses them through the Aliyun OSS Android SDK:
//   GET  <stsServer>  (https://<backend host>:5000/alioss/sts, named by alioss/get_data)
//        -> {"StatusCode":200,"AccessKeyId":"STS.…","AccessKeySecret":…,"SecurityToken":…,"Expiration":…}
//   PUT  https://oss.translator.example/<key>   (CNAME style, as the SDK uses for a non-Aliyun endpoint)
//        or https://<bucket>.oss.translator.example/<key>, or path style /<bucket>/<key>;
//        header Authorization "OSS <AccessKeyId>:<signature>" (V1 HMAC-SHA1, checked) and
//        x-oss-security-token; answers ETag, x-oss-hash-crc64ecma (for the SDK's CRC64 check).
//   GET / HEAD the same address: the object (the bucket is public-read, so the translator can fetch it).
// Objects are kept in memory while the server runs.

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OssStore {

    public static final String HOST = "oss.translator.example";
    public static final String BUCKET = Server.setting("OSS_BUCKET", "meltavio-docs");
    static final long STS_LIFETIME = 3600;

    public static final class Obj {
        public final byte[] data;
        public final String contentType;
        public final String etag;
        public final long time = System.currentTimeMillis();

        Obj(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.etag = Payments.md5Hex(data).toUpperCase();
        }
    }

    private static final class Cred {
        final String secret, token;
        final long expiry;

        Cred(String secret, String token, long expiry) {
            this.secret = secret;
            this.token = token;
            this.expiry = expiry;
        }
    }

    private static final Map<String, Obj> OBJECTS = new HashMap<>();
    private static final Map<String, Cred> CREDS = new HashMap<>();

    static boolean isOssHost(String h) {
        return h.equals(HOST) || h.equals(BUCKET + "." + HOST);
    }

    static void register() {
        Server.routePrefix(OssStore::isOssHost, "/", OssStore::object);
    }

    /** STS: a temporary key valid for one hour. */
    static Map<String, Object> issueCredentials() {
        long expiry = System.currentTimeMillis() / 1000 + STS_LIFETIME;
        String id = "STS." + Payments.randomHex(12);
        String secret = Base64.getEncoder().encodeToString(Payments.randomBytes(24));
        String token = Base64.getEncoder().encodeToString(Payments.randomBytes(48));
        synchronized (CREDS) {
            CREDS.put(id, new Cred(secret, token, expiry));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Server.map("StatusCode", 200, "AccessKeyId", id, "AccessKeySecret", secret, "SecurityToken", token,
                "Expiration", iso.format(new Date(expiry * 1000)));
    }

    /** The object a URL names (https://<oss host>[:port]/<key>), null if none. */
    public static Obj byUrl(String url) {
        try {
            java.net.URI u = new java.net.URI(url);
            if (u.getHost() == null || !isOssHost(u.getHost().toLowerCase())) return null;
            return get(keyOf(u.getHost().toLowerCase(), u.getPath()));
        } catch (Exception e) {
            return null;
        }
    }

    public static Obj get(String key) {
        synchronized (OBJECTS) {
            return OBJECTS.get(key);
        }
    }

    static String keyOf(String host, String path) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        if (host.equals(HOST) && key.startsWith(BUCKET + "/")) key = key.substring(BUCKET.length() + 1);
        return key;
    }

    private static void error(Server.Req req, int http, String code, String message) throws Exception {
        String id = Payments.randomHex(12).toUpperCase();
        req.ex.getResponseHeaders().set("x-oss-request-id", id);
        req.text(http, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code
                + "</Code>\n  <Message>" + message + "</Message>\n  <RequestId>" + id + "</RequestId>\n  <HostId>"
                + req.host + "</HostId>\n</Error>\n");
    }

    private static void object(Server.Req req) throws Exception {
        String key = keyOf(req.host, req.path);
        req.ex.getResponseHeaders().set("x-oss-request-id", Payments.randomHex(12).toUpperCase());
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            // GET here always returns the whole object and never reads a Range header, which the
            // public OSS service honours with a 206 partial response.
            Obj o = get(key);
            if (o == null) {
                error(req, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            req.ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
            req.ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(o.data)));
            if ("HEAD".equals(req.method)) req.ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
            req.send(200, o.contentType, o.data);
            return;
        }
        // Only GET, HEAD and PUT are served here. DELETE, POST uploads, multipart and append
        // requests, which the public service supports, all get 405 in this stub.
        if (!"PUT".equals(req.method)) {
            error(req, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            return;
        }
        if (key.isEmpty()) {
            error(req, 400, "InvalidObjectName", "The specified object is not valid.");
            return;
        }
        // The Date header is signed but never compared with the clock, so this stub never refuses
        // a request as RequestTimeTooSkewed the way OSS does. Query sub-resources are never added
        // to the signed resource.
        String denied = checkSignature(req, key);
        if (denied != null) return;
        String md5 = req.header("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(req.body)))) {
            error(req, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
            return;
        }
        String type = req.header("Content-Type");
        // Only the body and Content-Type are kept. The x-oss-meta-* headers and other object
        // settings, which the public service stores and returns, are dropped here.
        Obj o = new Obj(req.body, type == null ? "application/octet-stream" : type);
        synchronized (OBJECTS) {
            OBJECTS.put(key, o);
        }
        Server.log("OSS stored " + BUCKET + "/" + key + " (" + req.body.length + " bytes)");
        req.ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        req.ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(req.body)));
        req.ex.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(req.body)));
        req.send(200, null, new byte[0]);
    }

    /** OSS V1 header signature with an STS key; answers the error itself and returns non-null when refused. */
    private static String checkSignature(Server.Req req, String key) throws Exception {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            error(req, 403, "AccessDenied", "You have no right to access this object because of bucket acl.");
            return "denied";
        }
        String id = auth.substring(4, auth.lastIndexOf(':')).trim();
        String sig = auth.substring(auth.lastIndexOf(':') + 1).trim();
        Cred c;
        synchronized (CREDS) {
            c = CREDS.get(id);
        }
        if (c == null) {
            error(req, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
            return "denied";
        }
        if (c.expiry < System.currentTimeMillis() / 1000) {
            error(req, 403, "SecurityTokenExpired", "The security token you provided has expired.");
            return "denied";
        }
        if (!c.token.equals(req.header("x-oss-security-token"))) {
            error(req, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
            return "denied";
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : req.ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) ossHeaders.put(name, String.join(",", h.getValue()).trim());
        }
        StringBuilder toSign = new StringBuilder();
        toSign.append(req.method).append('\n')
                .append(nz(req.header("Content-MD5"))).append('\n')
                .append(nz(req.header("Content-Type"))).append('\n')
                .append(nz(req.header("Date"))).append('\n');
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        toSign.append('/').append(BUCKET).append('/').append(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(c.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(sig)) {
            Server.log("OSS signature mismatch; string to sign was:\n" + toSign);
            error(req, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
            return "denied";
        }
        return null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, init and xorout all ones). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }
}
