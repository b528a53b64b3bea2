/*
 * Builds a fixed catalogue of 81 speech voices as VoicesTable objects, one per add call, and hands
 * it back as a list. Every entry is made from four string literals: a long voice name with the
 * locale and voice name in parentheses, a short name derived from those, a gender that is either
 * "Female" or "Male", and the locale again. Nothing is read or cached; each call rebuilds the same
 * entries in the same order, grouped by locale.
 */
package com.meltavio.translator.data;

import com.meltavio.translator.greendao.table.VoicesTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so the catalogue lives only in the body of getVoices, and any change to the set
 * of voices means editing the add calls below.
 */
public class GetVoicesList {
    /**
     * Returns a new ArrayList on every call, so a caller can sort, filter or remove entries
     * without affecting what the next call returns; the cost is that all 81 objects are
     * constructed again each time. The method takes no input and has no branches, so its result is
     * the same on every call.
     */
    public static List<VoicesTable> getVoices() {
        // ArrayList keeps insertion order, so position in the returned list follows the order of
        // the add calls below; a caller that picks a voice by index depends on that order staying
        // put.
        List<VoicesTable> simpleTableList = new ArrayList<>();

        // Entry layout, traced on this line: the parentheses hold "ar-EG, Hoda"; the second
        // argument joins those parts with a hyphen to give "ar-EG-Hoda"; the fourth argument
        // repeats the locale "ar-EG". A new entry must keep its second and fourth arguments
        // consistent with the first by hand, since nothing here derives one from another.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ar-EG, Hoda)", "ar-EG-Hoda", "Female", "ar-EG"));
        // Gender is always one of the two capitalized literals "Female" or "Male", so any
        // comparison against it elsewhere needs that exact spelling.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ar-SA, Naayf)", "ar-SA-Naayf", "Male", "ar-SA"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (bg-BG, Ivan)", "bg-BG-Ivan", "Male", "bg-BG"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ca-ES, HerenaRUS)", "ca-ES-HerenaRUS", "Female", "ca-ES"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (cs-CZ, Jakub)", "cs-CZ-Jakub", "Male", "cs-CZ"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (da-DK, HelleRUS)", "da-DK-HelleRUS", "Female", "da-DK"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (de-AT, Michael)", "de-AT-Michael", "Male", "de-AT"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (de-CH, Karsten)", "de-CH-Karsten", "Male", "de-CH"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (de-DE, Hedda)", "de-DE-Hedda", "Female", "de-DE"));
        // A locale can have several entries: de-DE has three, from the Hedda line through the
        // Stefan line. "Hedda" and "HeddaRUS" are separate entries because their names differ, and
        // the list does no deduplication, so repeating an existing line would yield two
        // equal-looking entries.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (de-DE, HeddaRUS)", "de-DE-HeddaRUS", "Female", "de-DE"));
        // With three parts in the parentheses, each comma-space becomes a hyphen in the short
        // name: "de-DE, Stefan, Apollo" gives "de-DE-Stefan-Apollo". The same rule holds for every
        // "Apollo" entry below.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (de-DE, Stefan, Apollo)", "de-DE-Stefan-Apollo", "Male", "de-DE"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (el-GR, Stefanos)", "el-GR-Stefanos", "Male", "el-GR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-AU, Catherine)", "en-AU-Catherine", "Female", "en-AU"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-AU, HayleyRUS)", "en-AU-HayleyRUS", "Female", "en-AU"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-CA, Linda)", "en-CA-Linda", "Female", "en-CA"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-CA, HeatherRUS)", "en-CA-HeatherRUS", "Female", "en-CA"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-GB, George, Apollo)", "en-GB-George-Apollo", "Male", "en-GB"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-GB, HazelRUS)", "en-GB-HazelRUS", "Female", "en-GB"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-GB, Susan, Apollo)", "en-GB-Susan-Apollo", "Female", "en-GB"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-IE, Sean)", "en-IE-Sean", "Male", "en-IE"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-IN, Heera, Apollo)", "en-IN-Heera-Apollo", "Female", "en-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-IN, PriyaRUS)", "en-IN-PriyaRUS", "Female", "en-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-IN, Ravi, Apollo)", "en-IN-Ravi-Apollo", "Male", "en-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-US, BenjaminRUS)", "en-US-BenjaminRUS", "Male", "en-US"));
        // Suffixes inside the voice name, such as the "24k" in Guy24kRUS and Jessa24kRUS, are
        // copied unchanged into the short name; the short name is the locale plus the voice name
        // exactly as written.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-US, Guy24kRUS)", "en-US-Guy24kRUS", "Male", "en-US"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-US, JessaRUS)", "en-US-JessaRUS", "Female", "en-US"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-US, Jessa24kRUS)", "en-US-Jessa24kRUS", "Female", "en-US"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (en-US, ZiraRUS)", "en-US-ZiraRUS", "Female", "en-US"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (es-ES, HelenaRUS)", "es-ES-HelenaRUS", "Female", "es-ES"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (es-ES, Laura, Apollo)", "es-ES-Laura-Apollo", "Female", "es-ES"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (es-ES, Pablo, Apollo)", "es-ES-Pablo-Apollo", "Male", "es-ES"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (es-MX, HildaRUS)", "es-MX-HildaRUS", "Female", "es-MX"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (es-MX, Raul, Apollo)", "es-MX-Raul-Apollo", "Male", "es-MX"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fi-FI, HeidiRUS)", "fi-FI-HeidiRUS", "Female", "fi-FI"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fr-CA, Caroline)", "fr-CA-Caroline", "Female", "fr-CA"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fr-CA, HarmonieRUS)", "fr-CA-HarmonieRUS", "Female", "fr-CA"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fr-CH, Guillaume)", "fr-CH-Guillaume", "Male", "fr-CH"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fr-FR, HortenseRUS)", "fr-FR-HortenseRUS", "Female", "fr-FR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fr-FR, Julie, Apollo)", "fr-FR-Julie-Apollo", "Female", "fr-FR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (fr-FR, Paul, Apollo)", "fr-FR-Paul-Apollo", "Male", "fr-FR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (he-IL, Asaf)", "he-IL-Asaf", "Male", "he-IL"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (hi-IN, Hemant)", "hi-IN-Hemant", "Male", "hi-IN"));
        // "Kalpana, Apollo" here and plain "Kalpana" on the next line share a voice name but
        // differ in the parenthesized suffix, giving the distinct short names
        // "hi-IN-Kalpana-Apollo" and "hi-IN-Kalpana".
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (hi-IN, Kalpana, Apollo)", "hi-IN-Kalpana-Apollo", "Female", "hi-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (hi-IN, Kalpana)", "hi-IN-Kalpana", "Female", "hi-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (hr-HR, Matej)", "hr-HR-Matej", "Male", "hr-HR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (hu-HU, Szabolcs)", "hu-HU-Szabolcs", "Male", "hu-HU"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (id-ID, Andika)", "id-ID-Andika", "Male", "id-ID"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (it-IT, Cosimo, Apollo)", "it-IT-Cosimo-Apollo", "Male", "it-IT"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (it-IT, LuciaRUS)", "it-IT-LuciaRUS", "Female", "it-IT"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ja-JP, Ayumi, Apollo)", "ja-JP-Ayumi-Apollo", "Female", "ja-JP"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ja-JP, HarukaRUS)", "ja-JP-HarukaRUS", "Female", "ja-JP"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ja-JP, Ichiro, Apollo)", "ja-JP-Ichiro-Apollo", "Male", "ja-JP"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ko-KR, HeamiRUS)", "ko-KR-HeamiRUS", "Female", "ko-KR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ms-MY, Rizwan)", "ms-MY-Rizwan", "Male", "ms-MY"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (nb-NO, HuldaRUS)", "nb-NO-HuldaRUS", "Female", "nb-NO"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (nl-NL, HannaRUS)", "nl-NL-HannaRUS", "Female", "nl-NL"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (pl-PL, PaulinaRUS)", "pl-PL-PaulinaRUS", "Female", "pl-PL"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (pt-BR, HeloisaRUS)", "pt-BR-HeloisaRUS", "Female", "pt-BR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (pt-BR, Daniel, Apollo)", "pt-BR-Daniel-Apollo", "Male", "pt-BR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (pt-PT, HeliaRUS)", "pt-PT-HeliaRUS", "Female", "pt-PT"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ro-RO, Andrei)", "ro-RO-Andrei", "Male", "ro-RO"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ru-RU, EkaterinaRUS)", "ru-RU-EkaterinaRUS", "Female", "ru-RU"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ru-RU, Irina, Apollo)", "ru-RU-Irina-Apollo", "Female", "ru-RU"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ru-RU, Pavel, Apollo)", "ru-RU-Pavel-Apollo", "Male", "ru-RU"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (sk-SK, Filip)", "sk-SK-Filip", "Male", "sk-SK"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (sl-SI, Lado)", "sl-SI-Lado", "Male", "sl-SI"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (sv-SE, HedvigRUS)", "sv-SE-HedvigRUS", "Female", "sv-SE"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (ta-IN, Valluvar)", "ta-IN-Valluvar", "Male", "ta-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (te-IN, Chitra)", "te-IN-Chitra", "Female", "te-IN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (th-TH, Pattara)", "th-TH-Pattara", "Male", "th-TH"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (tr-TR, SedaRUS)", "tr-TR-SedaRUS", "Female", "tr-TR"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (vi-VN, An)", "vi-VN-An", "Male", "vi-VN"));
        // Within a locale, entries stay in the order written rather than sorted by name: zh-CN
        // lists Yaoyao, then Kangkang, then HuihuiRUS, and the returned list keeps that sequence.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-CN, Yaoyao, Apollo)", "zh-CN-Yaoyao-Apollo", "Female", "zh-CN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-CN, Kangkang, Apollo)", "zh-CN-Kangkang-Apollo", "Male", "zh-CN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)", "zh-CN-HuihuiRUS", "Female", "zh-CN"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-HK, Tracy, Apollo)", "zh-HK-Tracy-Apollo", "Female", "zh-HK"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-HK, Danny, Apollo)", "zh-HK-Danny-Apollo", "Male", "zh-HK"));
        // TracyRUS follows "Tracy, Apollo" in zh-HK; as with Kalpana, only the suffix keeps their
        // short names apart.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-HK, TracyRUS)", "zh-HK-TracyRUS", "Female", "zh-HK"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-TW, HanHanRUS)", "zh-TW-HanHanRUS", "Female", "zh-TW"));
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-TW, Zhiwei, Apollo)", "zh-TW-Zhiwei-Apollo", "Male", "zh-TW"));
        // Locale groups run in alphabetical order of locale code, from ar-EG at the top to the
        // zh-TW group ending here; inserting a new locale at its sorted position keeps that
        // layout.
        simpleTableList.add(new VoicesTable("Microsoft Server Speech Text to Speech Voice (zh-TW, Yating, Apollo)", "zh-TW-Yating-Apollo", "Female", "zh-TW"));


        // The list is returned as built, so the caller owns a mutable list and no other reference
        // to it is kept here.
        return simpleTableList;


    }

}
