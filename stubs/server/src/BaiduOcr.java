// Local stand-in for Baidu AI OCR (https://aip.baidubce.com), as http/Text2Voice/GetToken calls it:
//   POST /oauth/2.0/token  grant_type=client_credentials, client_id, client_secret (must equal the app's
//        MELTAVIO_OCR_KEY / MELTAVIO_OCR_SECRET, defaults local-ocr-key / local-ocr-secret)
//        -> {"access_token":..,"expires_in":2592000,...}; a wrong client -> 401 {"error":"invalid_client",..}
//   POST /rest/2.0/ocr/v1/general_basic?access_token=..  image=<base64>[&language_type=CHN_ENG|ENG|...]
//        -> the picture is read by tesseract (Debian tesseract-ocr): {"log_id":..,"words_result_num":n,
//        "words_result":[{"words":line},...]}; a bad token -> {"error_code":110,"error_msg":"Access token
//        invalid or no longer valid"}.

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class BaiduOcr {

    static final long TOKEN_LIFETIME = 2592000;
    /**
     * Tokens live only in this map and are lost when the server stops, so a token the app saved
     * before a restart gets error 110 here, while a token from Baidu stays valid for its 30 days.
     */
    private static final Map<String, Long> TOKENS = new HashMap<>();   // token -> expiry (s)
    private static Set<String> installed;

    /** Baidu language_type -> tesseract languages wanted. */
    private static final Map<String, String> LANGS = new HashMap<>();

    static {
        LANGS.put("CHN_ENG", "chi_sim+eng");
        LANGS.put("ENG", "eng");
        LANGS.put("FRE", "fra");
        LANGS.put("GER", "deu");
        LANGS.put("SPA", "spa");
        LANGS.put("POR", "por");
        LANGS.put("ITA", "ita");
        LANGS.put("RUS", "rus");
        LANGS.put("JAP", "jpn");
        LANGS.put("KOR", "kor");
    }

    static void register() {
        Server.route(Server.hostIs("aip.baidubce.com"), "/oauth/2.0/token", BaiduOcr::token);
        Server.route(Server.hostIs("aip.baidubce.com"), "/rest/2.0/ocr/v1/general_basic", BaiduOcr::ocr);
    }

    private static void token(Server.Req req) throws Exception {
        if (!"client_credentials".equals(req.p("grant_type"))) {
            req.json(400, Server.map("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
            return;
        }
        if (!req.p("client_id").equals(Server.setting("MELTAVIO_OCR_KEY", "local-ocr-key"))) {
            req.json(401, Server.map("error", "invalid_client", "error_description", "unknown client id"));
            return;
        }
        if (!req.p("client_secret").equals(Server.setting("MELTAVIO_OCR_SECRET", "local-ocr-secret"))) {
            req.json(401, Server.map("error", "invalid_client", "error_description", "Client authentication failed"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String token = "24." + Payments.randomHex(16) + "." + TOKEN_LIFETIME + "." + now + ".282335-" + Payments.randomDigits(8);
        synchronized (TOKENS) {
            TOKENS.put(token, now + TOKEN_LIFETIME);
        }
        req.json(200, Server.map("refresh_token", "25." + Payments.randomHex(16), "expires_in", TOKEN_LIFETIME,
                "session_key", Payments.randomHex(16), "access_token", token,
                "scope", "public brain_all_scope brain_ocr_general_basic", "session_secret", Payments.randomHex(16)));
    }

    private static void ocr(Server.Req req) throws Exception {
        long logId = Long.parseLong(Payments.randomDigits(15));
        Long expiry;
        synchronized (TOKENS) {
            expiry = TOKENS.get(req.p("access_token"));
        }
        if (expiry == null || expiry < System.currentTimeMillis() / 1000) {
            req.json(200, Server.map("error_code", 110, "error_msg", "Access token invalid or no longer valid", "log_id", logId));
            return;
        }
        String image = req.p("image");
        if (image.isEmpty()) {
            req.json(200, Server.map("error_code", 216101, "error_msg", "not enough param", "log_id", logId));
            return;
        }
        String langType = req.p("language_type").isEmpty() ? "CHN_ENG" : req.p("language_type");
        String wanted = LANGS.get(langType);
        if (wanted == null) {
            req.json(200, Server.map("error_code", 216100, "error_msg", "invalid param", "log_id", logId));
            return;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            req.json(200, Server.map("error_code", 216201, "error_msg", "image format error", "log_id", logId));
            return;
        }
        if (bytes.length > 4 * 1024 * 1024) {
            req.json(200, Server.map("error_code", 216202, "error_msg", "image size error", "log_id", logId));
            return;
        }
        File dir = new File(Server.target, "ocr");
        dir.mkdirs();
        File file = new File(dir, "img-" + logId);
        Files.write(file.toPath(), bytes);
        List<String> lines;
        try {
            // Unlike Baidu, which reads every language_type it accepts, the result depends on the
            // tesseract data installed here: a missing language is dropped and, with none left,
            // the picture is read as English only. The installed list is read once per run, so a
            // newly installed language needs a server restart.
            lines = tesseract(file, languages(wanted));
        } finally {
            file.delete();
        }
        if (lines == null) {
            req.json(200, Server.map("error_code", 216201, "error_msg", "image format error", "log_id", logId));
            return;
        }
        List<Object> words = new ArrayList<>();
        for (String l : lines) words.add(Server.map("words", l));
        Server.log("OCR " + langType + ": " + lines.size() + " lines " + lines);
        req.json(200, Server.map("log_id", logId, "words_result_num", words.size(), "words_result", words));
    }

    /** The wanted tesseract languages that are installed (eng when none is). */
    static synchronized String languages(String wanted) {
        if (installed == null) {
            installed = new HashSet<>();
            try {
                Process p = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
                for (String l : new String(Server.readAll(p.getInputStream()), StandardCharsets.UTF_8).split("\n")) {
                    installed.add(l.trim());
                }
                p.waitFor(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                Server.log("tesseract --list-langs failed: " + e);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String l : wanted.split("\\+")) {
            if (installed.contains(l)) {
                if (sb.length() > 0) sb.append('+');
                sb.append(l);
            }
        }
        return sb.length() == 0 ? "eng" : sb.toString();
    }

    /** Lines read from the picture, null when tesseract cannot read it as an image. */
    private static List<String> tesseract(File file, String langs) throws Exception {
        Process p = new ProcessBuilder("tesseract", file.getAbsolutePath(), "stdout", "-l", langs)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = Server.readAll(p.getInputStream());
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            return null;
        }
        if (p.exitValue() != 0) return null;
        List<String> lines = new ArrayList<>();
        for (String l : new String(out, StandardCharsets.UTF_8).split("\n")) {
            // tesseract puts spaces between Chinese characters; Baidu does not
            String t = l.trim().replaceAll("(?<=[\\u3000-\\u9fff\\uff00-\\uffef]) +(?=[\\u3000-\\u9fff\\uff00-\\uffef])", "");
            if (!t.isEmpty()) lines.add(t);
        }
        return lines;
    }
}
