/*
 * Supplies the translator's language data as fixed, hard-coded tables: a full list of LanguageBean
 * entries, a short list for image-to-text, a two-entry default pair, and a code lookup that
 * returns strings such as "ENG". The full list is built by initLanguage and kept in the static
 * LanguageList once init() has run. getLanguage(true) and getLanguage(String) both read that
 * cache, so init() must be called before either of them. Every other method builds a new list or
 * string on each call and does not touch the shared field.
 */
package com.meltavio.translator.data;

import com.meltavio.translator.R;
import com.meltavio.translator.bean.LanguageBean;
import com.meltavio.translator.greendao.table.FromToLanguagesTable;

import java.util.ArrayList;
import java.util.List;

public class GetLanguage {
    /**
     * Shared cache of the full language list. It stays null until init() runs, and each later
     * init() call swaps in a newly built list.
     */
    private static List<LanguageBean> LanguageList;
    public static void init(){
        LanguageList= initLanguage(false);
    }
    //返回默认的语言列表
    public static List<FromToLanguagesTable> getDefaultLanguage(){
        List<FromToLanguagesTable> list=new ArrayList<>();
        list.add(new FromToLanguagesTable("zh-Hans"));
        list.add(new FromToLanguagesTable("en"));
        return list;
    }

    //如果是true 那么返回缓存的列表 否则重新生成
    public static List<LanguageBean> getLanguage(boolean isadd) {
        // With true, the caller gets the cached instance itself, so any change it makes is seen by
        // every later reader, and it gets null if init() has not run yet.
        if (isadd){//从内存中获取
            return LanguageList;
        }else {
            // With false, a new list is built on each call, so callers get an independent copy at
            // the cost of rebuilding roughly sixty entries.
            return initLanguage(false);
        }
    }


    /**
     * 获取百度图片转文字支持的语言列表
     */
    public static List<LanguageBean> getLanguageBaiDuImgToText() {
        List<LanguageBean> list = new ArrayList<>();
        list.add(new LanguageBean(R.drawable.language_zh, "zh-CN", "zh-Hans", "简体中文", "Chinese Simplified", "简体中文", "ltr"));
        list.add(new LanguageBean(R.drawable.language_zh, "zh-TW", "zh-Hant", "繁体中文", "Chinese Traditional", "繁體中文", "ltr"));

        list.add(new LanguageBean(R.drawable.language_en, "en-US", "en", "英语", "English", "English", "ltr"));
        list.add(new LanguageBean(R.drawable.language_fr, "fr-FR", "fr", "法语", "French", "Français", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ru, "ru-RU", "ru", "俄语", "Russian", "Русский", "ltr"));
        list.add(new LanguageBean(R.drawable.language_es, "es-ES", "es", "西班牙语", "Spanish", "Español", "ltr"));
        list.add(new LanguageBean(R.drawable.language_pt, "pt-BR", "pt", "葡萄牙语", "Portuguese", "Português", "ltr"));

        list.add(new LanguageBean(R.drawable.language_de, "de-DE", "de", "德语", "German", "Deutsch", "ltr"));
        list.add(new LanguageBean(R.drawable.language_it, "it-IT", "it", "意大利语", "Italian", "Italiano", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ja, "ja-JP", "ja", "日语", "Japanese", "日本語", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ko, "ko-KR", "ko", "韩语", "Korean", "한국어", "ltr"));
        return list;
    }

    /**
     * A Java string switch throws NullPointerException for a null argument, so callers must pass a
     * non-null code.
     */
    public static String getLanguageBaiDu(String from) {
        String s;
        switch (from) {
            // Both Chinese variants fall through to the same value, so "zh-Hant" also returns
            // "CHN_ENG".
            case "zh-Hans":
            case "zh-Hant":
                s = "CHN_ENG";
                break;
            case "en":
                s = "ENG";
                break;
            case "pt":
                s = "POR";
                break;
            case "es":
                s = "SPA";
                break;
            case "fr":
                s = "FRE";
                break;
            case "ru":
                s = "RUS";
                break;
            case "de":
                s = "GER";
                break;
            case "it":
                s = "ITA";
                break;
            case "ja":
                s = "JAP";
                break;
            case "ko":
                s = "KOR";
                break;
            // Any code not listed above gives an empty string rather than an exception. For
            // example "vi" returns "", while "ja" returns "JAP".
            default:
                s = "";
                break;
        }
        return s;
    }

    //根据语言拿到对应的数据信息
    public static LanguageBean getLanguage(String languages){
        // Null or empty input skips the scan and goes straight to the English fallback. When the
        // input is non-empty, LanguageList must already be filled by init(), or the size() call
        // throws.
        if (languages!=null&&(languages.length()>0)) {
            for (int i = 0; i < LanguageList.size(); i++) {
                if (LanguageList.get(i).getLanguages().equals(languages)){
                    return LanguageList.get(i);
                }
            }
        }
        // The fallback is a new English bean on each miss, not the cached English entry, so an
        // identity comparison with the list element fails even though the values match.
        return  new LanguageBean(R.drawable.language_en, "en-US", "en", "英语", "English", "English", "ltr");
    }



    /**
     * 语言列表
     * */
    private static List<LanguageBean> initLanguage(boolean isAddAll) {
        List<LanguageBean> list = new ArrayList<>();
        if (isAddAll) {
            list.add(new LanguageBean(R.drawable.language_all,"all", "all", "自动检测", "Automatic detection", "Automatic detection", "ltr"));
        }
        // Some entries pass six arguments and others seven, so they go through different
        // LanguageBean constructors.
        list.add(new LanguageBean(R.drawable.language_af,"af", "南非荷兰语", "Afrikaans", "Afrikaans", "ltr"));
        // The last argument carries the text direction; "rtl" is used here and for fa, he and ur,
        // and every other entry uses "ltr".
        list.add(new LanguageBean(R.drawable.language_ar, "ar-EG", "ar", "阿拉伯语", "Arabic", "العربية", "rtl"));
        list.add(new LanguageBean(R.drawable.language_bg,"bg-BG", "bg", "保加利亚语", "Bulgarian", "Български", "ltr"));
        list.add(new LanguageBean(R.drawable.language_bn,"bn", "孟加拉语", "Bangla", "বাংলা", "ltr"));
        list.add(new LanguageBean(R.drawable.language_bs,"bs", "波斯尼亚语(拉丁语系)", "Bosnian", "bosanski (latinica)", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ca, "ca-ES","ca", "加泰隆语", "Catalan", "Català", "ltr"));
        list.add(new LanguageBean(R.drawable.language_cs, "cs-CZ", "cs", "捷克语", "Czech", "Čeština", "ltr"));
        list.add(new LanguageBean(R.drawable.language_cy, "cy", "威尔士语", "Welsh", "Welsh", "ltr"));
        list.add(new LanguageBean(R.drawable.language_da,"da-DK","da", "丹麦语", "Danish", "Dansk", "ltr"));
        list.add(new LanguageBean(R.drawable.language_de, "de-DE", "de", "德语", "German", "Deutsch", "ltr"));
        list.add(new LanguageBean(R.drawable.language_el,"el-GR", "el", "希腊语", "Greek", "Ελληνικά", "ltr"));


        list.add(new LanguageBean(R.drawable.language_en, "en-US","en", "英语", "English", "English", "ltr"));
        list.add(new LanguageBean(R.drawable.language_es, "es-ES", "es", "西班牙语", "Spanish", "Español", "ltr"));
        list.add(new LanguageBean(R.drawable.language_et, "et", "爱沙尼亚语", "Estonian", "Eesti", "ltr"));
        list.add(new LanguageBean(R.drawable.language_fa, "fa", "波斯语", "Persian", "Persian", "rtl"));
        list.add(new LanguageBean(R.drawable.language_fi, "fi-FI", "fi", "芬兰语", "Finnish", "Suomi", "ltr"));
        list.add(new LanguageBean(R.drawable.language_fil, "fil", "菲律宾语", "Filipino", "Filipino", "ltr"));
        list.add(new LanguageBean(R.drawable.language_fj, "fj", "斐济语", "Fijian", "Fijian", "ltr"));
        list.add(new LanguageBean(R.drawable.language_fr, "fr-FR", "fr", "法语", "French", "Français", "ltr"));

        list.add(new LanguageBean(R.drawable.language_he, "he-IL", "he", "希伯来语", "Hebrew", "עברית", "rtl"));
        list.add(new LanguageBean(R.drawable.language_hi, "hi-IN", "hi", "印地语", "Hindi", "हिंदी", "ltr"));
        list.add(new LanguageBean(R.drawable.language_hr, "hr-HR", "hr", "克罗地亚语", "Croatian", "Hrvatski", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ht,"ht", "海地克里奥尔语", "Haitian Creole", "Haitian Creole", "ltr"));
        list.add(new LanguageBean(R.drawable.language_hu,"hu-HU", "hu", "匈牙利语", "Hungarian", "Magyar", "ltr"));


        list.add(new LanguageBean(R.drawable.language_id,"id-ID", "id", "印度尼西亚语", "Indonesian", "Indonesia", "ltr"));
        list.add(new LanguageBean(R.drawable.language_is,"is", "冰岛语", "Icelandic", "Íslenska", "ltr"));
        list.add(new LanguageBean(R.drawable.language_it, "it-IT", "it", "意大利语", "Italian", "Italiano", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ja,"ja-JP", "ja", "日语", "Japanese", "日本語", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ko, "ko-KR","ko", "韩语", "Korean", "한국어", "ltr"));
        list.add(new LanguageBean(R.drawable.language_lt,"lt", "立陶宛语", "Lithuanian", "Lietuvių", "ltr"));
        list.add(new LanguageBean(R.drawable.language_lv,"lv", "拉脱维亚语", "Latvian", "Latviešu", "ltr"));

        list.add(new LanguageBean(R.drawable.language_mg,"mg", "马达加斯加", "Malagasy", "Malagasy", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ms,"ms-MY", "ms", "马来语", "Malay", "Melayu", "ltr"));
        list.add(new LanguageBean(R.drawable.language_mt,"mt", "马耳他语", "Maltese", "Il-Malti", "ltr"));
        // This entry reuses the language_zh drawable rather than one of its own.
        list.add(new LanguageBean(R.drawable.language_zh, "mww", "苗语", "Hmong Daw", "Hmong Daw", "ltr"));

        list.add(new LanguageBean(R.drawable.language_nb,"nb-NO", "nb", "挪威语", "Norwegian", "Norsk", "ltr"));
        list.add(new LanguageBean(R.drawable.language_nl, "nl-NL", "nl", "荷兰语", "Dutch", "Nederlands", "ltr"));
        // Passes 0 where other entries pass a drawable id; tlh and yua do the same.
        list.add(new LanguageBean(0, "otq", "克雷塔罗奥托米语", "Querétaro Otomi", "Querétaro Otomi", "ltr"));

        list.add(new LanguageBean(R.drawable.language_pl, "pl-PL", "pl", "波兰语", "Polish", "Polski", "ltr"));
        list.add(new LanguageBean(R.drawable.language_pt, "pt-BR","pt","葡萄牙语", "Portuguese", "Português", "ltr"));

        list.add(new LanguageBean(R.drawable.language_ro, "ro-RO", "ro", "罗马尼亚语", "Romanian", "Română", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ru,  "ru-RU","ru", "俄语", "Russian", "Русский", "ltr"));

        list.add(new LanguageBean(R.drawable.language_sk, "sk-SK","sk", "斯洛伐克语", "Slovak", "Slovenčina", "ltr"));
        list.add(new LanguageBean(R.drawable.language_sl, "sl-SI","sl", "斯洛文尼亚语", "Slovenian", "Slovenščina", "ltr"));
        list.add(new LanguageBean(R.drawable.language_sm, "sm", "萨摩亚语", "Samoan", "Samoan", "ltr"));
        list.add(new LanguageBean(R.drawable.language_sr,"sr-Cyrl", "塞尔维亚语 (西里尔文)", "Serbian (Cyrillic)", "srpski (ćirilica)", "ltr"));
        list.add(new LanguageBean(R.drawable.language_sr,"sr-Latn", "塞尔维亚语（拉丁语）", "Serbian (Latin)", "srpski (latinica)", "ltr"));
        list.add(new LanguageBean(R.drawable.language_sv,"sv-SE", "sv", "瑞典语", "Swedish", "Svenska", "ltr"));
        list.add(new LanguageBean(R.drawable.language_sw,"sw", "斯瓦希里语", "Kiswahili", "Kiswahili", "ltr"));

        list.add(new LanguageBean(R.drawable.language_ta, "ta-IN", "ta", "泰米尔语", "Tamil", "தமிழ்", "ltr"));
        // This entry reuses the language_hi drawable.
        list.add(new LanguageBean(R.drawable.language_hi, "te-IN", "te", "泰卢固语", "Telugu", "తెలుగు", "ltr"));
        list.add(new LanguageBean(R.drawable.language_th, "th-TH", "th", "泰语", "Thai", "ไทย", "ltr"));
        list.add(new LanguageBean(0, "tlh","克林贡语", "Klingon", "Klingon", "ltr"));
        list.add(new LanguageBean(R.drawable.language_to,"to", "汤加语", "Tongan", "lea fakatonga", "ltr"));
        list.add(new LanguageBean(R.drawable.language_tr,"tr-TR", "tr", "土耳其语", "Turkish", "Türkçe", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ty,"ty", "大溪地", "Tahitian", "Tahitian", "ltr"));

        list.add(new LanguageBean(R.drawable.language_uk, "uk", "乌克兰语", "Ukrainian", "Українська", "ltr"));
        list.add(new LanguageBean(R.drawable.language_ur,"ur", "乌都语", "Urdu", "اردو", "rtl"));

        list.add(new LanguageBean(R.drawable.language_vi, "vi-VN","vi", "越南语", "Vietnamese", "Ti\u00ea\u0301ng Vi\u00ea\u0323t", "ltr"));

        list.add(new LanguageBean(0, "yua","尤卡坦玛雅语", "Yucatec Maya", "Yucatec Maya", "ltr"));

        list.add(new LanguageBean(R.drawable.language_yue,"zh-HK", "yue", "粤语（传统）", "Cantonese (Traditional)", "粵語 (繁體中文)", "ltr"));

        // Both Chinese entries sit at the end, after yue, so they are not in alphabetical position
        // by code.
        list.add(new LanguageBean(R.drawable.language_zh,"zh-CN", "zh-Hans", "简体中文", "Chinese Simplified", "简体中文", "ltr"));
        list.add(new LanguageBean(R.drawable.language_zh, "zh-TW", "zh-Hant","繁体中文", "Chinese Traditional", "繁體中文", "ltr"));

        return list;
    }

}
