/*
 * Maps a language code to a drawable resource id for its icon. The code is matched exactly against
 * a fixed switch, and any code not listed falls back to R.drawable.language_all. The listed codes
 * match the short codes in GetLanguage's list, and a few share an icon: mww and both Chinese
 * variants use language_zh, te uses language_hi, and both Serbian scripts use language_sr.
 */
package com.meltavio.translator.data;

import com.meltavio.translator.R;

public class GetLanguageImage {

    /**
     * Matching is exact and case-sensitive, so a regional form like "en-US" or "zh-CN" is not
     * matched and returns language_all. A null argument throws NullPointerException from the
     * string switch.
     */
    public static int getImage(String languages){
        int drawable;
        switch (languages) {
            case "af": drawable = R.drawable.language_af; break;
            case "ar": drawable = R.drawable.language_ar; break;
            case "bg": drawable = R.drawable.language_bg; break;
            case "bn": drawable = R.drawable.language_bn; break;
            case "bs": drawable = R.drawable.language_bs; break;
            case "ca": drawable = R.drawable.language_ca; break;
            case "cs": drawable = R.drawable.language_cs; break;
            case "cy": drawable = R.drawable.language_cy; break;
            case "da": drawable = R.drawable.language_da; break;
            case "de": drawable = R.drawable.language_de; break;
            case "el": drawable = R.drawable.language_el; break;
            case "en": drawable = R.drawable.language_en; break;
            case "es": drawable = R.drawable.language_es; break;
            case "et": drawable = R.drawable.language_et; break;
            case "fa": drawable = R.drawable.language_fa; break;
            case "fi": drawable = R.drawable.language_fi; break;
            case "fil": drawable = R.drawable.language_fil; break;
            case "fj": drawable = R.drawable.language_fj; break;
            case "fr": drawable = R.drawable.language_fr; break;
            case "he": drawable = R.drawable.language_he; break;
            case "hi": drawable = R.drawable.language_hi; break;
            case "hr": drawable = R.drawable.language_hr; break;
            case "ht": drawable = R.drawable.language_ht; break;
            case "hu": drawable = R.drawable.language_hu; break;
            case "id": drawable = R.drawable.language_id; break;
            case "is": drawable = R.drawable.language_is; break;
            case "it": drawable = R.drawable.language_it; break;
            case "ja": drawable = R.drawable.language_ja; break;
            case "ko": drawable = R.drawable.language_ko; break;
            case "lt": drawable = R.drawable.language_lt; break;
            case "lv": drawable = R.drawable.language_lv; break;
            case "mg": drawable = R.drawable.language_mg; break;
            case "ms": drawable = R.drawable.language_ms; break;
            case "mt": drawable = R.drawable.language_mt; break;
            // This code reuses the Chinese icon, the same one GetLanguage assigns to mww.
            case "mww": drawable = R.drawable.language_zh; break;
            case "nb": drawable = R.drawable.language_nb; break;
            case "nl": drawable = R.drawable.language_nl; break;
            case "pl": drawable = R.drawable.language_pl; break;
            case "pt": drawable = R.drawable.language_pt; break;
            case "ro": drawable = R.drawable.language_ro; break;
            case "ru": drawable = R.drawable.language_ru; break;
            case "sk": drawable = R.drawable.language_sk; break;
            case "sl": drawable = R.drawable.language_sl; break;
            case "sm": drawable = R.drawable.language_sm; break;
            // Both Serbian script variants resolve to one shared icon.
            case "sr-Cyrl": drawable = R.drawable.language_sr; break;
            case "sr-Latn": drawable = R.drawable.language_sr; break;
            case "sv": drawable = R.drawable.language_sv; break;
            case "sw": drawable = R.drawable.language_sw; break;
            case "ta": drawable = R.drawable.language_ta; break;
            // Telugu gets the Hindi icon, the same pairing GetLanguage uses for this code.
            case "te": drawable = R.drawable.language_hi; break;
            case "th": drawable = R.drawable.language_th; break;
            case "to": drawable = R.drawable.language_to; break;
            case "tr": drawable = R.drawable.language_tr; break;
            case "ty": drawable = R.drawable.language_ty; break;
            case "uk": drawable = R.drawable.language_uk; break;
            case "ur": drawable = R.drawable.language_ur; break;
            case "vi": drawable = R.drawable.language_vi; break;
            case "yue": drawable = R.drawable.language_yue; break;

            case "zh-Hans": drawable = R.drawable.language_zh; break;
            case "zh-Hant": drawable = R.drawable.language_zh; break;

            // Any unlisted code, including "all", otq, tlh and yua, lands here. For those last
            // three GetLanguage stores 0, so the two classes give different results for them.
            default:
                drawable = R.drawable.language_all;
                break;

        }
        return drawable;

    }


}
