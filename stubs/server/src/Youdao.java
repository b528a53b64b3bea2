// Local stand-in for Youdao's OCR-translation server (POST https://openapi.youdao.com/ocrtransapi), which the
// com.youdao stand-in SDK calls for ui/news/photo/Photo2Activity. Form: q (picture, Base64), from, to (Youdao
// codes), render, appKey. Recognises the picture with tesseract (lines with their boxes), translates each line
// with the translation stand-in, and answers the regions with a rendered picture (each region painted over by
// its translation). errorCode: 108 no appKey, 1001 not an image, 3001 no text, 3002 unsupported language.

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class Youdao {

    /** Youdao language code -> tesseract languages, translator code. */
    private static final Map<String, String[]> LANGS = new HashMap<>();

    static {
        String[][] l = {{"auto", "chi_sim+eng", "auto"}, {"zh-CHS", "chi_sim", "zh-Hans"}, {"zh-CHT", "chi_tra", "zh-Hant"},
                {"en", "eng", "en"}, {"ja", "jpn", "ja"}, {"ko", "kor", "ko"}, {"fr", "fra", "fr"}, {"es", "spa", "es"},
                {"ru", "rus", "ru"}, {"de", "deu", "de"}, {"pt", "por", "pt"}, {"it", "ita", "it"}, {"vi", "vie", "vi"},
                {"id", "ind", "id"}, {"ar", "ara", "ar"}, {"th", "tha", "th"}};
        for (String[] x : l) LANGS.put(x[0], new String[]{x[1], x[2]});
    }

    static void register() {
        Server.route(Server.hostIs("openapi.youdao.com"), "/ocrtransapi", Youdao::ocrTrans);
    }

    private static void ocrTrans(Server.Req req) throws Exception {
        String[] from = LANGS.get(req.p("from").isEmpty() ? "auto" : req.p("from"));
        String[] to = LANGS.get(req.p("to"));
        if (req.p("appKey").isEmpty()) {
            req.json(200, Server.map("errorCode", "108"));
            return;
        }
        if (from == null || to == null || "auto".equals(req.p("to"))) {
            req.json(200, Server.map("errorCode", "3002"));
            return;
        }
        BufferedImage image;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(req.p("q"));
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            image = null;
            bytes = null;
        }
        if (image == null) {
            req.json(200, Server.map("errorCode", "1001"));
            return;
        }
        File file = new File(Server.target, "ocr/yd-" + System.nanoTime());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        List<Map<String, Object>> regions;
        try {
            regions = lines(file, BaiduOcr.languages(from[0]));
        } finally {
            file.delete();
        }
        if (regions.isEmpty()) {
            req.json(200, Server.map("errorCode", "3001"));
            return;
        }
        String lanFrom = req.p("from");
        String fromCode = from[1];
        if ("auto".equals(fromCode)) {
            fromCode = MsTranslator.detect(String.valueOf(regions.get(0).get("context")));
            lanFrom = fromCode.startsWith("zh") ? "zh-CHS" : fromCode;
        }
        Graphics2D g = image.createGraphics();
        for (Map<String, Object> r : regions) {
            String tran = MsTranslator.translate((String) r.get("context"), fromCode, to[1]);
            r.put("tranContent", tran);
            String[] b = ((String) r.get("boundingBox")).split(",");
            int x = Integer.parseInt(b[0]), y = Integer.parseInt(b[1]), w = Integer.parseInt(b[2]), h = Integer.parseInt(b[3]);
            g.setColor(Color.WHITE);
            g.fillRect(x, y, w, h);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, h * 3 / 4)));
            g.drawString(tran, x, y + h * 4 / 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        Map<String, Object> answer = Server.map("errorCode", "0", "lanFrom", lanFrom, "lanTo", req.p("to"), "resRegions", regions);
        if ("1".equals(req.p("render"))) answer.put("render_image", Base64.getEncoder().encodeToString(out.toByteArray()));
        Server.log("Youdao OCR " + lanFrom + "->" + req.p("to") + ": " + regions.size() + " regions");
        req.json(200, answer);
    }

    /** The text lines tesseract finds, with their boxes "x,y,w,h". */
    private static List<Map<String, Object>> lines(File file, String langs) throws Exception {
        Process p = new ProcessBuilder("tesseract", file.getAbsolutePath(), "stdout", "-l", langs, "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] tsv = Server.readAll(p.getInputStream());
        p.waitFor(120, TimeUnit.SECONDS);
        Map<String, int[]> boxes = new LinkedHashMap<>();
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        for (String row : new String(tsv, StandardCharsets.UTF_8).split("\n")) {
            String[] c = row.split("\t");
            if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty()) continue; // level 5 = word
            String line = c[2] + "." + c[3] + "." + c[4];
            int x = Integer.parseInt(c[6]), y = Integer.parseInt(c[7]), w = Integer.parseInt(c[8]), h = Integer.parseInt(c[9]);
            int[] b = boxes.get(line);
            if (b == null) {
                boxes.put(line, new int[]{x, y, x + w, y + h});
                texts.put(line, new StringBuilder(c[11].trim()));
            } else {
                b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.max(b[2], x + w); b[3] = Math.max(b[3], y + h);
                StringBuilder t = texts.get(line);
                boolean cjk = t.length() > 0 && Character.UnicodeScript.of(t.charAt(t.length() - 1)) == Character.UnicodeScript.HAN;
                t.append(cjk ? "" : " ").append(c[11].trim());
            }
        }
        List<Map<String, Object>> regions = new ArrayList<>();
        for (Map.Entry<String, int[]> e : boxes.entrySet()) {
            int[] b = e.getValue();
            regions.add(Server.map("boundingBox", b[0] + "," + b[1] + "," + (b[2] - b[0]) + "," + (b[3] - b[1]),
                    "context", texts.get(e.getKey()).toString()));
        }
        return regions;
    }
}
