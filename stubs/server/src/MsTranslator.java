// Local stand-in for Microsoft Translator v3 (https://api.cognitive.microsofttranslator.com/translate).
// Request as text2text/PutTranslates sends it: POST /translate?api-version=3.0&to=<lang>[&from=<lang>],
// header Ocp-Apim-Subscription-Key = the app's key setting (MELTAVIO_KEY1, default local-translate-key),
// body [{"Text":"..."}]. Answer as the service does and Text2TextService parses it:
// [{"detectedLanguage":{"language":"en","score":1.0},"translations":[{"text":"...","to":"zh-Hans"}]}].
// The translation is computed here: a small built-in en<->zh word list (whole phrase first, then word by
// word, longest match for Chinese); any other pair gets the English or Chinese rendering tagged "[to] ".

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MsTranslator {

    private static final Map<String, String> EN_ZH = new LinkedHashMap<>();
    private static final Map<String, String> ZH_EN = new LinkedHashMap<>();
    private static final Map<Character, Character> HANS_HANT = new LinkedHashMap<>();

    private static void w(String en, String zh) {
        EN_ZH.put(en, zh);
        if (!zh.isEmpty()) ZH_EN.putIfAbsent(zh, en);
    }

    static {
        // phrases first so their Chinese side wins in ZH_EN
        w("hello", "你好"); w("hi", "嗨"); w("good morning", "早上好"); w("good night", "晚安");
        w("good afternoon", "下午好"); w("good evening", "晚上好");
        w("thank you", "谢谢"); w("thanks", "谢谢"); w("goodbye", "再见"); w("bye", "再见");
        w("how are you", "你好吗"); w("i am fine", "我很好"); w("i love you", "我爱你");
        w("what is your name", "你叫什么名字"); w("my name is", "我的名字是"); w("nice to meet you", "很高兴认识你");
        w("excuse me", "打扰一下"); w("sorry", "对不起"); w("you are welcome", "不客气"); w("welcome", "欢迎");
        w("how much", "多少钱"); w("where is", "在哪里"); w("i don't know", "我不知道"); w("of course", "当然");
        w("i", "我"); w("you", "你"); w("he", "他"); w("she", "她"); w("it", "它"); w("we", "我们");
        w("they", "他们"); w("me", "我"); w("my", "我的"); w("your", "你的"); w("our", "我们的");
        w("is", "是"); w("am", "是"); w("are", "是"); w("be", "是"); w("not", "不"); w("no", "不"); w("yes", "是的");
        w("good", "好"); w("bad", "坏"); w("very", "很"); w("love", "爱"); w("like", "喜欢"); w("want", "想要");
        w("have", "有"); w("go", "去"); w("come", "来"); w("eat", "吃"); w("drink", "喝"); w("see", "看见");
        w("speak", "说"); w("read", "读"); w("write", "写"); w("learn", "学习"); w("know", "知道"); w("help", "帮助");
        w("translate", "翻译"); w("translation", "翻译"); w("language", "语言"); w("english", "英语"); w("chinese", "中文");
        w("world", "世界"); w("friend", "朋友"); w("family", "家庭"); w("home", "家"); w("school", "学校");
        w("book", "书"); w("water", "水"); w("food", "食物"); w("rice", "米饭"); w("tea", "茶"); w("coffee", "咖啡");
        w("apple", "苹果"); w("cat", "猫"); w("dog", "狗"); w("man", "男人"); w("woman", "女人"); w("child", "孩子");
        w("people", "人们"); w("person", "人"); w("day", "天"); w("today", "今天"); w("tomorrow", "明天");
        w("yesterday", "昨天"); w("time", "时间"); w("year", "年"); w("morning", "早上"); w("night", "夜晚");
        w("big", "大"); w("small", "小"); w("new", "新"); w("old", "旧"); w("hot", "热"); w("cold", "冷");
        w("happy", "快乐"); w("beautiful", "美丽"); w("city", "城市"); w("country", "国家"); w("china", "中国");
        w("phone", "电话"); w("computer", "电脑"); w("money", "钱"); w("work", "工作"); w("weather", "天气");
        w("the", ""); w("a", "一个"); w("an", "一个"); w("and", "和"); w("or", "或"); w("in", "在"); w("to", "到");
        w("of", "的"); w("this", "这个"); w("that", "那个"); w("what", "什么"); w("where", "哪里"); w("who", "谁");
        w("why", "为什么"); w("how", "怎么"); w("one", "一"); w("two", "二"); w("three", "三");
        String[] pairs = {"这這", "个個", "们們", "说說", "对對", "时時", "国國", "语語", "译譯", "书書", "学學", "见見",
                "欢歡", "吗嗎", "么麼", "谢謝", "爱愛", "电電", "脑腦", "话話", "钱錢", "猫貓", "乐樂", "丽麗",
                "饭飯", "鱼魚", "气氣", "来來", "还還", "会會", "后後", "里裡", "读讀", "写寫", "识識", "认認",
                "兴興", "问問", "题題", "头頭", "门門", "车車", "东東", "长長", "儿兒", "业業", "帮幫", "为為",
                "哪哪", "亲親", "马馬", "鸟鳥", "报報", "边邊", "间間", "开開", "关關", "们們", "岁歲", "这這"};
        for (String p : pairs) HANS_HANT.put(p.charAt(0), p.charAt(1));
    }

    static String key() {
        return Server.setting("MELTAVIO_KEY1", "local-translate-key");
    }

    static void register() {
        Server.route(Server.hostIs("api.cognitive.microsofttranslator.com"), "/translate", MsTranslator::translate);
        // The list here has three languages under the translation scope only. The public endpoint
        // lists many more and also answers the transliteration and dictionary scopes when they are
        // asked for.
        Server.route(Server.hostIs("api.cognitive.microsofttranslator.com"), "/languages", req ->
                req.json(200, Server.map("translation", Server.map(
                        "en", Server.map("name", "English", "nativeName", "English", "dir", "ltr"),
                        "zh-Hans", Server.map("name", "Chinese Simplified", "nativeName", "中文 (简体)", "dir", "ltr"),
                        "zh-Hant", Server.map("name", "Chinese Traditional", "nativeName", "繁體中文 (繁體)", "dir", "ltr")))));
    }

    private static void error(Server.Req req, int http, int code, String message) throws Exception {
        req.json(http, Server.map("error", Server.map("code", code, "message", message)));
    }

    private static void translate(Server.Req req) throws Exception {
        if (!"POST".equals(req.method)) {
            error(req, 405, 405000, "The request method is not supported for the requested resource.");
            return;
        }
        // Only the Ocp-Apim-Subscription-Key header is accepted here. The public Translator
        // service also takes an Authorization bearer token, and this stub reads no region header.
        String k = req.header("Ocp-Apim-Subscription-Key");
        if (k == null || !k.equals(key())) {
            error(req, 401, 401000, "The request is not authorized because credentials are missing or invalid.");
            return;
        }
        if (!"3.0".equals(req.p("api-version"))) {
            error(req, 400, 400021, "The API version parameter is missing or invalid.");
            return;
        }
        List<String> targets = new ArrayList<>();
        String query = req.ex.getRequestURI().getRawQuery();
        // Only the to parameters are read. In this stub, textType, category and the other query
        // options of the public API are ignored, so HTML input is translated as plain text.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("to=") && pair.length() > 3) {
                targets.add(java.net.URLDecoder.decode(pair.substring(3), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        // Any non-empty to value passes here. The public service answers 400036 for a language
        // code it does not support, while in this stub an unknown code falls through to the tagged
        // output of translate.
        if (targets.isEmpty()) {
            error(req, 400, 400036, "The target language is not valid.");
            return;
        }
        Object body;
        try {
            body = Json.parse(req.bodyText());
        } catch (IllegalArgumentException e) {
            error(req, 400, 400074, "The body of the request is not valid JSON.");
            return;
        }
        if (!(body instanceof List) || ((List<?>) body).isEmpty()) {
            error(req, 400, 400074, "The body of the request is not valid JSON.");
            return;
        }
        String from = req.p("from");
        List<Object> out = new ArrayList<>();
        // No limit on element count or text length is enforced here. The public service refuses an
        // array of more than 1000 elements or more than 50,000 characters in total.
        for (Object el : (List<?>) body) {
            Object text = el instanceof Map ? ((Map<?, ?>) el).get("Text") : null;
            if (!(text instanceof String)) {
                error(req, 400, 400000, "One of the request inputs is not valid.");
                return;
            }
            String source = from.isEmpty() ? detect((String) text) : from;
            List<Object> translations = new ArrayList<>();
            for (String to : targets) {
                translations.add(Server.map("text", translate((String) text, source, to), "to", to));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            // The score is fixed at 1.0 in this stub, whereas the public service reports a
            // confidence between 0 and 1.
            if (from.isEmpty()) item.put("detectedLanguage", Server.map("language", source, "score", 1.0));
            item.put("translations", translations);
            out.add(item);
        }
        req.json(200, out);
    }

    /**
     * Only ja, ko, zh-Hans, ru and en can come out of this character count, so any other
     * Latin-script language is reported as en. The public service tells many more languages apart.
     */
    static String detect(String text) {
        int han = 0, kana = 0, hangul = 0, cyr = 0, latin = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x3040 && c <= 0x30ff) kana++;
            else if (c >= 0x4e00 && c <= 0x9fff) han++;
            else if (c >= 0xac00 && c <= 0xd7af) hangul++;
            else if (c >= 0x0400 && c <= 0x04ff) cyr++;
            else if (Character.isLetter(c)) latin++;
        }
        if (kana > 0) return "ja";
        if (hangul > 0) return "ko";
        if (han > 0) return "zh-Hans";
        if (cyr > latin) return "ru";
        return "en";
    }

    private static String base(String lang) {
        String l = lang.toLowerCase();
        if (l.startsWith("zh")) return "zh";
        int dash = l.indexOf('-');
        return dash > 0 ? l.substring(0, dash) : l;
    }

    /** The translation of text from one language to another. */
    static String translate(String text, String from, String to) {
        String f = base(from), t = base(to);
        if (f.equals(t)) {
            if ("zh".equals(t) && to.equalsIgnoreCase("zh-Hant")) return toHant(text);
            return text;
        }
        if ("en".equals(f) && "zh".equals(t)) {
            String zh = enToZh(text);
            return to.equalsIgnoreCase("zh-Hant") ? toHant(zh) : zh;
        }
        if ("zh".equals(f) && "en".equals(t)) return zhToEn(text);
        // Any other pair: the English (or, for a Chinese target, Chinese) rendering tagged with the target.
        String mid = "zh".equals(f) ? zhToEn(text) : "en".equals(f) ? text : text;
        if ("zh".equals(t)) mid = enToZh(mid);
        return "[" + to + "] " + mid;
    }

    private static String toHant(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(HANS_HANT.getOrDefault(c, c));
        return sb.toString();
    }

    private static final String EN_PUNCT = ".,?!;:";
    private static final String ZH_PUNCT = "。，？！；：";

    private static String enToZh(String text) {
        String trimmed = text.trim();
        String core = trimmed.replaceAll("[.,?!;:]+$", "");
        String ending = trimmed.substring(core.length());
        String whole = EN_ZH.get(core.toLowerCase());
        if (whole != null) return whole + punct(ending, true);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        boolean lastLatin = false;
        String lower = text.toLowerCase();
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                // longest phrase of the list starting here (up to 4 words), else one word
                int end = i;
                while (end < text.length() && (Character.isLetter(text.charAt(end)) || text.charAt(end) == '\'')) end++;
                String hit = null;
                int hitEnd = end;
                int scan = end;
                for (int words = 2; words <= 4; words++) {
                    if (scan >= text.length() || text.charAt(scan) != ' ') break;
                    int next = scan + 1;
                    while (next < text.length() && (Character.isLetter(text.charAt(next)) || text.charAt(next) == '\'')) next++;
                    if (next == scan + 1) break;
                    String phrase = lower.substring(i, next);
                    if (EN_ZH.containsKey(phrase)) {
                        hit = EN_ZH.get(phrase);
                        hitEnd = next;
                    }
                    scan = next;
                }
                if (hit == null) {
                    hit = EN_ZH.get(lower.substring(i, end));
                    hitEnd = end;
                }
                if (hit != null) {
                    sb.append(hit);
                    lastLatin = false;
                } else {
                    if (lastLatin) sb.append(' ');
                    sb.append(text, i, end);
                    lastLatin = true;
                }
                i = hitEnd;
            } else if (c == ' ') {
                i++;
            } else {
                int p = EN_PUNCT.indexOf(c);
                sb.append(p >= 0 ? ZH_PUNCT.charAt(p) : c);
                lastLatin = false;
                i++;
            }
        }
        return sb.toString();
    }

    private static String punct(String s, boolean toZh) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            int p = (toZh ? EN_PUNCT : ZH_PUNCT).indexOf(c);
            sb.append(p >= 0 ? (toZh ? ZH_PUNCT : EN_PUNCT).charAt(p) : c);
        }
        return sb.toString();
    }

    private static String zhToEn(String text) {
        String trimmed = text.trim();
        String core = trimmed.replaceAll("[。，？！；：.,?!;:]+$", "");
        String ending = trimmed.substring(core.length());
        String whole = ZH_EN.get(core);
        if (whole != null) return capitalize(whole) + punct(ending, false);
        int longest = 0;
        for (String k : ZH_EN.keySet()) longest = Math.max(longest, k.length());
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int p = ZH_PUNCT.indexOf(c);
            if (p >= 0) {
                sb.append(EN_PUNCT.charAt(p));
                i++;
                continue;
            }
            String hit = null;
            int len = 0;
            for (int n = Math.min(longest, text.length() - i); n >= 1; n--) {
                String v = ZH_EN.get(text.substring(i, i + n));
                if (v != null && !text.substring(i, i + n).isEmpty()) {
                    hit = v;
                    len = n;
                    break;
                }
            }
            if (hit != null) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
                sb.append(hit);
                i += len;
            } else {
                if (c == ' ') {
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
                } else {
                    if (sb.length() > 0 && Character.isLetter(sb.charAt(sb.length() - 1)) && c >= 0x4e00 && sb.charAt(sb.length() - 1) < 0x4e00) sb.append(' ');
                    sb.append(c);
                }
                i++;
            }
        }
        return capitalize(sb.toString().replaceAll(" +([.,?!;:])", "$1").trim());
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) return s;
        String out = Character.toUpperCase(s.charAt(0)) + s.substring(1);
        return out.replaceAll("\\bi\\b", "I");
    }
}
